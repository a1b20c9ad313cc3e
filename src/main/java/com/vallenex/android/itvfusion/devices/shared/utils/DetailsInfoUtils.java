/*
 * Helpers for the details screen: they load its poster or episode image through chains of image
 * promises, build the icon-and-title action and recording buttons, and fill titles, the quota
 * section and progress bars. They also format durations. Image loading keeps the live promise in
 * the ImageView's tag under R.id.tag_promise. Each load first detaches the caller from the promise
 * stored there, then builds a new chain, stores it and subscribes. Buttons and the download view
 * share getButtonLayoutParams and the cached ripple, so they line up. getDurationFormat picks a
 * pattern whose length formatTime uses to decide how many fields to fill.
 */
package com.vallenex.android.itvfusion.devices.shared.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.cachers.ImageRequest;
import com.vallenex.android.cachers.ImageTagsHelper;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.TvRecording;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.fragments.RecordingOptionFragment;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedDetailsInfo;
import com.vallenex.android.itvfusion.devices.shared.interfaces.RecordingOptionInterface;
import com.vallenex.android.itvfusion.devices.shared.players.MobilePlayer;
import com.vallenex.android.itvfusion.devices.shared.views.DetailsDownloadInfoView;
import com.vallenex.android.itvfusion.devices.shared.views.LinearLayoutButton;
import com.vallenex.android.remotescheduler.ChoiceDefinition;
import com.vallenex.android.remotescheduler.RecordingInfoBundleObject;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.remotescheduler.SeasonRecording;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.TextDrawable;

import java.util.Locale;

public class DetailsInfoUtils {

    private static int REQUEST_GROUP = 1;
    private static final String TAG = "DetailsInfoUtils";
    /**
     * Fraction of the display width given to the details sections on tablets; a 1920 px wide
     * display gives (int) 1267.2 = 1267 px.
     */
    public static final double TABLET_WIDTH_RATIO = 0.66;

    /**
     * Cached ripple background resource id; zero means not yet resolved, so it is resolved once
     * from the theme of the first context passed to getBorderlessRippleRes and reused for every
     * later context.
     */
    private static int borderlessRipple;

    /**
     * Loads an episode-list image at a given size. The caller is detached from the view's previous
     * promise before anything else, even when the size check below skips the load.
     */
    public static void promiseLoadImages(final ImageView imageView, final CommonInfo commonInfo, int maxWidth, int maxHeight, final Promise.UICallback<ImagePromise.Result> callback, ItvEdgeManager itvEdgesManager) {
        final Functions.F1 DETAILS_TRANSFORMER = Promise.IDENTITY_TRANSFORMER;

        unsubscribePromise(imageView, callback);

        // A zero width or height requests nothing, so the view keeps whatever it showed before.
        if (maxWidth != 0 && maxHeight != 0) {
            ImageRequest.Builder unspoiledImageRequest = new ImageRequest.Builder(itvEdgesManager, maxWidth, maxHeight)
                .setCommonInfo(commonInfo)
                .setImageUsage(ImageUsage.S_DESC);
            ImagePromise promiseSanitized = new ImagePromise(unspoiledImageRequest);

            ImageRequest.Builder tagImageRequest = new ImageRequest.Builder(itvEdgesManager, maxWidth, maxHeight)
                .setCommonInfo(commonInfo);

            // VOD assets use the episode-list tag sets, while anything else uses the live-TV ones.
            // For VOD only, the untagged S_DESC request is chained with the tagged request through
            // then with the identity transformer.
            final boolean isVod = commonInfo instanceof ItvVodAssetObject;
            ImageRequest.Builder tagImageRequestBuilder = tagImageRequest
                .addTagsMandatory(isVod ? ImageTagsHelper.getMandatoryTagsEpisodeList() : ImageTagsHelper.getMandatoryTagsEpisodeListLiveTv())
                .addTagsOptional(isVod ? ImageTagsHelper.getOptionalTagsEpisodeList() : ImageTagsHelper.getOptionalTagsEpisodeListLiveTv())
                .setImageUsage(ImageUsage.S_DESC);
            ImagePromise promiseSoiled = new ImagePromise(tagImageRequestBuilder);

            Promise<ImagePromise.Result> promise = isVod ? promiseSanitized.then(DETAILS_TRANSFORMER, promiseSoiled) : promiseSoiled;
            subscribePromise(callback, promise, imageView);
        }
    }

    /**
     * Loads the main details image sized to imageView itself. The view is blanked to the common
     * background first, so an old poster is not visible while the new one loads. Nothing is
     * requested until the view has been laid out with a non-zero width and height.
     */
    public static void promiseLoadImages(final ImageView imageView, final ImageView imageBlur, final CommonInfo blurCommonInfo, final CommonInfo vmapCommonInfo, final VideoDetails detailsVideo, final Fragment callbackFragment, ItvEdgeManager itvEdgesManager) {
        final Functions.F1 DETAILS_TRANSFORMER = Promise.IDENTITY_TRANSFORMER;
        unsubscribePromise(imageView, callbackFragment);

        imageView.setBackgroundColor(ContextCompat.getColor(imageView.getContext(), R.color.common_background));
        imageView.setImageDrawable(null);
        if(imageView.getWidth() != 0 && imageView.getHeight() != 0) {
            ImageRequest.Builder allPurposeRequestBuilder = new ImageRequest.Builder(itvEdgesManager, imageView.getWidth(), imageView.getHeight())
                    .setCommonInfo(detailsVideo)
                    .setImageUsage(ImageUsage.DETAILS);
            ImagePromise allPurposePromise = new ImagePromise(allPurposeRequestBuilder);

            ImageRequest.Builder unspoiledImageRequestBuilder = new ImageRequest.Builder(itvEdgesManager, imageView.getWidth(), imageView.getHeight())
                    .setCommonInfo(detailsVideo)
                    .setImageUsage(ImageUsage.S_DESC);
            ImagePromise promiseSanitized = new ImagePromise(unspoiledImageRequestBuilder);

            ImageRequest.Builder allPurposeRequestBuilder2 = new ImageRequest.Builder(itvEdgesManager, imageView.getWidth(), imageView.getHeight())
                    .setCommonInfo(vmapCommonInfo)
                    .setImageUsage(ImageUsage.DETAILS);
            ImagePromise allPurposePromise2 = new ImagePromise(allPurposeRequestBuilder2);


            ImageRequest.Builder allPurposeRequestBuilder3 = new ImageRequest.Builder(itvEdgesManager, imageView.getWidth(), imageView.getHeight())
                    .setCommonInfo(blurCommonInfo)
                    .setImageUsage(ImageUsage.DETAILS);
            ImagePromise allPurposePromise3 = new ImagePromise(allPurposeRequestBuilder3);

            Promise<ImagePromise.Result> matchPromise3 = allPurposePromise2.then(DETAILS_TRANSFORMER, allPurposePromise3);
            // When vmapCommonInfo is null the untagged request is chained with a DETAILS request
            // for detailsVideo. Otherwise it is chained with the vmap DETAILS request, which is
            // itself chained with the blur DETAILS request, so blurCommonInfo is only used when
            // vmapCommonInfo is non-null.
            Promise<ImagePromise.Result> matchPromise2 = vmapCommonInfo == null ? promiseSanitized.then(DETAILS_TRANSFORMER, allPurposePromise) : promiseSanitized.then(DETAILS_TRANSFORMER, matchPromise3);

            ImageRequest.Builder tagImageRequestBuilder = new ImageRequest.Builder(itvEdgesManager, imageView.getWidth(), imageView.getHeight())
                .setCommonInfo(detailsVideo)
                .addTagsMandatory(ImageTagsHelper.getMandatoryTagsPoster())
                .addTagsOptional(ImageTagsHelper.getOptionalTagsPoster())
                .setImageUsage(ImageUsage.S_DESC);
            ImagePromise PromiseSoiled = new ImagePromise(tagImageRequestBuilder);

            // Only VOD assets get the whole chain behind the tagged poster request; other details
            // objects use the tagged poster request alone.
            Promise<ImagePromise.Result> matchPromise = detailsVideo instanceof ItvVodAssetObject ? PromiseSoiled.then(DETAILS_TRANSFORMER, matchPromise2) : PromiseSoiled;
            subscribePromise(setDetailsImagePromise(callbackFragment, imageView, imageBlur), matchPromise, imageView);
        }
    }

    /**
     * Stores the promise in the view tag before subscribing, because that tag is what the next
     * unsubscribePromise call on the same view reads to detach the earlier caller.
     */
    public static <T> void subscribePromise(Promise.Callback<T> callback, Promise<T> promise, ImageView imageView) {
        imageView.setTag(R.id.tag_promise, promise);
        promise.subscribe(callback);
    }

    public static void unsubscribePromise(ImageView imageView1, Promise.UICallback<ImagePromise.Result> callback) {
        // Unchecked cast of whatever subscribePromise stored; with no earlier load the tag is null
        // and nothing happens.
        Promise<ImagePromise.Result> prevPromise = (Promise<ImagePromise.Result>) imageView1.getTag(R.id.tag_promise);
        if (prevPromise != null) {
            prevPromise.unsubscribe(callback);
        }
    }

    /**
     * Same lookup as the overload above, but passes the fragment itself to unsubscribe, matching
     * the UICallback that setDetailsImagePromise builds around that fragment.
     */
    public static void unsubscribePromise(ImageView imageView1, Fragment callback) {
        Promise<ImagePromise.Result> prevPromise = (Promise<ImagePromise.Result>) imageView1.getTag(R.id.tag_promise);
        if (prevPromise != null) {
            prevPromise.unsubscribe(callback);
        }
    }

    /**
     * Builds the callback that shows the arrived poster and, for portrait images, a blurred copy
     * in imageBlur.
     */
    private static Promise.UICallback<ImagePromise.Result> setDetailsImagePromise(final Fragment callbackFragment, final ImageView image, final ImageView imageBlur) {
        return new Promise.UICallback<ImagePromise.Result>(callbackFragment) {
            @Override
            protected void onArrival(ImagePromise.Result result) {
                // Portrait posters are fitted whole and the background set by promiseLoadImages is
                // cleared to transparent; landscape ones are cropped to fill the view.
                boolean verticalPoster = isVerticalImage(result);
                if (verticalPoster) {
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    image.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                } else {
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // A drawable in the result takes precedence over the bitmap.
                if (result.drawable != null) {
                    image.setImageDrawable(result.drawable);
                } else {
                    image.setImageBitmap(result.bitmap);
                }
                // isVerticalImage is false when the bitmap is null, so the blur only ever runs on
                // a non-null bitmap; a null imageBlur skips the blur entirely.
                if (verticalPoster && imageBlur != null) {
                    imageBlur.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageBlur.setImageBitmap(UIUtils.blurImage(result.bitmap, 70));
                    imageBlur.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onError(Exception e) {
                // Only a SharedMain host is told the poster is hidden; other hosts get no reaction
                // to the error.
                if (callbackFragment.getActivity() instanceof SharedMain) {
                    ((SharedMain)callbackFragment.getActivity()).onHiddenPoster();
                }
            }
        };
    }

    /**
     * Portrait means strictly taller than wide: 600x900 is vertical, while 800x800 and 900x600 are
     * not. A result carrying only a drawable counts as not vertical.
     */
    private static boolean isVerticalImage(final ImagePromise.Result result) {
        boolean vertical;
        if (result.bitmap != null) {
            vertical = result.bitmap.getHeight() > result.bitmap.getWidth();
        } else {
            vertical = false;
        }
        return vertical;
    }

    /**
     * Builds the icon from the first hex code; if that throws, the second code is used. An
     * exception from the second code is not caught.
     */
    public static TextDrawable getIcoFontDrawable(Context context, String unicodeGetter, String unicodeSetter) {
        TextDrawable icoFontDrawable;
        try {
            icoFontDrawable = getIcoFontDrawable(context, unicodeGetter);
        } catch (Exception e2) {
            icoFontDrawable = getIcoFontDrawable(context, unicodeSetter);
        }
        return icoFontDrawable;
    }

    public static TextDrawable getIcoFontDrawable(final Context context, String unicodeRef) {
        // Converts the hex code string to a single char and draws it as text, passing white for
        // both colour arguments.
        return new TextDrawable(context, String.valueOf(UIUtils.getCharFromHex(unicodeRef)), android.R.color.white, android.R.color.white);
    }

    public static LinearLayout createButtonLayout(final Context context, final String unicodeRef, final String title) {
        return createButtonLayout(context, getIcoFontDrawable(context, unicodeRef), title);
    }

    /**
     * Builds a vertical button whose outer width equals the icon block width and whose height
     * wraps: the inflated icon block on top, the title below.
     */
    public static LinearLayout createButtonLayout(final Context context, final Drawable ico, final String title) {
        final Resources resources = context.getResources();
        LinearLayout detailsButtonLayout = new LinearLayoutButton(context);
        detailsButtonLayout.setLayoutParams(new LinearLayout.LayoutParams(getButtonLayoutParams(resources).width, LinearLayout.LayoutParams.WRAP_CONTENT));
        detailsButtonLayout.setBackgroundResource(getBorderlessRippleRes(context));
        detailsButtonLayout.setOrientation(LinearLayout.VERTICAL);

        ConstraintLayout details_info_button = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.details_info_button, detailsButtonLayout, false);
        details_info_button.setLayoutParams(getButtonLayoutParams(resources));

        ImageView imageView = details_info_button.findViewById(R.id.button_image);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageDrawable(ico);

        detailsButtonLayout.addView(details_info_button);

        TextView textView = new TextView(context);
        // The title string is set as the tag and R.id.button_text as the id, so the text view can
        // be found by either.
        textView.setTag(title);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        textView.setId(R.id.button_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.details_info_button_text_size));
        textView.setTextColor(ResourcesCompat.getColor(resources, R.color.details_info_button_title_color, null));
        int padding = (int) resources.getDimension(R.dimen.details_info_padding_left_right);
        textView.setPadding(padding, 0, padding, 0);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Min and max of two lines keep every button the same height, whether its title fits on
        // one line or is cut with an ellipsis after two.
        textView.setMaxLines(2);
        textView.setMinLines(2);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText(title);
        detailsButtonLayout.addView(textView);
        return detailsButtonLayout;
    }

    /**
     * On tablets the icon block is twice as wide as the image-height dimension, e.g. 60 px gives
     * 120x60. On phones it is a quarter of the screen width by that height, e.g. 1080 px gives
     * 270x60.
     */
    private static ConstraintLayout.LayoutParams getButtonLayoutParams(Resources resources) {
        if (LayoutUtils.isTablet()) {
            int ratioHeight = (int)resources.getDimension(R.dimen.details_info_button_image_height);
            return new ConstraintLayout.LayoutParams(2 * ratioHeight, ratioHeight);
        }
        int ratioWidth = LayoutUtils.getScreenWidth() / 4;
        int ratioHeight = (int) resources.getDimension(R.dimen.details_info_button_image_height);
        return new ConstraintLayout.LayoutParams(ratioWidth, ratioHeight);
    }

    private static int getBorderlessRippleRes(Context context) {
        if (borderlessRipple == 0) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true);
            borderlessRipple = outValue.resourceId;
        }
        return borderlessRipple;
    }

    /**
     * Gives the download view the same width and ripple background as the buttons from
     * createButtonLayout, so it lines up with them in the row.
     */
    public static void prepareDownloadViewLayout(final Context context, final DetailsDownloadInfoView downloadButton) {
        final Resources resources = context.getResources();
        downloadButton.setLayoutParams(new LinearLayout.LayoutParams(getButtonLayoutParams(resources).width, LinearLayout.LayoutParams.WRAP_CONTENT));
        downloadButton.setBackgroundResource(getBorderlessRippleRes(context));
    }

    public static Pair<String, String> setTitles(final VideoDetails videoDetails, final TextView detailsTitle, final TextView detailsSubTitle, final DetailedInfoProvider provider) {
        return setTitles(detailsTitle, detailsSubTitle, provider.getMainTitle(videoDetails.getYear(), videoDetails.getTitle(), videoDetails.isRestricted()),
                provider.getSeasonEpisodeFullTitle(detailsTitle.getContext(), videoDetails, videoDetails.isRestricted()));
    }

    /**
     * Like the overload above, but the supplied year is used when the video's own year is null or
     * empty.
     */
    public static Pair<String, String> setTitles(final VideoDetails videoDetails, final TextView detailsTitle, final TextView detailsSubTitle, final DetailedInfoProvider provider, final String year) {
        return setTitles(detailsTitle, detailsSubTitle, provider.getMainTitle(!TextUtils.isEmpty(videoDetails.getYear()) ? videoDetails.getYear() : year, videoDetails.getTitle(), videoDetails.isRestricted()),
                provider.getSeasonEpisodeFullTitle(detailsTitle.getContext(), videoDetails, videoDetails.isRestricted()));
    }

    /**
     * Both strings must be non-null, since they are trimmed. A blank title leaves detailsTitle
     * unchanged and does not hide it, whereas a blank subtitle becomes INVISIBLE and keeps its
     * space. Returns both strings trimmed, e.g. "  " gives "".
     */
    public static Pair<String, String> setTitles(final TextView detailsTitle, final TextView detailsSubTitle, final String title, final String subTitle) {
        if (!TextUtils.isEmpty(title.trim())) {
            detailsTitle.setText(title);
            detailsTitle.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(subTitle.trim())) {
            detailsSubTitle.setText(subTitle);
            detailsSubTitle.setVisibility(View.VISIBLE);
        } else {
            detailsSubTitle.setVisibility(View.INVISIBLE);
        }
        return new Pair<>(title.trim(), subTitle.trim());
    }

    /**
     * The button's id is the choice id, which getFontIcon also uses to pick the icon. The
     * ChoiceDefinition is stored under R.id.detailed_object so the shared click listener can read
     * which choice was pressed.
     */
    public static LinearLayout createRecordingButton(final ChoiceDefinition choiceDefinition, final Context context, View.OnClickListener onClickListener, final CommonInfo commonInfo, RecordingsDataManager_v3 recordingsDataManager, final RecordingInfoBundleObject recordingInfoBundleObject) {
        String title = context.getString(choiceDefinition.getTitleId());
        LinearLayout extraButton = createButtonLayout(context, getFontIcon(choiceDefinition.getChoiceId()), title);
        extraButton.setId(choiceDefinition.getChoiceId());
        extraButton.setTag(R.id.detailed_object, choiceDefinition);
        extraButton.setEnabled(isRecordable(recordingsDataManager, recordingInfoBundleObject, commonInfo));
        extraButton.setOnClickListener(onClickListener);
        return extraButton;
    }

    public static void presentWarningQuotaLimit(final ChoiceDefinition choiceDefinition, final Activity activity, final RecordingOptionInterface recordingOptionInterface) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.rec_lbl_insufficient_quota_title);
        alertDialogBuilder.setMessage(R.string.rec_msg_insufficient_quota);
        // Continuing passes true to recordConfirmed for this choice.
        alertDialogBuilder.setPositiveButton(R.string.generic_btn_continue, (dialog, which) -> recordingOptionInterface.recordConfirmed(choiceDefinition, true));
        alertDialogBuilder.setNegativeButton(R.string.rec_btn_cancel_scheduling_dialog, (dialog, which) -> dialog.dismiss());
        // The increase-quota button is only offered when the link string resource is non-empty.
        if (!TextUtils.isEmpty(activity.getString(R.string.ndvr_increase_quota_linkout))) {
            alertDialogBuilder.setNeutralButton(R.string.rec_btn_increase_quota, (dialog, which) -> AppUtils.goToExternalUrl(activity, activity.getString(R.string.ndvr_increase_quota_linkout), activity));
        }
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Does nothing when the manager is null. The context is cast to Activity for the UI callback,
     * so it must be one.
     */
    public static void initQuota(final View detailsInfo, final RecordingsDataManager_v3 recordingsDataManager_v3, final Context context, final boolean addPadding) {
        if(recordingsDataManager_v3 != null){
            recordingsDataManager_v3.promiseGetQuota().subscribe(new Promise.UICallback<Pair<Long, Long>>((Activity) context) {
                @Override
                protected void onArrival(final Pair<Long, Long> longLongPair) {
                    ConstraintLayout detailsInfoQuotaSection = detailsInfo.findViewById(R.id.details_info_quota_section);
                    TextView detailsOfQuotaText = detailsInfoQuotaSection.findViewById(R.id.details_quota_text);
                    ProgressBar detailsQuotaProgressBar = detailsInfoQuotaSection.findViewById(R.id.details_quota_progress_bar);

                    detailsOfQuotaText.setVisibility(View.VISIBLE);
                    detailsQuotaProgressBar.setVisibility(View.VISIBLE);
                    detailsInfoQuotaSection.setVisibility(View.VISIBLE);
                    detailsOfQuotaText.setText(RecordingsDataManager_v3.getQuotaString(detailsInfoQuotaSection.getContext(),R.string.ndvr_values, longLongPair));

                    detailsQuotaProgressBar.post(() -> {
                        // Both pair values are divided by 60 and rounded up, e.g. first 125 and
                        // second 59 give max 3 and progress 1.
                        int total = (int) Math.ceil(longLongPair.first / 60.0);
                        int available = (int) Math.ceil(longLongPair.second / 60.0);

                        // When both round to zero the bar is set to 1 of 1 rather than being given
                        // a max of zero.
                        if (total == 0 && available == 0) {
                            total = available = 1;
                        }
                        detailsQuotaProgressBar.setMax(total);
                        if (available == 0) {
                            detailsQuotaProgressBar.setProgress(1); // TODO -- This is wrong -- 1 doesnt mean 1 min left
                        }
                        detailsQuotaProgressBar.setProgress(available);
                    });

                    // With addPadding the section is pushed down by the theme's action bar height.
                    // This needs its layout params to be CollapsingToolbarLayout.LayoutParams, or
                    // the cast fails.
                    if (addPadding) {
                        CollapsingToolbarLayout.LayoutParams params1 = (CollapsingToolbarLayout.LayoutParams) detailsInfoQuotaSection.getLayoutParams();
                        // Calculate ActionBar height
                        int actionBarHeight = (int) detailsInfoQuotaSection.getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize}).getDimension(0, 0.0F);
                        params1.setMargins(0, actionBarHeight, 0, 0);
                        detailsInfoQuotaSection.setLayoutParams(params1);
                    }
                    detailsInfoQuotaSection.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onError(Exception e) {
                    // TODO -- hide?
                }
            });
        }
    }

    /**
     * The selected asset must be a TvRecording. Only the first season recording with the same
     * season number is affected: its details promise forgets its stored result in full. No match
     * leaves everything as it was.
     */
    public static void updatedRecordingProtection(final RecordingInfoBundleObject recordingInfoBundleObject, final ManagerHolder managerHolder) {
        // find and forget protection
        SeasonRecording found = null;
        for (SeasonRecording mSeasonRecording : recordingInfoBundleObject.getSeasonRecordings()) {
            if (((TvRecording) recordingInfoBundleObject.getSelectedAsset()).getSeasonNumber() == mSeasonRecording.getSeasonNumber()) {
                found = mSeasonRecording;
                break;
            }
        }
        if (found != null) {
            found.getDetailsPromise(managerHolder).forgetResult(Promise.Amnesia.FULL);
        }
    }

    /**
     * True for the details-info screen and for the recording-option screen.
     */
    public static boolean isDetailsFragment(Fragment fragment) {
        return fragment instanceof SharedDetailsInfo || fragment instanceof RecordingOptionFragment;
    }

    public static void scrollToButtonsView(View detailsInfoView){
        LinearLayout buttonsContainer = detailsInfoView.findViewById(R.id.details_buttons);
        // Asks the container's parent to give it focus; a scrolling parent such as a ScrollView
        // then scrolls the buttons into view.
        buttonsContainer.getParent().requestChildFocus(buttonsContainer,buttonsContainer);
    }

    /**
     * The two section backgrounds are set on every device. Only tablets narrow the four sections
     * to TABLET_WIDTH_RATIO of the display width and give the root the side-view colour.
     */
    public static void setTabletLayoutParameters(View detailsInfoView) {
        LinearLayout titleSection = detailsInfoView.findViewById(R.id.title_section);
        titleSection.setBackgroundColor(detailsInfoView.getContext().getResources().getColor(R.color.common_background));
        LinearLayout assetInfoSection = detailsInfoView.findViewById(R.id.asset_info_section);
        assetInfoSection.setBackgroundColor(detailsInfoView.getContext().getResources().getColor(R.color.common_background));
        if (LayoutUtils.isTablet()) {
            int newWidth = (int) (detailsInfoView.getContext().getResources().getDisplayMetrics().widthPixels * TABLET_WIDTH_RATIO);
            adjustViewWidth(titleSection, newWidth);
            adjustViewWidth(detailsInfoView.findViewById(R.id.details_progress_bar_title), newWidth);
            adjustViewWidth(detailsInfoView.findViewById(R.id.details_info_quota_section), newWidth);
            adjustViewWidth(assetInfoSection, newWidth);
            detailsInfoView.setBackgroundColor(detailsInfoView.getContext().getResources().getColor(R.color.details_info_side_view_bg_color));
        }
    }

    /**
     * The view must already have layout params; setting them again makes the new width take
     * effect.
     */
    private static void adjustViewWidth(View view, int newWidth) {
        ViewGroup.LayoutParams vg = view.getLayoutParams();
        vg.width = newWidth;
        view.setLayoutParams(vg);
    }

    public static boolean isRecordable(RecordingsDataManager_v3 recordingsDataManager_v3, RecordingInfoBundleObject recordingInfoBundleObject, final CommonInfo commonInfo) {
        // Since && binds tighter than ||, this is true when manager and commonInfo are non-null
        // and the static check accepts commonInfo, or when the bundle is non-null and holds any
        // recording asset, task, schedule or series schedule. The manager is only checked for
        // null; the static isRecordable does not use it.
        return recordingsDataManager_v3 != null && commonInfo != null && RecordingsDataManager_v3.isRecordable(commonInfo) || recordingInfoBundleObject != null && (recordingInfoBundleObject.getRecordingAsset() != null || recordingInfoBundleObject.getRecordingTask() != null || recordingInfoBundleObject.getRecordingSchedule() != null || recordingInfoBundleObject.getSeriesRecordingSchedule() != null);
    }

    /**
     * When disabled the bar is removed from layout with GONE. Otherwise the drawable depends on
     * the item: the recording style for a SingleRecording still being recorded now, the live
     * colour for a TvProgram currently running, and the preview style for everything else.
     */
    public static void setProgressBar(final VideoDetails videoDetails, final DetailedInfoProvider provider, final ProgressBar progressBar, final Long startVodedPosition, boolean isEnabled) {
        if (isEnabled) {
            final int max = provider.getMaxProgressValue(videoDetails);
            Context context = progressBar.getContext();
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.progress_bar_preview, context.getTheme());
            if (videoDetails instanceof SingleRecording) {
                if (PlaybackUtils.isRecordingInProgress(videoDetails, System.currentTimeMillis())) {
                    drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.progress_bar_recording, context.getTheme());
                }
            } else if (videoDetails instanceof TvProgram && ((TvProgram) videoDetails).isCurrentlyRunning()) {
                drawable = AppUtils.getLiveProgressColor(context);
            }
            progressBar.setVisibility(View.VISIBLE);
            // Progress is reset before the new max and drawable, so a value from a previously
            // shown item does not carry over.
            progressBar.setProgress(0);
            progressBar.setMax(max);
            progressBar.setProgressDrawable(drawable);
            // The current position is computed when the posted task runs: an ongoing recording
            // uses its recording progress, a Playable uses the stored start position, and anything
            // else starts at zero.
            progressBar.post(() -> {
                int current;
                if (PlaybackUtils.isRecordingInProgress(videoDetails, System.currentTimeMillis())) {
                    current = provider.getOngoingRecordingProgress(videoDetails);
                } else if (videoDetails instanceof Playable) {
                    current = provider.getCurrentProgressValueM10(videoDetails, startVodedPosition);
                } else {
                    current = 0;
                }
                // apply the pad-in/pad-out offset to the position
                int progress = PadinPadoutHelper.getPositionForProgress(videoDetails, current, max, current);
                if(progress == 0) {
                    progressBar.setProgress(1); // set a non-zero value before the real one
                }
                progressBar.setProgress(progress);
            });
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Milliseconds are truncated to whole seconds, so anything under 1000 ms takes the zero
     * branch. The pattern is chosen by its length: 4 characters fill seconds only, 9 fill minutes
     * and seconds, and any other length fills hours, minutes and seconds.
     */
    public static String formatTime(final String durationFormat, final int milliseconds) {
        final int seconds = milliseconds / 1000;
        if (seconds == 0) {
            // The zero string depends on the pattern: "%02d" gives "00", a 9-character pattern
            // gives "0:00" or "00:00", and longer ones give "0:00:00" or "00:00:00". The
            // single-digit form is used when the pattern starts with "%01d".
            return durationFormat.length() == "%02d".length() ? "00" : ((durationFormat.length() == "%01d:%02d".length()) ? (durationFormat.startsWith("%01d") ? "0:00" : "00:00") :
                    (durationFormat.startsWith("%01d") ? "0:00:00" : "00:00:00"));
        }
        // Negative times get a leading minus and the magnitude is formatted, e.g. -3,725,000 ms
        // with "%01d:%02d:%02d" gives s=3725, then h2=1, m2=2, s2=5, producing "-1:02:05".
        final String sign = seconds < 0 ? "-" : "";
        final int s = Math.abs(seconds);
        final int s2 = s % 60 % 60;
        final int m2 = s / 60 % 60;
        final int h2 = s / 60 / 60;
        if (durationFormat.length() == "%02d".length()) {
            return sign + String.format(Locale.ROOT, durationFormat, s2);
        }
        if (durationFormat.length() == "%01d:%02d".length()) {
            return sign + String.format(Locale.ROOT, durationFormat, m2, s2);
        }
        return sign + String.format(Locale.ROOT, durationFormat, h2, m2, s2);
    }

    /**
     * Picks the pattern from the duration's size: under a minute "%02d", under 10 minutes
     * "%01d:%02d", under an hour "%02d:%02d", under 10 hours "%01d:%02d:%02d", else
     * "%02d:%02d:%02d". For example, 3,725,000 ms gives h2=1 and the 10-hour form. These lengths
     * are what formatTime keys on.
     */
    public static String getDurationFormat(final int milliseconds) {
        final int seconds = milliseconds / 1000;
        final int minutes = seconds / 60;
        final int m2 = minutes % 60;
        final int h2 = minutes / 60;
        if (h2 == 0) {
            return (m2 == 0) ? "%02d" : ((m2 < 10) ? "%01d:%02d" : "%02d:%02d");
        }
        return (h2 < 10) ? "%01d:%02d:%02d" : "%02d:%02d:%02d";
    }

    /**
     * The cast is inside the try, so a host that is not SharedMain, or any failure while showing
     * the button, is only logged at debug level. The button is only touched when a player exists
     * and is active.
     */
    public static void updateTrickplayRecordingButton(Activity activity){
        try {
            MobilePlayer player = ((SharedMain)activity).getPlayer();
            if (player != null && player.isActive()) {
                player.getMediaController().showRecordBtn();
            }
        } catch (Exception e) {
            ItvLog.d(TAG,"Error updateRecordingButtonOnPlayer: " + e.getMessage());
        }
    }

    /**
     * False when either side is null. Otherwise content ids are compared with equals, so the
     * details side's id must be non-null.
     */
    public static boolean isDetailsContentEqualsToPlayerContent(CommonInfo detailsCommonInfo, CommonInfo playerCommonInfo) {
        if (detailsCommonInfo != null && playerCommonInfo != null) {
            return detailsCommonInfo.getContentId().equals(playerCommonInfo.getContentId());
        }
        return false;
    }

    /**
     * Choice ids are matched against string resource ids plus -402, and the returned hex code is
     * fed to getIcoFontDrawable. Any unlisted id gets the default "e9ce".
     */
    public static String getFontIcon(int choiceId) {
        String ico = "e9ce";
        switch (choiceId) {
            case R.string.rec_btn_cancel_series:
                ico = "e9d0";
                break;
            case R.string.rec_btn_cancel_episode:
            case R.string.rec_btn_cancel_single:
            case -402:
                ico = "e9d1";
                break;
            case R.string.rec_btn_delete_single:
                ico = "e9ca";
                break;
            case R.string.rec_btn_delete_series:
                ico = "e9d2";
                break;
            case R.string.rec_btn_delete_season:
                ico = "e9cb";
                break;
            case R.string.rec_btn_record_series:
                ico = "e9cc";
                break;
            case R.string.rec_btn_protect_recording_dip:
                ico = "e912";
                break;
            case R.string.rec_btn_unprotect_dip:
                ico = "e91d";
                break;
            case R.string.rec_btn_stop_single_dip:
                ico = "e9b2";
        }
        return ico;
    }

    private static void logPromise(Promise<ImagePromise.Result> promise, String logPromiseTag) {
    }
}
