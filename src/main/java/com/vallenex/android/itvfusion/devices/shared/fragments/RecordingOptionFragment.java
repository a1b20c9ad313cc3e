/*
 * Shows a screen for managing the recording of one video item. It sizes and loads a poster, sets
 * the title lines and builds action buttons from the button choices of the recording bundle. For
 * recordable episodic items it also adds radio-group categories for series options, then adds an
 * increase-quota button. The bundle in recordingInfoBundleObject is the shared state: radio
 * changes write straight into its record parameters, and the update button is enabled only while
 * those differ from the values captured when the options were built. Record, delete, cancel and
 * unprotect callbacks run a promise from recordingsDataManager behind a non-cancelable progress
 * dialog, then either close the screen through a back press or show an error, refetch the bundle
 * and redraw through reload.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.interfaces.RecordingOptionInterface;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.BrandedProgressDialog;
import com.vallenex.android.itvfusion.devices.shared.utils.DetailsInfoUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.RecordingOptionClickListener;
import com.vallenex.android.remotescheduler.ChoiceDefinition;
import com.vallenex.android.remotescheduler.RecordingInfoBundleObject;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.throwables.InsufficientQuotaException;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is the listener for every category radio group and also the
 * RecordingOptionInterface target handed to the click listeners, so both paths read and change the
 * same bundle object.
 */
public class RecordingOptionFragment extends SharedFragment<CommonInfo> implements RadioGroup.OnCheckedChangeListener, RecordingOptionInterface {
    /**
     * Season of the shown episode. setTitles uses it only when the bundle has no single or series
     * schedule, and it is also passed to the image loader.
     */
    private CommonInfo displayedSeason;
    /**
     * Replaced by refetches in showError and startPresentRecordingPromise. The click listener
     * keeps its own reference, so reload must hand it the new object before redrawing.
     */
    private RecordingInfoBundleObject recordingInfoBundleObject;
    protected NestedScrollView.OnScrollChangeListener onScrollChangedListener;
    protected NestedScrollView scrollView;
    private DetailedInfoProvider mInfoProvider;
    private RecordingOptionClickListener recordingOptionClickListener;
    /**
     * Baseline choice ids (string resource ids, or 101 for the current channel) captured by
     * initRecordingOptions; onCheckedChanged compares the live parameters against them to enable
     * the update button.
     */
    private int defaultRecordSeriesSourceSettings, defaultRecordSeriesEpisodesTypeSettings, defaultRecordSeriesKeepSettings;
    private Button updateRecordingButton;
    /**
     * Set by removeUpdateButton when a button choice carries the update-options id. addButtons
     * runs before initRecordingOptions in the posted runnable, so it is filled in before
     * initRecordingOptions checks it.
     */
    private ChoiceDefinition updateRecordingDefinition;
    private ProgressDialog progressDialog;
    /**
     * Non-null only while a refresh fetch is pending; both callbacks clear it, and onStop
     * unsubscribes from it.
     */
    private Promise<RecordingInfoBundleObject> presentRecordingPromise;
    private boolean hiddenPoster;

    /**
     * The base factory builds the instance from videoDetails with a null second argument. The
     * season, the bundle and the poster flag are then written directly into fields, not into an
     * arguments Bundle.
     */
    public static RecordingOptionFragment newInstance(CommonInfo videoDetails, CommonInfo season, RecordingInfoBundleObject recordingInfoBundleObject, boolean hiddenPoster) {
        RecordingOptionFragment fragment = SharedFragment.newInstance(RecordingOptionFragment.class, videoDetails, null);
        fragment.displayedSeason = season;
        fragment.recordingInfoBundleObject = recordingInfoBundleObject;
        fragment.hiddenPoster = hiddenPoster;
        return fragment;
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.MX_DETAILS_INFO;
    }

    @Override
    public void refresh() {
        // Refetches the bundle for the item this screen was created with; the result is redrawn in
        // place through reload.
        startPresentRecordingPromise(parentObject);
    }

    @Override
    public void notifyParentalLockChanged() {
        reload();
    }

    /**
     * Does nothing once the view is gone. Otherwise it pushes the current bundle to the shared
     * click listener first, so later clicks act on the fresh data, then redraws the loaded
     * content.
     */
    private void reload() {
        View rootView = getView();
        if (rootView != null) {
            recordingOptionClickListener.setRecordingInfoBundleObject(recordingInfoBundleObject);
            View content = rootView.findViewById(R.id.details_loaded);
            // parentObject must be a VideoDetails here, or the cast throws.
            displayDetails((VideoDetails) parentObject, content);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onAttach has already run, so mInfoProvider is set when the click listener is built. The
        // listener must exist before displayDetails, because the posted button and update-button
        // setup attach it.
        View rootView = inflater.inflate(R.layout.vod, container, false);

        rootView.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.common_background));
        presentView(rootView);
        recordingOptionClickListener = new RecordingOptionClickListener(getContext(), this, recordingInfoBundleObject, mInfoProvider);
        View content = rootView.findViewById(R.id.details_loaded);
        // When the layout has no loaded-content view, nothing is drawn and the loading view stays
        // visible.
        if (content != null) {
            displayDetails((VideoDetails) parentObject, content);
            content.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.details_loading).setVisibility(View.INVISIBLE);
        }
        // The dialog is created once per view and cannot be cancelled by the user, so each request
        // path must dismiss it itself on arrival or error.
        progressDialog = BrandedProgressDialog.newInstance(this.getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.ccl_loading));
        return rootView;
    }

    @Override
    protected View getContentView(ViewGroup parent) {
        // The stub is pointed at the details-info layout before inflating, and scrollView is taken
        // from that inflated layout. addScrollListener calls a method on scrollView, so the stub
        // branch has to run first.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.details_flipper, parent, false);

        View content = rootView.findViewById(R.id.details_loaded);
        if (content instanceof ViewStub) {
            ViewStub stub = (ViewStub) content;
            stub.setLayoutResource(R.layout.mx_details_info);
            scrollView = (NestedScrollView) stub.inflate().findViewById(R.id.details_nested_scroll_view);
        }
        addScrollListener();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the scroll callback before the base class tears the view down, so no scroll
        // event reaches listContainerListener afterwards.
        removeScrollListener();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEventListenerImpl.screenPresented("Manage recordings");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the info provider from the session manager at attach time. It is then available to
        // onCreateView and the click listeners.
        mInfoProvider = sessionDataManager.getInfoProvider();
    }

    @Override
    public void onStop() {
        // Stops a pending refresh from calling reload on a stopped fragment.
        if(presentRecordingPromise != null){
            presentRecordingPromise.unsubscribe(this);
        }
        super.onStop();
    }


    /**
     * Direction comes only from comparing the new and old vertical offsets. Scrolling from 80 to
     * 120 reports a scroll down with 120, and an equal offset counts as up. Either way nothing
     * happens while listContainerListener is null.
     */
    private void addScrollListener() {
        onScrollChangedListener = new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if(scrollY > oldScrollY){
                    if(listContainerListener != null) {
                        listContainerListener.onScrollDown(RecordingOptionFragment.this, scrollY);
                    }
                }else{
                    if(listContainerListener != null) {
                        listContainerListener.onScrollUp(RecordingOptionFragment.this, scrollY);
                    }
                }
            }
        };
        scrollView.setOnScrollChangeListener(onScrollChangedListener);
    }

    private void removeScrollListener() {
        if (scrollView != null && onScrollChangedListener != null) {
            // The null cast picks the NestedScrollView overload of setOnScrollChangeListener over
            // the one inherited from View.
            scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
            onScrollChangedListener = null;
        }
    }

    /**
     * The tablet parameters are applied first. Images and buttons come next (their heavy work is
     * posted), and titles are set synchronously last.
     */
    private void displayDetails(VideoDetails details, View content) {
        DetailsInfoUtils.setTabletLayoutParameters(content);
        setImagesAndButtons(content, displayedSeason, details);
        setTitles(content, details);
    }

    private void setImagesAndButtons(View rootView, CommonInfo season, VideoDetails details) {
        ImageView posterImageView = rootView.findViewById(R.id.details_image);
        ImageView backdropImageView = rootView.findViewById(R.id.details_image_blur);
        // The same LayoutParams object is later given to both the poster and the backdrop, so both
        // get this bottom margin and the computed size.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) posterImageView.getLayoutParams();
        params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.recording_option_quota_size));
        LinearLayout buttonLayout = rootView.findViewById(R.id.details_buttons);

        // Restricted items return before anything is posted, so they get no images, buttons,
        // recording options or quota button. reload re-runs this when the parental lock changes.
        if (details.isRestricted()) {
            posterImageView.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            return;
        } else if (hiddenPoster) {
            posterImageView.setVisibility(View.GONE);
        } else {
            posterImageView.setVisibility(View.VISIBLE);
        }
        buttonLayout.setVisibility(View.VISIBLE);

        //size the image from the screen width, 16:9
        int width;
        int height;
        // On tablets the width is 66% of the screen width; on phones it is the shorter screen
        // side. On a 1080x2340 phone, width is 1080, and every image branch below gives height
        // 1080*9/16 = 607 in integer math.
        if (getResources().getBoolean(R.bool.tablet)) {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.66);
        } else {
            width = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        }
        if (details.hasImage(ImageUsage.S_DESC)) {
            height = (width * 9 / 16);
        } else if (details.hasImage(ImageUsage.DETAILS) || details.hasImage(ImageUsage.BROWSE)) {
            height = (width * 9 / 16);
        } else {
            height = (width * 9 / 16);
        }
        params.width = width;
        params.height = height;
        posterImageView.setLayoutParams(params);
        backdropImageView.setLayoutParams(params);
        rootView.requestLayout();

        // Deferred until after the requested layout pass. The activity check skips the work if the
        // fragment detached in between. addButtons must run before initRecordingOptions, because
        // it sets updateRecordingDefinition.
        rootView.post(() -> {
            if (getActivity() == null) return;
            if (!hiddenPoster) {
                DetailsInfoUtils.promiseLoadImages(posterImageView, backdropImageView, null, season, details, this, edgeManager);
            }
            addButtons(buttonLayout, details);
            initRecordingOptions(rootView, details);
            DetailsInfoUtils.scrollToButtonsView(rootView);
        });
    }

    /**
     * Clears old buttons first, because reload calls this again on the same container. The
     * update-options choice is filtered out, since it is shown among the recording options
     * instead.
     */
    private void addButtons(LinearLayout buttonsView, CommonInfo details) {
        buttonsView.removeAllViews();
        buttonsView.setVisibility(View.VISIBLE);

        List<ChoiceDefinition> choices = removeUpdateButton(recordingInfoBundleObject.getButtonChoices());
        // On phones with more than four choices the container turns vertical and holds two
        // horizontal rows. For example, six choices give four buttons in the first row and two in
        // the second. Only this path uses the fragment's shared click listener.
        if(choices.size() > 4 && !LayoutUtils.isTablet()){
            buttonsView.setOrientation(LinearLayout.VERTICAL);
            LinearLayout firstRow = new LinearLayout(buttonsView.getContext());
            firstRow.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout secondRow = new LinearLayout(buttonsView.getContext());
            secondRow.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams firstRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int paddingTop = (int) getResources().getDimension(R.dimen.details_info_padding_top_normal);
            firstRowParams.setMargins(0, 0, 0, paddingTop);
            firstRow.setLayoutParams(firstRowParams);

            LinearLayout.LayoutParams secondRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            secondRow.setLayoutParams(secondRowParams);

            for(int i=0;i<choices.size();i++) {
                LinearLayout button = DetailsInfoUtils.createRecordingButton(choices.get(i), buttonsView.getContext(), recordingOptionClickListener, details, recordingsDataManager, recordingInfoBundleObject);
                if(i<4) {
                    firstRow.addView(button);
                } else {
                    secondRow.addView(button);
                }
            }
            buttonsView.addView(firstRow);
            buttonsView.addView(secondRow);
        } else {
            for(ChoiceDefinition choiceDefinition: choices) {
                // In this path each button gets its own new click listener, built from the bundle
                // as it is at this moment.
                LinearLayout button = DetailsInfoUtils.createRecordingButton(choiceDefinition, buttonsView.getContext(), new RecordingOptionClickListener(getContext(), this, recordingInfoBundleObject, mInfoProvider), details, recordingsDataManager, recordingInfoBundleObject);
                buttonsView.addView(button);
            }
        }
    }

    /**
     * Titles come from the item itself when the bundle has a single or series schedule, or when
     * there is no season. Otherwise the season's year, title and restriction form the main title,
     * and the episode's season-episode title is the secondary one.
     */
    private void setTitles(View rootView, VideoDetails details) {
        TextView itemTitle = rootView.findViewById(R.id.title);
        TextView episodeTitle = rootView.findViewById(R.id.details_secondary_title);
        if (recordingInfoBundleObject != null && (recordingInfoBundleObject.getRecordingSchedule() != null || recordingInfoBundleObject.getSeriesRecordingSchedule() != null)) {
            DetailsInfoUtils.setTitles(details, itemTitle, episodeTitle, mInfoProvider);
        } else if (displayedSeason != null) {
            // displayedSeason must be a VideoDetails for this cast to succeed.
            DetailsInfoUtils.setTitles(itemTitle, episodeTitle, mInfoProvider.getMainTitle(((VideoDetails) displayedSeason).getYear(), displayedSeason.getTitle(), displayedSeason.isRestricted()), mInfoProvider.getSeasonEpisodeFullTitle(getContext(), details, details.isRestricted()));
        } else {
            DetailsInfoUtils.setTitles(details, itemTitle, episodeTitle, mInfoProvider);
        }
    }

    /**
     * The link target is read from a string resource. When it is empty, the button is still added
     * to the layout but stays gone.
     */
    private void initIncreaseQuotaBtn(LinearLayout linearLayout){
        Button btn = (Button) LayoutInflater.from(linearLayout.getContext()).inflate(R.layout.recording_quota_button, linearLayout, false);
        String linkOutUrl = getString(R.string.ndvr_increase_quota_linkout);
        if (TextUtils.isEmpty(linkOutUrl)) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(linkOutUrl)) {
                    AppUtils.goToExternalUrl(getActivity(), linkOutUrl, getContext());
                }
            });
        }

        // Inflating with the layout as parent, but not attaching, gives the button LinearLayout
        // params, so this cast holds and a top margin can be set before adding.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
        int paddingTop = (int) getResources().getDimension(R.dimen.details_info_padding_top_large);
        params.setMargins(0, paddingTop, 0, 0);
        linearLayout.addView(btn, params);
    }

    private void initRecordingOptions(View rootView, CommonInfo details) {
        LinearLayout recordingLayout = rootView.findViewById(R.id.recording_options);
        if (DetailsInfoUtils.isRecordable(recordingsDataManager, recordingInfoBundleObject, details)) {
            if (UIUtils.isEpisodic(details)) {

                recordingLayout.removeAllViews();
                if(updateRecordingDefinition != null){
                    addUpdateRecordingButton(recordingLayout);
                }

                // The baselines are re-read from the bundle's current parameters each time options
                // are built. After a refetch and reload, the baseline becomes whatever the server
                // returned.
                defaultRecordSeriesSourceSettings = getPrefSource();
                defaultRecordSeriesEpisodesTypeSettings = getPrefEpisodesType();
                defaultRecordSeriesKeepSettings = getPrefEpisodesCount();
                View category = null;
                for (ChoiceDefinition choice : recordingInfoBundleObject.getRecordingSettingsChoices()) {
                    // The negative ids -300, -200 and -100 select which category is shown. Any
                    // other id is skipped and adds nothing.
                    switch (choice.getChoiceId()) {
                        case -300:
                            category = addCategory(recordingLayout, getString(R.string.rec_lbl_keep_episodes_title), recordingInfoBundleObject.recordSeriesKeepSettings(), defaultRecordSeriesKeepSettings);
                            break;
                        case -200:
                            category = addCategory(recordingLayout, getString(R.string.rec_lbl_opt_episodes_title), recordingInfoBundleObject.recordSeriesEpisodesTypeSettings(), defaultRecordSeriesEpisodesTypeSettings);
                            break;
                        case -100:
                            category = addCategory(recordingLayout, getString(R.string.rec_lbl_from_channel_title), recordingInfoBundleObject.recordSeriesSourceSettings(epgDataManager, rootView.getContext()), defaultRecordSeriesSourceSettings);
                            break;
                        default:
                            continue;
                    }
                    recordingLayout.addView(category);
                }
            }
        }
        initIncreaseQuotaBtn(recordingLayout);
    }

    /**
     * Null parameters, or parameters that record from the current channel, give 101; only an
     * explicit all-channels setting gives the all-channels id.
     */
    private int getPrefSource() {
        if (recordingInfoBundleObject.getRecordParameters() != null && !recordingInfoBundleObject.getRecordParameters().shouldRecordFromCurrentChannel()) {
            return R.string.rec_opt_from_all_channels;
        }
        // choice id of recording from the current channel
        return 101;
    }

    /**
     * Null parameters fall back to the all-episodes id.
     */
    private int getPrefEpisodesType() {
        if (recordingInfoBundleObject.getRecordParameters() != null &&
                recordingInfoBundleObject.getRecordParameters().recordNewEpisodesOnly) {
            return R.string.rec_opt_record_new_episodes_only;
        } else {
            return R.string.rec_opt_record_all_episodes;
        }
    }

    /**
     * Maps the stored count to a keep option: -1 gives keep-all and 10 gives keep-10. Any other
     * count, and null parameters, give keep-5. So a stored 7 reads the same as 5 when
     * onCheckedChanged compares against the baseline.
     */
    private int getPrefEpisodesCount() {
        if (recordingInfoBundleObject.getRecordParameters() != null) {
            switch (recordingInfoBundleObject.getRecordParameters().episodesCount) {
                case -1:
                    return R.string.rec_opt_keep_all_episodes;
                case 10:
                    return R.string.rec_opt_keep_10_episodes;
                default:
                    return R.string.rec_opt_keep_5_episodes;
            }
        }
        return R.string.rec_opt_keep_5_episodes;
    }

    /**
     * The id and tag come from the update choice so the shared click listener can tell which
     * action was pressed. The button starts disabled until onCheckedChanged sees a changed
     * setting.
     */
    private void addUpdateRecordingButton(LinearLayout linearLayout){
        updateRecordingButton = (Button) LayoutInflater.from(linearLayout.getContext()).inflate(R.layout.update_recording_button, linearLayout, false);
        updateRecordingButton.setId(updateRecordingDefinition.getChoiceId());
        updateRecordingButton.setTag(R.id.detailed_object, updateRecordingDefinition);
        updateRecordingButton.setOnClickListener(recordingOptionClickListener);
        updateRecordingButton.setEnabled(false);
        linearLayout.addView(updateRecordingButton);
    }

    /**
     * Each radio button's id is its choice id, which is what onCheckedChanged switches on. A
     * button starts checked when its id equals selected, or when it is the only option.
     */
    private View addCategory(LinearLayout recordingLayout, String recordingCategoryName, List<ChoiceDefinition> details, int selected) {
        LinearLayout category = (LinearLayout) LayoutInflater.from(recordingLayout.getContext()).inflate(R.layout.recording_category_layout, recordingLayout, false);

        TextView categoryNameView = category.findViewById(R.id.category_title);
        RadioGroup categoryRadioGroup = category.findViewById(R.id.category_options);
        categoryNameView.setText(recordingCategoryName);

        for (int i = 0; i < details.size(); i++) {
            RadioButton radioButtonItem = (RadioButton) LayoutInflater.from(recordingLayout.getContext()).inflate(R.layout.recording_category_radio_button, categoryRadioGroup, false);
            radioButtonItem.setId(details.get(i).getChoiceId());
            radioButtonItem.setText(details.get(i).getTitle(getContext()));
            if (selected == details.get(i).getChoiceId() || details.size() == 1) {
                radioButtonItem.setChecked(true);
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)  radioButtonItem.getLayoutParams();
            int paddingTop = (int) getResources().getDimension(R.dimen.details_info_padding_top_medium);
            // With several options, the first gets top spacing, the last gets bottom spacing and
            // middle ones get none. A single option gets both.
            if(details.size() > 1) {
                if (i == 0) {
                    params.setMargins(0, paddingTop, 0, 0);
                } else if (i == details.size() - 1) {
                    params.setMargins(0, 0, 0, paddingTop);
                }
            } else {
                params.setMargins(0, paddingTop, 0, paddingTop);
            }
            radioButtonItem.setLayoutParams(params);
            categoryRadioGroup.addView(radioButtonItem);
        }

        // Set only after the initial setChecked calls, so building the group does not trigger
        // onCheckedChanged or change the parameters.
        categoryRadioGroup.setOnCheckedChangeListener(this);

        return category;
    }

    /**
     * Writes the picked option into the bundle's record parameters, which must be non-null
     * whenever one of these ids arrives. Ids not listed change nothing but still run the
     * comparison below.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        switch (id) {
            case 101: {
                // The current-channel option copies the bundle's matching channel id into the
                // parameters; the all-channels option below clears it.
                recordingInfoBundleObject.getRecordParameters().matchingChannelId = recordingInfoBundleObject.getMatchingChannelId();
                break;
            }
            case R.string.rec_opt_from_all_channels: {
                recordingInfoBundleObject.getRecordParameters().matchingChannelId = "";
                break;
            }
            case R.string.rec_opt_record_new_episodes_only: {
                recordingInfoBundleObject.getRecordParameters().recordNewEpisodesOnly = true;
                break;
            }
            case R.string.rec_opt_record_all_episodes: {
                recordingInfoBundleObject.getRecordParameters().recordNewEpisodesOnly = false;
                break;
            }
            case R.string.rec_opt_keep_5_episodes: {
                recordingInfoBundleObject.getRecordParameters().episodesCount = 5;
                break;
            }
            case R.string.rec_opt_keep_10_episodes: {
                recordingInfoBundleObject.getRecordParameters().episodesCount = 10;
                break;
            }
            case R.string.rec_opt_keep_all_episodes: {
                recordingInfoBundleObject.getRecordParameters().episodesCount = -1;
                break;
            }
        }
        // Re-derives all three choice ids from the updated parameters. For example, with a keep-5
        // baseline, picking keep-10 sets count 10, which maps to the keep-10 id and enables the
        // button. Picking keep-5 again disables it, if the other two still match.
        if(updateRecordingButton != null){
            if(defaultRecordSeriesSourceSettings != getPrefSource()
                    || defaultRecordSeriesEpisodesTypeSettings != getPrefEpisodesType()
                    || defaultRecordSeriesKeepSettings != getPrefEpisodesCount()){
                updateRecordingButton.setEnabled(true);
            }
            else{
                updateRecordingButton.setEnabled(false);
            }
        }
    }

    private void showLoadingDialog(){
        // The dialog is created in onCreateView, so these run only after the view has been
        // created.
        progressDialog.show();
    }

    private void hideLoadingDialog(){
        progressDialog.dismiss();
    }

    /**
     * Pops this screen through the activity's back press. A FragmentDetachedException from
     * getMainActivity is swallowed, so callbacks that arrive after detach do nothing.
     */
    private void closeFragment(){
        try {
            getMainActivity().onBackPressed();
        } catch(FragmentDetachedException e){
            //fail silently
        }
    }

    @Override
    public void recordConfirmed(ChoiceDefinition choiceDefinition, boolean isRestart){
        if (recordingsDataManager != null) {
            // The subscription is made before the dialog is shown, and its callbacks are tied to
            // the activity. On success, the schedules are invalidated and the screen closes, and
            // the trickplay record button is updated through requireActivity.
            recordingsDataManager.recordConfirmedPromise(choiceDefinition, recordingInfoBundleObject, isRestart).subscribe(new Promise.UICallback<String>(getActivity()) {
                @Override
                protected void onArrival(String success) {
                    if (recordingsDataManager != null) {
                        recordingsDataManager.invalidateSchedules();
                    }
                    hideLoadingDialog();
                    closeFragment();
                    DetailsInfoUtils.updateTrickplayRecordingButton(RecordingOptionFragment.this.requireActivity());
                }

                @Override
                protected void onError(Exception e) {
                    // A quota error keeps the screen open and shows the quota warning with this
                    // fragment as the target. Any other error invalidates the schedules and goes
                    // through showError, which refetches and redraws.
                    if (e instanceof InsufficientQuotaException) {
                        hideLoadingDialog();
                        DetailsInfoUtils.presentWarningQuotaLimit(choiceDefinition, RecordingOptionFragment.this.getActivity(), RecordingOptionFragment.this);
                    } else {
                        if (recordingsDataManager != null) {
                            recordingsDataManager.invalidateSchedules();
                        }
                        showError(R.string.rec_msg_er_create_recording);
                    }
                }
            });
            showLoadingDialog();
        }
    }

    @Override
    public void deleteRecordingConfirmed(boolean isDeleteSingleRecording, ChoiceDefinition choiceDefinition){
        if (recordingsDataManager != null) {
            // A null promise means nothing was started, so the error shows without the dialog.
            // Both outcomes invalidate the whole cache, not just the schedules.
            Promise<String> success = recordingsDataManager.deleteRecordingConfirmed(choiceDefinition, recordingInfoBundleObject, isDeleteSingleRecording);
            if (success != null) {
                success.subscribe(new Promise.UICallback<String>(getActivity()) {
                    @Override
                    protected void onArrival(String success) {
                        if (recordingsDataManager != null) {
                            recordingsDataManager.invalidateCache();
                        }
                        hideLoadingDialog();
                        closeFragment();
                        DetailsInfoUtils.updateTrickplayRecordingButton(RecordingOptionFragment.this.requireActivity());
                    }

                    @Override
                    protected void onError(Exception e) {
                        if (recordingsDataManager != null) {
                            recordingsDataManager.invalidateCache();
                        }
                        showError(R.string.error_recording_delete);
                    }
                });
                showLoadingDialog();
            } else{
                showError(R.string.error_recording_delete);
            }
        }
    }

    @Override
    public void cancelRecordConfirmed(boolean isSeriesCancel, ChoiceDefinition choiceDefinition) {
        if (recordingsDataManager != null) {
            // When the promise is null, nothing happens and no dialog is shown. Unlike record and
            // delete, success here does not update the trickplay button.
            Promise<String> success = recordingsDataManager.cancelRecordConfirmed(choiceDefinition, recordingInfoBundleObject, isSeriesCancel);
            if (success != null) {
                success.subscribe(new Promise.UICallback<String>(getActivity()) {
                    @Override
                    protected void onArrival(String success) {
                        if (recordingsDataManager != null) {
                            recordingsDataManager.invalidateSchedules();
                        }
                        hideLoadingDialog();
                        closeFragment();
                    }

                    @Override
                    protected void onError(Exception e) {
                        if (recordingsDataManager != null) {
                            recordingsDataManager.invalidateSchedules();
                        }
                        showError(R.string.rec_msg_er_cancel_recording);
                    }
                });
                showLoadingDialog();
            }
        }
    }

    /**
     * getActivity must be non-null here. After the toast, it refetches the bundle when a manager
     * exists, regenerates its options and redraws in place. If the refetch fails, or there is no
     * manager, the dialog is dismissed and the screen closes.
     */
    private void showError(int messageId) {
        AppUtils.toastShortMessage(getActivity().findViewById(R.id.content), messageId);
        if (recordingsDataManager != null) {
            recordingsDataManager.createPresentRecordingPromise(parentObject).subscribe(new Promise.UICallback<RecordingInfoBundleObject>(this) {
                @Override
                protected void onArrival(RecordingInfoBundleObject recordingInfoBundleObject) {
                    // The new bundle replaces the old one before reload, which hands it to the
                    // click listener and rebuilds buttons and options from it.
                    RecordingOptionFragment.this.recordingInfoBundleObject = recordingInfoBundleObject;
                    RecordingOptionFragment.this.recordingInfoBundleObject.generateRecordingOptions(epgDataManager, 0, getContext());
                    hideLoadingDialog();
                    reload();
                }

                @Override
                protected void onError(Exception e) {
                    hideLoadingDialog();
                    closeFragment();
                }
            });
        } else {
            hideLoadingDialog();
            closeFragment();
        }
    }

    /**
     * Clears protection on the recording asset first. On success it mirrors that locally on the
     * asset and, when it is a SingleRecording, on the selected asset. It then passes the change to
     * the managers and the click listener, and opens the delete confirmation with yes and no
     * labels. On error it only refreshes recorded assets and dismisses the dialog.
     */
    @Override
    public void unprotectRecording(String confirmDeleteSingleRecordingDescription, String confirmDeleteDescription, int cancelBtnText, boolean isDeleteSingleRecording, ChoiceDefinition choice, boolean isDeleteConfirm, Context context) {
        if (recordingsDataManager != null) {
            recordingsDataManager.promiseProtectRecording(false, recordingInfoBundleObject.getRecordingAsset()).subscribe(new Promise.UICallback<Void>(this) {
                @Override
                protected void onArrival(Void result) {
                    if (recordingsDataManager != null) {
                        recordingsDataManager.invalidateRecordedAssets();
                    }
                    recordingInfoBundleObject.getRecordingAsset().isProtected = false;
                    if (recordingInfoBundleObject.getSelectedAsset() instanceof SingleRecording) {
                        ((SingleRecording) recordingInfoBundleObject.getSelectedAsset()).setProtected(false);
                    }
                    DetailsInfoUtils.updatedRecordingProtection(recordingInfoBundleObject, managers);
                    recordingOptionClickListener.setRecordingInfoBundleObject(recordingInfoBundleObject);
                    hideLoadingDialog();
                    showConfirmDeleteDialog(confirmDeleteSingleRecordingDescription, cancelBtnText, isDeleteSingleRecording, choice, isDeleteConfirm, context, R.string.generic_btn_yes, R.string.generic_btn_no);
                }

                @Override
                protected void onError(Exception e) {
                    if (recordingsDataManager != null) {
                        recordingsDataManager.invalidateRecordedAssets();
                    }
                    hideLoadingDialog();
                }
            });
            showLoadingDialog();
        }
    }

    /**
     * Builds a new list without the update-options choice and stores that choice in
     * updateRecordingDefinition. If several match, the last one wins. If none match, the field
     * keeps its previous value.
     */
    private List<ChoiceDefinition> removeUpdateButton(List<ChoiceDefinition> buttonChoices) {
        List<ChoiceDefinition> choices = new ArrayList<>();
        for(ChoiceDefinition choiceDefinition: buttonChoices) {
            if (choiceDefinition.getChoiceId() != R.string.rec_btn_update_options) {
                choices.add(choiceDefinition);
            } else {
                updateRecordingDefinition = choiceDefinition;
            }
        }
        return choices;
    }

    /**
     * Does nothing without a manager. Both outcomes clear presentRecordingPromise. On arrival, the
     * new bundle has its options regenerated before reload redraws it.
     */
    private void startPresentRecordingPromise(CommonInfo details){
        if(recordingsDataManager != null) {
            presentRecordingPromise = recordingsDataManager.createPresentRecordingPromise(details);
            presentRecordingPromise.subscribe(new Promise.UICallback<RecordingInfoBundleObject>(this) {
                @Override
                protected void onArrival(RecordingInfoBundleObject result) {
                    recordingInfoBundleObject = result;
                    recordingInfoBundleObject.generateRecordingOptions(epgDataManager, 0, getContext());
                    reload();
                    presentRecordingPromise = null;
                }

                @Override
                protected void onError(Exception e) {
                    presentRecordingPromise = null;
                }
            });
        }
    }

    //if there is poster image, it should be presented immersively
    @Override
    public boolean useDynamicAppbar() {
        return !hiddenPoster;
    }

    @Override
    public boolean canOverlayAppbar() {
        // Reports true unconditionally.
        return true;
    }

    @Override
    protected View getTitleView(ViewGroup parent) {
        // No separate title view is supplied; setTitles fills the title and secondary-title views
        // inside the content.
        return null;
    }
}
