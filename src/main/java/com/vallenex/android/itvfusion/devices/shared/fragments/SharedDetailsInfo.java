/*
 * Shows the details screen for one asset (VOD movie or episode, TV program, recording or schedule
 * entry) and drives its loading, buttons and recording actions. showSelectedAsset picks a loader
 * promise from the type of parentObject. Each promise callback sets displayedAsset and
 * displayedSeason, and TV and recording paths then pass through startPresentRecordingPromise
 * before displayAsset draws the loaded layout. The promise fields act as a re-entrance guard while
 * running and are unsubscribed in onStop. Button clicks come back through onClick, and the
 * RecordingOptionInterface callbacks call recordingsDataManager, dismiss the shared progress
 * dialog and call refresh to reload the page.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ItvSession;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.SimilarObject;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.ItvPersonObject;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.tv.ItvProgramObject;
import com.vallenex.android.backoffice.tv.ItvSourcedProgramObject;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.backoffice.tv.ItvTvMovieObject;
import com.vallenex.android.backoffice.tv.ItvTvSeasonItemObject;
import com.vallenex.android.backoffice.tv.TvInfoBundleObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeasonObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.cachers.ImageRequest;
import com.vallenex.android.cachers.ImageTagsHelper;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.interfaces.TimedUnit;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.TvRecording;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.interfaces.VodAsset;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.adapters.RecyclerAdapter;
import com.vallenex.android.itvfusion.devices.shared.adapters.SourceAdapter;
import com.vallenex.android.itvfusion.devices.shared.adapters.StripeItemAdapter;
import com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe.RegularStripeViewHolder;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.interfaces.AutoPlayListener;
import com.vallenex.android.itvfusion.devices.shared.interfaces.RecordingOptionInterface;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.DetailsInfoUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.ItemOffsetDecoration;
import com.vallenex.android.itvfusion.devices.shared.utils.RecordingOptionClickListener;
import com.vallenex.android.itvfusion.devices.shared.views.FlowLayout;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.remotescheduler.ChoiceDefinition;
import com.vallenex.android.remotescheduler.RecAsset;
import com.vallenex.android.remotescheduler.RecordingInfoBundleObject;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.remotescheduler.ScheduleBrowse;
import com.vallenex.android.remotescheduler.SeasonRecording;
import com.vallenex.android.remotescheduler.SeasonRecordingDetails;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.remotescheduler.SingleRecordingDetails;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.throwables.InsufficientQuotaException;
import com.vallenex.android.throwables.ParentallyRestrictedException;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.TextDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

/**
 * Abstract base for the details screen; subclasses supply the genre, cast and director counts and
 * the series-specific section through initSeriesUI. State is shared across many async callbacks:
 * parentObject (inherited) decides which loader runs, displayedAsset and displayedSeason hold what
 * is on screen, and recordingInfoBundleObject holds the record-button data for the current asset.
 * Callbacks run on the UI thread through Promise.UICallback, so these fields are read and written
 * from one thread.
 */
public abstract class SharedDetailsInfo extends SharedFragment<CommonInfo> implements View.OnClickListener, RecordingOptionInterface,
        AutoPlayListener {
    protected static final String TAG = "SharedDetailsInfo";

    /**
     * Hex icon codes that createButtonLayout and UIUtils.getCharFromHex turn into the glyph shown
     * on each button; the play and go-to codes are public so other classes can build matching
     * buttons.
     */
    public static final String PLAY_BUTTON_CODE = "e9b4";
    public static final String GOTO_BUTTON_CODE = "e9b9";
    private static final String RESUME_BUTTON_CODE = "e9b5";
    private static final String RESTART_BUTTON_CODE = "e960";
    private static final String TRAILER_BUTTON_CODE = "e920";
    private static final String RENT_BUTTON_CODE = "e9b6";
    private static final String INFO_BUTTON_CODE = "e90f";
    private static final String WATCH_LIST_BUTTON_CODE = "e9e4";
    private static final String WATCH_LIST_REMOVE_BUTTON_CODE = "e9e3";
    /**
     * Wraps a tapped genre or person name before it is sent to search, so "Drama" becomes the
     * query "\"Drama\"" and is matched as one phrase.
     */
    private static final char QUOTE_SYMBOL = '\"';
    /**
     * Margin used by isRecordingWatched, in the same units as duration, padding and position, by
     * which a recording can fall short of its full padded length and still count as watched.
     */
    private static final int WATCHED_RECORDING_INTERVAL = 60;

    private static final String RECORD_BUTTON_CODE = "e950";

    /**
     * Re-read from sessionDataManager in onAttach and again before each details or
     * season-recording fetch, so a provider swapped in the session is picked up on the next load.
     */
    protected DetailedInfoProvider mInfoProvider;
    /**
     * The asset currently shown. A null value on the VOD series path means no episode has been
     * chosen yet, and episodesCallback then picks the suggested one.
     */
    protected VideoDetails displayedAsset;
    /**
     * Season context for the displayed asset: an ItvVodSeasonObject for VOD series, whose paging
     * promise feeds the episode list, or the parent season of a recording. Several places cast it
     * without checking, so it must match the kind of asset shown.
     */
    protected CommonInfo displayedSeason;
    protected NestedScrollView scrollView;
    /**
     * Shown around reloads, source switches and recording or watch-list actions, and dismissed in
     * each success and error callback. It is used without a null check in reloadContent,
     * displayAsset and the callbacks, so it has to be assigned before any of these run.
     */
    protected ProgressDialog updateContentProgressDialog;
    protected View loadingView;
    private LinearLayout buttonBar;
    /**
     * Recording data for the displayed asset, filled when the present-recording promise arrives.
     * While it is null, addButtons adds no record or protect buttons, and the record and protect
     * actions read the recording asset from it.
     */
    private RecordingInfoBundleObject recordingInfoBundleObject = null;
    /**
     * Whether the poster was hidden through showDetailsInfoPoster; passed on to
     * RecordingOptionFragment when the record button is tapped.
     */
    private boolean hiddenPoster;
    /**
     * Created in onCreate, before onStart forwards to it; adds the download button and refreshes
     * download state for each displayed item.
     */
    private SharedDetailsInfoDownloadHelper downloadHelper;
    /**
     * Last bookmark position received through a resync, so a repeated resync with the same
     * position does not trigger another reload. It starts at 0.
     */
    private long notifiedBookmarkPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onStart because onStart and onStop forward to it, and
        // displayDetails uses it for each asset.
        downloadHelper = new SharedDetailsInfoDownloadHelper(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched on attach so the provider is ready before any view or loader code runs.
        mInfoProvider = sessionDataManager.getInfoProvider();
    }

    @Override
    public void onStart() {
        super.onStart();
        downloadHelper.onStart();
    }

    @Override
    public void onStop() {
        // Each in-flight promise is unsubscribed so no callback touches the view after the
        // fragment stops; the fields themselves are not cleared here.
        if (browseSeriesPromise != null) {
            browseSeriesPromise.unsubscribe(this);
        }
        if (browseSeasonPromise != null) {
            browseSeasonPromise.unsubscribe(this);
        }
        if (presentDetailsPromise != null) {
            presentDetailsPromise.unsubscribe(this);
        }
        if (presentTvPromise != null) {
            presentTvPromise.unsubscribe(this);
        }
        if (seasonRecordingPromise != null) {
            seasonRecordingPromise.unsubscribe(this);
        }
        if (scheduleBrowsePromise != null) {
            scheduleBrowsePromise.unsubscribe(this);
        }
        if (presentRecordingPromise != null) {
            presentRecordingPromise.unsubscribe(this);
        }
        // Dismissing here keeps the dialog from outliving the stopped fragment's window.
        if (null != updateContentProgressDialog) {
            updateContentProgressDialog.dismiss();
        }
        downloadHelper.onStop();

        super.onStop();
    }

    @Override
    protected View getContentView(ViewGroup container) {
        // Inflates a flipper with a loading view and a stub; the stub is filled with the details
        // layout, and scrollView is looked up from it, which happens only while details_loaded is
        // still a ViewStub.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.details_flipper, container, false);
        View loadedView = root.findViewById(R.id.details_loaded);
        if (loadedView instanceof ViewStub) {
            final ViewStub stub = (ViewStub) loadedView;
            stub.setLayoutResource(R.layout.mx_details_info);
            View inflatedView = stub.inflate();
            scrollView = inflatedView.findViewById(R.id.details_nested_scroll_view);
        }
        loadingView = root.findViewById(R.id.details_loading);
        // Attached once the scroll view has been found, since the listener is set on scrollView
        // directly.
        addScrollListener();
        return root;
    }

    @Override
    public void onDestroyView() {
        // Drops the listener before the view is torn down so no scroll events reach a destroyed
        // view.
        removeScrollListener();
        super.onDestroyView();
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.MX_DETAILS_INFO;
    }

    @Override
    public void refresh() {
        // Without a view there is nothing to redraw, so the refresh is skipped; the next view
        // creation loads the asset again.
        if (getView() != null) {
            ItvLog.d(TAG, "refreshing");
            showSelectedAsset();
        }
    }

    @Override
    public void refresh(Pair<VideoDetails, Playable> videoDetailsPlayablePair) {
        if (getView() != null) {
            ItvLog.d(TAG, "refreshing");
            showSelectedAsset(videoDetailsPlayablePair);
        }
    }

    /**
     * Fast path when a playable update arrives for the VOD asset already on screen: the updated
     * object is displayed directly with no network call. For any other object, or a different
     * content id, the normal reload through showSelectedAsset runs.
     */
    private void showSelectedAsset(Pair<VideoDetails, Playable> videoDetailsPlayablePair) {
        if (videoDetailsPlayablePair != null && videoDetailsPlayablePair.first instanceof ItvVodAssetObject) {
            if (videoDetailsPlayablePair.first.getContentId().equals(displayedAsset.getContentId())) {
                VideoDetails updatedVideoDetails = videoDetailsPlayablePair.first;
                ItvVodAssetObject asset = (ItvVodAssetObject) updatedVideoDetails;
                ItvVodSeriesObject vodSeries = asset.getSeries();
                if (vodSeries != null) {
                    // Making the series the parent sends later reloads down the VOD series path in
                    // showSelectedAsset.
                    parentObject = vodSeries;

                    // An already chosen season is kept so the user's season selection survives the
                    // update.
                    if (displayedSeason == null) {
                        displayedSeason = asset.getSeason();
                    }
                }
                displayAsset(updatedVideoDetails);
                return;
            }
        }
        // if no VideoDetails object in videoDetailsPlayablePair or the VideoDetails object is not the displayed one, fall back to default handling
        showSelectedAsset();
    }

    @Override
    public void notifyParentalLockChanged() {
        ItvLog.d(TAG, "notifyParentalLockChanged");
        // A parental lock change on a VOD series reruns the full series browse, which re-picks the
        // suggested episode, because the current episode may have become restricted or
        // unrestricted.
        if (parentObject.getType() == ItvObjectType.VOD_SERIES) {
            reloadVodSeriesContent();
        } else {
            reloadContent();
        }
    }

    @Override
    public void notifyPlayableUpdated() {
        ItvLog.d(TAG, "notifyPlayableUpdated");
        reloadContent();
    }

    public void notifyBookmarkUpdated(StbManager.ResyncCommand command) {
        // The resync applies only when its changed content id matches the displayed asset's id.
        final String updatedContentId = displayedAsset == null ? "" : displayedAsset.getContentId();
        if (!Objects.equals(updatedContentId, command.getChangedContentId())) {
            return;
        }
        long bookmarkPosition;
        try {
            // Reads resyncData.mutation.position from the payload; if any key is missing the
            // position becomes -1, which still reloads unless -1 was the last one seen.
            bookmarkPosition = command.payLoad.getJSONObject("resyncData").getJSONObject("mutation").getLong("position");
        } catch (JSONException e) {
            ItvLog.w(TAG, "notifyBookmarkUpdated - position not available");
            bookmarkPosition = -1;
        }
        // Duplicate guard: two resyncs reporting position 1200 in a row reload the page once.
        if (bookmarkPosition == notifiedBookmarkPosition) {
            return;
        }
        notifiedBookmarkPosition = bookmarkPosition;
        ItvLog.d(TAG, "notifyBookmarkUpdated, updated: %s, position: %d", updatedContentId, bookmarkPosition);
        reloadContent();
    }

    @Override
    public void notifyPlaybackChanged(CommonInfo nextObj) {
        ItvLog.d(TAG, "notifyPlaybackChanged");
    }

    private void addScrollListener() {
        // Reports scroll direction to the container listener (used to show or hide chrome) and
        // drives episode paging for VOD seasons.
        onScrollChangedListener = new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > oldScrollY) {
                    if (listContainerListener != null) {
                        listContainerListener.onScrollDown(SharedDetailsInfo.this, scrollY);
                    }
                } else {
                    if (listContainerListener != null) {
                        listContainerListener.onScrollUp(SharedDetailsInfo.this, scrollY);
                    }
                }

                if (displayedSeason instanceof ItvVodSeasonObject) {
                    // If we scroll down and reach the bottom of our ScrollView, we must start loading the next page of
                    // episodes
                    // (only if they are for VOD Series)
                    View mDetailsEpisodeContent = scrollView.getChildAt(0).findViewById(R.id.details_episode_content);
                    // Bottom reached when the episode section's bottom edge is within the visible
                    // window: with bottom 3000, scroll view height 1800 and scrollY 1200, 3000 <=
                    // 3000, so the next page is requested.
                    if (mDetailsEpisodeContent.getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {
                        final ItvVodSeasonObject season = (ItvVodSeasonObject) displayedSeason;
                        // Hitting the last loaded index asks the paging promise for the following
                        // page; new pages arrive through episodesCallback, which is subscribed as
                        // recurring.
                        season.getPagingPromise().itemHit(season.getEpisodeList().size() - 1);

                        SharedMain sharedMain = (SharedMain) getActivity();
                    }
                }
            }
        };

        scrollView.setOnScrollChangeListener(onScrollChangedListener);
    }

    private void removeScrollListener() {
        // Both must exist; the listener is nulled so a later removal does nothing.
        if (scrollView != null && onScrollChangedListener != null) {
            scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
            onScrollChangedListener = null;
        }
    }

    @Override
    public void onFullScreenPlaybackStopped() {
        super.onFullScreenPlaybackStopped();
        // refresh if we got here from recordings
        if (parentObject instanceof SeasonRecording || parentObject instanceof SingleRecording) {
            // A refresh re-fetches the recording, so its stored position, and with it the Resume
            // or Play choice in addButtons, reflects the playback that just ended.
            refresh();
        }
    }

    private void reloadVodSeriesContent() {
        if (getView() != null) {
            // Reloads the series from its paging promise; the series callback resets
            // displayedAsset so the suggested episode is chosen again.
            updateContentProgressDialog.show();
            startBrowseSeriesPromise((ItvVodSeriesObject) parentObject);
        }
    }

    private void reloadContent() {
        // While an error view is up, reloading is skipped so the error stays visible instead of
        // being replaced by a half-loaded page.
        if (isErrorShown) {
            ItvLog.d(TAG, "reloadContent is skipped because an error is shown");
            return;
        }
        ItvLog.d(TAG, "reloadContent");
        View view = getView();
        if (null != view) {
            updateContentProgressDialog.show();
            // For VOD series the view is rebuilt through presentView before the asset is fetched
            // again.
            if (parentObject.getType() == ItvObjectType.VOD_SERIES) {
                presentView(view, false);
            }
            showSelectedAsset();
        }
    }

    /**
     * Each promise field is non-null while its load is in flight and is set back to null by its
     * own arrival or error callback, which is what isSomePromiseCurrentlyRunning checks.
     */
    private Promise<CommonInfo> scheduleBrowsePromise;
    private Promise<VideoDetails> seasonRecordingPromise;
    private Promise<VideoDetails> presentDetailsPromise;
    private Promise<RecordingInfoBundleObject> presentRecordingPromise;
    private Promise<TvInfoBundleObject> presentTvPromise;
    protected NestedScrollView.OnScrollChangeListener onScrollChangedListener;
    /**
     * Set by selectAndPlay and consumed once by startAutoPlay when the chosen item is displayed.
     */
    private boolean autoPlay = false;
    private PagerPromise<List<CommonInfo>> browseSeriesPromise;
    private Promise<List<CommonInfo>> browseSeasonPromise;
    /**
     * Episode list adapter; updateEpisodes replaces its contents when later season pages arrive,
     * so it must be set before that happens.
     */
    protected RecyclerAdapter<CommonInfo> episodeAdapter;

    private boolean isSomePromiseCurrentlyRunning() {
        // True if any loader promise still exists and reports running; showSelectedAsset uses this
        // to avoid starting a second load over the first.
        return (presentDetailsPromise != null && presentDetailsPromise.isRunning()) ||
                (browseSeasonPromise != null && browseSeasonPromise.isRunning()) ||
                (browseSeriesPromise != null && browseSeriesPromise.isRunning()) ||
                (presentTvPromise != null && presentTvPromise.isRunning()) ||
                (seasonRecordingPromise != null && seasonRecordingPromise.isRunning()) ||
                (scheduleBrowsePromise != null && scheduleBrowsePromise.isRunning()) ||
                (presentRecordingPromise != null && presentRecordingPromise.isRunning());
    }

    private void ensureContentView() {
        // If the loaded layout is missing from the view, for example after another state view
        // replaced it, the content view is rebuilt before the asset is drawn.
        if (getView() != null && getView().findViewById(R.id.details_loaded) == null) {
            presentView(getView());
        }
    }

    /**
     * Chooses the loader from parentObject. VOD series are checked by type first; TV programs and
     * TV assets use a program browse, TV season items and movies use a search browse, season
     * recordings and schedule entries have their own loaders, and anything else (such as a VOD
     * asset or single recording) goes straight to a details fetch.
     */
    protected void showSelectedAsset() {
        if (isSomePromiseCurrentlyRunning()) {
            // guard against double entrance
            return;
        }

        if (parentObject.getType() == ItvObjectType.VOD_SERIES) {
            // With no episode chosen yet, or a restricted one, the whole series is browsed again
            // so a fresh suggested episode is picked.
            if (displayedAsset == null || displayedAsset.isRestricted()) {
                startBrowseSeriesPromise((ItvVodSeriesObject) parentObject);
            } else {
                startPresentDetailsPromise(displayedAsset);
            }

        } else if (parentObject instanceof ItvProgramObject || parentObject instanceof ItvTvAssetObject) {
            startBrowseProgramPromise(parentObject);
        } else if (parentObject instanceof ItvTvSeasonItemObject ||
                parentObject instanceof ItvTvMovieObject) {
            startBrowseSearchPromise(parentObject);
        } else if (parentObject instanceof SeasonRecording) {
            startSeasonRecordingPromise(parentObject);
        } else if (parentObject instanceof ScheduleBrowse) {
            startPresentScheduleBrowsePromise(parentObject);
        } else {
            startPresentDetailsPromise(parentObject);
        }
    }

    /**
     * Fetches full details for one object. For a VOD episode, the displayed season is attached
     * when the season numbers match (episode in season 2 and displayed season 2), and the current
     * series is attached as well, so the result keeps its series context.
     */
    protected void startPresentDetailsPromise(CommonInfo parentObject) {
        if (parentObject instanceof ItvVodAssetObject) {
            ItvVodAssetObject episode = ((ItvVodAssetObject) parentObject);
            if (episode.getSeason() == null && displayedSeason != null && ((ItvVodSeasonObject) displayedSeason).getSeasonNumber() == episode.getSeasonNumber()) {
                episode.setSeason((ItvVodSeasonObject) displayedSeason);
            }
            if (this.parentObject instanceof ItvVodSeriesObject) {
                episode.setSeries((ItvVodSeriesObject) this.parentObject);
            }
        }
        mInfoProvider = sessionDataManager.getInfoProvider();

        presentDetailsPromise = edgeManager.createPresentDetailsPromise(parentObject);
        presentDetailsPromise.subscribe(new Promise.UICallback<VideoDetails>(this) {
            @Override
            protected void onArrival(VideoDetails result) {
                // For a VOD episode with a series, the series becomes the parent, the suggested
                // season is taken if none is displayed, and the episode's position and watched
                // flag are copied onto the first list entry with the same episode number so the
                // episode list shows the same progress.
                if (result instanceof ItvVodAssetObject) {
                    ItvVodAssetObject updatedAsset = (ItvVodAssetObject) result;
                    ItvVodSeriesObject vodSeries = updatedAsset.getSeries();
                    if (vodSeries != null) {
                        SharedDetailsInfo.this.parentObject = vodSeries;

                        if (displayedSeason == null) {
                            displayedSeason = vodSeries.getSeasonsList().get(vodSeries.getSuggestedSeasonIdx());
                        }
                        ItvVodSeasonObject season = (ItvVodSeasonObject) displayedSeason;
                        List<ItvVodAssetObject> episodeList = season.getEpisodeList();
                        for (int index = 0; index < episodeList.size(); index++) {
                            if (episodeList.get(index).getEpisodeNumber() == updatedAsset.getEpisodeNumber()) {
                                episodeList.get(index).setPosition(updatedAsset.getPosition());
                                episodeList.get(index).setIsWatched(updatedAsset.isWatched());
                                break;
                            }
                        }
                    }
                }
                displayedAsset = result;
                // Recordings and TV assets first fetch recording info so the record buttons can be
                // built; other results are drawn straight away.
                if (result instanceof SingleRecording || result instanceof ItvTvAssetObject) {
                    startPresentRecordingPromise(result);
                } else {
                    displayAsset(result);
                }
                // Clearing the field lets the next showSelectedAsset call pass the running guard.
                presentDetailsPromise = null;
            }

            @Override
            protected void onError(Exception e) {

                try {
                    // Response codes 404 and 1110 mean the asset is gone, so the page is closed;
                    // other failures show the generic communication error. A detached fragment has
                    // no activity to act on, so the exception is only logged.
                    if (e instanceof EdgeCommException &&
                            (((EdgeCommException) e).getResponseCode() == 404 ||
                                    ((EdgeCommException) e).getResponseCode() == 1110)) {
                        // the asset is no longer available, leave the page
                        getMainActivity().onBackPressed();
                    } else {
                        onCommError();
                    }
                } catch (FragmentDetachedException ex) {
                    ItvLog.w(TAG, ex.toString());
                }
                presentDetailsPromise = null;
                updateContentProgressDialog.dismiss();
            }
        });
    }

    /**
     * Loads the series through its paging promise. A non-empty result starts the browse of the
     * suggested season and clears displayedAsset, so episodesCallback then chooses the suggested
     * episode; an empty result goes through onError with the default message.
     */
    private void startBrowseSeriesPromise(ItvVodSeriesObject series) {
        parentObject = series;
        browseSeriesPromise = series.getPagingPromise();
        browseSeriesPromise.subscribe(new Promise.UICallback<List<CommonInfo>>(this) {
            @Override
            protected void onArrival(List<CommonInfo> result) {
                if (result.size() > 0) {
                    if (null != parentObject && parentObject instanceof ItvVodSeriesObject) {
                        ItvVodSeriesObject itvTvMovie = (ItvVodSeriesObject) parentObject;
                        int suggestedSeasonIdx = itvTvMovie.getSuggestedSeasonIdx();
                        ItvVodSeasonObject season = itvTvMovie.getSeasonsList().get(suggestedSeasonIdx);
                        startBrowseSeasonPromise(season);
                    }
                    displayedAsset = null;
                    browseSeriesPromise = null;
                } else {
                    onError(new RuntimeException("Empty result"));
                }
            }

            @Override
            protected void onError(Exception e) {
                final int defaultMessage = getDefaultCommErrorMessage();
                // A parental restriction gets its own message; every other failure uses the
                // default communication error.
                int message = (e instanceof ParentallyRestrictedException) ? R.string.parental_msg_nt_restricted_content : defaultMessage;
                try {
                    onCommError(message);
                } catch (FragmentDetachedException ex) {
                    ItvLog.w(TAG, ex.toString());
                }
                browseSeriesPromise = null;
                updateContentProgressDialog.dismiss();
            }
        });
    }

    protected void startBrowseSeasonPromise(ItvVodSeasonObject season) {
        // The shared callback is detached from the previous season's promise first, so late pages
        // of the old season cannot overwrite the new episode list.
        if (browseSeasonPromise != null) {
            browseSeasonPromise.unsubscribe(episodesCallback);
        }
        displayedSeason = season;
        browseSeasonPromise = season.getPagingPromise();
        // Subscribed as recurring so each further page requested through itemHit arrives here
        // again.
        season.getPagingPromise().subscribeRecurring(episodesCallback);
    }

    /**
     * Handles each page of the displayed season. On the first page after a series or season load
     * (no asset displayed) it selects the suggested episode and fetches its details; on later
     * pages it refreshes the episode list.
     */
    private Promise.UICallback<List<CommonInfo>> episodesCallback = new Promise.UICallback<List<CommonInfo>>(this) {
        @Override
        protected void onArrival(List<CommonInfo> result) {
            if (displayedAsset == null) {
                ItvVodSeasonObject season = ((ItvVodSeasonObject) displayedSeason);
                // If the suggested episode lies past the loaded items, its page is requested: with
                // offset 25 and 20 items loaded, itemHit(25) is called.
                if (season.getSuggestedEpisodeCurrentOffset() >= result.size()) {
                    season.getPagingPromise().itemHit(season.getSuggestedEpisodeCurrentOffset());
                }
                displayedAsset = season.getEpisodeList().get(season.getSuggestedEpisodeIdx());
                startPresentDetailsPromise(displayedAsset);
            } else {
                updateEpisodes(result);
                updateContentProgressDialog.dismiss();
            }
        }

        @Override
        protected void onError(Exception e) {
            try {
                onCommError();
            } catch (FragmentDetachedException ex) {
                ItvLog.w(TAG, ex.toString());
            }
            updateContentProgressDialog.dismiss();
        }
    };

    /**
     * Hook for subclasses to change how new episode pages reach the list.
     */
    protected void updateEpisodes(List<CommonInfo> result) {
        episodeAdapter.replaceAll(result);
    }

    private void startBrowseProgramPromise(CommonInfo program) {
        // The current asset, season and source list go into the bundle as context for the program
        // lookup.
        presentTvPromise = edgeManager.createBrowseProgramPromise(
                new TvInfoBundleObject(displayedAsset, displayedSeason, displayedAssetSourceList), program
        );
        // False keeps parentObject unchanged, so a refresh reloads the same program.
        presentTvPromise.subscribe(getDisplayCallback(false));
    }

    private void startBrowseSearchPromise(CommonInfo program) {
        presentTvPromise = edgeManager.createBrowseSearchPromise(
                new TvInfoBundleObject(displayedAsset, displayedSeason, displayedAssetSourceList), program
        );
        presentTvPromise.subscribe(getDisplayCallback(false));
    }

    /**
     * True makes the selected episode the new parentObject, so later refreshes reload that episode
     * rather than the one first opened.
     */
    protected void switchEpisodePromise(CommonInfo episode) {
        presentTvPromise = edgeManager.createEpisodePromise(
                new TvInfoBundleObject(displayedAsset, displayedSeason, displayedAssetSourceList), episode
        );
        presentTvPromise.subscribe(getDisplayCallback(true));
    }


    private void startSeasonRecordingPromise(CommonInfo obj) {
        seasonRecordingPromise = edgeManager.createPresentDetailsPromise(obj);
        // Chains a second call: a SingleRecordingDetails result also fetches its bookmarks,
        // anything else passes through unchanged as an already resolved promise.
        seasonRecordingPromise.alsoPromise(new Functions.F1<Promise<VideoDetails>, VideoDetails>() {
            @Override
            public Promise<VideoDetails> apply(VideoDetails obj) {
                if (obj instanceof SingleRecordingDetails) {
                    return edgeManager.createGetRecordingBookmarksPromise((SingleRecording) obj);
                } else {
                    return Promise.forValue(obj);
                }
            }
        }).subscribe(new Promise.UICallback<VideoDetails>(this) {
            @Override
            protected void onArrival(VideoDetails result) {
                if (result instanceof SingleRecordingDetails) {
                    // For a valid result the recording's parent season becomes the displayed
                    // season; any other result closes the page.
                    displayedSeason = ((SingleRecordingDetails) result).getParentSeason();
                } else {
                    // broken data, just leave
                    try {
                        getMainActivity().onBackPressed();
                    } catch(FragmentDetachedException e) {}
                }
                mInfoProvider = sessionDataManager.getInfoProvider();
                // If the displayed recording still belongs to the season it is kept, so a refresh
                // after switching episodes stays on the chosen one; otherwise the fetched
                // recording is shown.
                if (!isCurrentRecording()) {
                    displayedAsset = result;
                }

                startPresentRecordingPromise(displayedAsset);

                seasonRecordingPromise = null;
            }

            @Override
            protected void onError(Exception e) {
                try {
                    onCommError();
                } catch (FragmentDetachedException ex) {
                    ItvLog.w(TAG, ex.toString());
                }
                seasonRecordingPromise = null;
                updateContentProgressDialog.dismiss();
            }
        });
    }

    /**
     * validates that the displayed object is still part of the current season
     *
     * @return true if the object is still valid
     */
    private boolean isCurrentRecording() {
        // False when nothing is displayed or the displayed asset is not a single recording;
        // otherwise displayedSeason is cast to SeasonRecording and its recordings are matched by
        // URI.
        if (displayedAsset != null && displayedAsset instanceof SingleRecording) {
            SeasonRecording curSeason = (SeasonRecording) displayedSeason;

            //check that we have this recording in the season list
            for (SingleRecording recording : curSeason.getRecordings()) {
                if (recording.getUri().equals(displayedAsset.getUri())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void switchRecordingPromise(CommonInfo episode) {
        // Recordings reuse the generic details fetch, whose arrival routes them through the
        // recording-info step.
        startPresentDetailsPromise(episode);
    }

    private void startPresentScheduleBrowsePromise(final CommonInfo parentObject) {
        // The schedule entry stays as parentObject, so displayDetails later takes the schedule
        // title branch and scrolls to the buttons.
        scheduleBrowsePromise = edgeManager.createPresentInfoPromise(parentObject);
        scheduleBrowsePromise.subscribe(new Promise.UICallback<CommonInfo>(this) {
            @Override
            protected void onArrival(CommonInfo result) {
                ScheduleBrowse scheduleBrowse = (ScheduleBrowse) result;
                //this asset to be processed for fetching recording options.
                displayedAsset = (VideoDetails) scheduleBrowse.getDetails();
                startPresentRecordingPromise(displayedAsset);
                scheduleBrowsePromise = null;

            }

            @Override
            protected void onError(Exception e) {
                try {
                    onCommError();
                } catch (FragmentDetachedException ex) {
                    ItvLog.w(TAG, ex.toString());
                }
                scheduleBrowsePromise = null;
                updateContentProgressDialog.dismiss();
            }
        });
    }

    /*fetches the recording info of the asset (for the Record button state), then displays the asset*/
    private void startPresentRecordingPromise(CommonInfo asset) {
        // Without a recordings manager the asset is drawn right away and no recording info is
        // fetched.
        if (recordingsDataManager != null) {

            presentRecordingPromise = recordingsDataManager.createPresentRecordingPromise(asset);
            presentRecordingPromise.subscribe(new Promise.UICallback<RecordingInfoBundleObject>(this) {
                @Override
                protected void onArrival(RecordingInfoBundleObject result) {
                    recordingInfoBundleObject = result;
                    // The recording options must be generated here, before displayAsset, because
                    // addButtons reads the button choices and button state from this object.
                    recordingInfoBundleObject.generateRecordingOptions(epgDataManager, 0, getContext());

                    // Take the analytics sub-object id from the recording resource matching the default playback URL.
                    if (displayedAsset instanceof SingleRecording) {
                        RecordingsDataManager_v3.RecordChunk recordingAsset = recordingInfoBundleObject.getRecordingAsset();
                        if (null != recordingAsset) {
                            //get the list of all playableRsc under a sourceid for this recording
                            ArrayList<PlayableResource> playableResources = recordingAsset.playableUnit.getMultiplePlayableResources();
                            PlayableResource resource = ((SingleRecording) displayedAsset).getDefaultPlayableResource();
                            if (null != resource) {
                                String defaultPlaybackUrl = resource.getPlaybackUrl();
                                // The first resource whose playback URL equals the default one
                                // supplies the id; if none matches, the recording's id is left
                                // unchanged.
                                for (PlayableResource playableResource : playableResources) {
                                    if (playableResource.getPlaybackUrl().equals(defaultPlaybackUrl)) {
                                        String aobjId = playableResource.getAnalyticsSubObjectId();
                                        ((SingleRecording) displayedAsset).setAnalyticsSubobjectId(aobjId);
                                        break;
                                    }
                                }
                            }
                        }

                    }

                    displayAsset(displayedAsset);
                    presentRecordingPromise = null;
                }

                @Override
                protected void onError(Exception e) {
                    // A failed recording lookup still shows the asset, using whatever recording
                    // info is already held.
                    displayAsset(displayedAsset);
                    presentRecordingPromise = null;
                    updateContentProgressDialog.dismiss();
                }
            });

        } else {
            displayAsset(displayedAsset);
        }
    }

    /**
     * Shared callback for TV program, search and episode loads: it takes the asset, season and
     * source list from the returned bundle, optionally makes the asset the parent, and continues
     * to the recording-info step.
     */
    private Promise.UICallback<TvInfoBundleObject> getDisplayCallback(final boolean doUpdateParent) {
        return new Promise.UICallback<TvInfoBundleObject>(this) {
            @Override
            // a detailed asset
            protected void onArrival(TvInfoBundleObject result) {
                if (doUpdateParent) {
                    parentObject = result.getAsset();
                }
                displayedSeason = result.getSeason();
                displayedAssetSourceList = result.getSourceList();
                displayedAsset = result.getAsset();

                startPresentRecordingPromise(displayedAsset);
                presentDetailsPromise = null;

            }

            @Override
            protected void onError(Exception e) {
                try {
                    onCommError();
                } catch (FragmentDetachedException ex) {
                    ItvLog.w(TAG, ex.toString());
                }
                presentDetailsPromise = null;
                updateContentProgressDialog.dismiss();
            }
        };
    }

    /**
     * Other sources of the displayed TV program, set from each TvInfoBundleObject, passed back in
     * the next bundle and filtered by initSources.
     */
    private List<ItvSourcedProgramObject> displayedAssetSourceList;

    /**
     * Loads a tapped alternative source and makes it both the parent and the displayed asset, so
     * later refreshes stay on that source.
     */
    private void switchSourcePromise(CommonInfo sourceAsset) {
        presentDetailsPromise = edgeManager.createPresentDetailsPromise(sourceAsset);
        presentDetailsPromise.subscribe(new Promise.UICallback<VideoDetails>(this) {
            @Override
            protected void onArrival(VideoDetails result) {
                parentObject = result;
                displayedAsset = result;
                startPresentRecordingPromise(displayedAsset);
                presentDetailsPromise = null;

            }

            @Override
            protected void onError(Exception e) {
                try {
                    onCommError();
                } catch (FragmentDetachedException ex) {
                    ItvLog.w(TAG, ex.toString());
                }
                presentDetailsPromise = null;
                updateContentProgressDialog.dismiss();
            }
        });
    }

    /**
     * Draws the asset into the loaded layout and swaps the loading view out. startAutoPlay runs
     * before the details are drawn, so a pending selectAndPlay starts playback as soon as the
     * asset is known. The dialog is dismissed even when there is no view.
     */
    private void displayAsset(VideoDetails videoDetails) {
        View root = getView();

        if (root != null) {
            ensureContentView();
            View loadedView = root.findViewById(R.id.details_loaded);
            if (loadedView != null) {
                displayedAsset = videoDetails;
                startAutoPlay();
                displayDetails(videoDetails, loadedView);
                loadedView.setVisibility(View.VISIBLE);
                root.findViewById(R.id.details_loading).setVisibility(View.INVISIBLE);
            }
        }
        updateContentProgressDialog.dismiss();
    }

    private void displayDetails(VideoDetails videoDetails, final View root) {

        // Lets the download helper refresh its state for the asset shown.
        downloadHelper.tryRefreshItem(videoDetails);

        // The asset is stored as the root's tag so code holding the view can find the object it
        // shows.
        root.setTag(videoDetails);

        DetailsInfoUtils.setTabletLayoutParameters(root);

        SharedMain sharedMain = (SharedMain) getActivity();
        Long currentTime = System.currentTimeMillis();
        // Images and buttons are set first; the button bar field it assigns is passed to the
        // container listener at the end of this method.
        setImagesAndButtons(root, parentObject, displayedSeason, videoDetails);


        // A visible cast controller is treated as the device being able to play, which hides the
        // unplayable message.
        View castCont = getActivity().findViewById(R.id.cast_controller);
        boolean showBracket = true;
        initIsPlayableView(root, videoDetails, (castCont.getVisibility() == View.VISIBLE));

        TextView txtTitle = root.findViewById(R.id.title);
        TextView txtSecondaryTitle = root.findViewById(R.id.details_secondary_title);
        ProgressBar progressBar = root.findViewById(R.id.details_progress_bar_title);
        Pair<String, String> primarySecAssetInfo = null;
        // Picks titles by asset kind. Schedule entries and plain assets use the asset's own titles
        // and scroll to the buttons. Series episodes use a series or season main title and a
        // season-episode secondary title and set up the series section through initSeriesUI.
        if (parentObject instanceof ScheduleBrowse) {
            primarySecAssetInfo = DetailsInfoUtils.setTitles(videoDetails, txtTitle, txtSecondaryTitle, mInfoProvider);
            DetailsInfoUtils.scrollToButtonsView(root);
            showBracket = false;
        } else if (videoDetails instanceof ItvVodAssetObject) {
            if (parentObject.getType() == ItvObjectType.VOD_SERIES) {
                // Main title for a VOD series episode is built from the series release year and
                // series title; the episode's season-episode text becomes the secondary title.
                String year = mInfoProvider.getMainTitle(((ItvVodSeriesObject) parentObject).getReleasedYear(), parentObject.getTitle(), parentObject.isRestricted());

                String mainTitle = mInfoProvider.getSeasonEpisodeFullTitle(getContext(), videoDetails, videoDetails.isRestricted());

                primarySecAssetInfo = DetailsInfoUtils.setTitles(txtTitle, txtSecondaryTitle, year, mainTitle);
                initSeriesUI(videoDetails, root, currentTime);
            } else {
                primarySecAssetInfo = DetailsInfoUtils.setTitles(videoDetails, txtTitle, txtSecondaryTitle, mInfoProvider);
                DetailsInfoUtils.scrollToButtonsView(root);
            }

        } else if (videoDetails instanceof ItvTvAssetObject) {
            if (displayedSeason != null && displayedSeason.getType() == ItvObjectType.SEASON) {
                // A missing season year is passed on as an empty year rather than null.
                String releaseYear = ((VideoDetails) displayedSeason).getYear();
                // for tv season object use the main title extracted from release year and season title
                final String mainTitle = mInfoProvider.getMainTitle(TextUtils.isEmpty(releaseYear) ? "" : releaseYear, displayedSeason.getTitle(),
                        videoDetails.isRestricted());
                String secondaryTitle = mInfoProvider.getSeasonEpisodeFullTitle(getContext(), videoDetails, videoDetails.isRestricted());
                primarySecAssetInfo = DetailsInfoUtils.setTitles(txtTitle, txtSecondaryTitle, mainTitle, secondaryTitle);

                initSeriesUI(videoDetails, root, currentTime);
            } else {
                //if it has no season, we display the year or else the original air date
                String mainTitle = videoDetails.getYear();
                String year = ((ItvTvAssetObject) videoDetails).getOriginalAirDate();
                String originalAirDate = mInfoProvider.getOriginalAirDate(year, getContext(), videoDetails);
                String assetTitle = videoDetails.getTitle();

                // If the asset has no year, the formatted original air date takes its place in the
                // main title.
                if (TextUtils.isEmpty(mainTitle)) {
                    mainTitle = originalAirDate;
                }

                mainTitle = mInfoProvider.getMainTitle(mainTitle, assetTitle, videoDetails.isRestricted());

                String secondaryTitle = mInfoProvider.getSeasonEpisodeFullTitle(txtTitle.getContext(), videoDetails, videoDetails.isRestricted());
                primarySecAssetInfo = DetailsInfoUtils.setTitles(txtTitle, txtSecondaryTitle, mainTitle, secondaryTitle);
                DetailsInfoUtils.scrollToButtonsView(root);

            }

            // Only TV assets show the alternative sources row.
            initSources(root, currentTime);
        } else if (videoDetails instanceof SingleRecording) {
            if (displayedSeason != null) {
                // Year fallback: the season's year, else the episode's year, else the formatted
                // original air date.
                String year = TextUtils.isEmpty(((VideoDetails) displayedSeason).getYear()) ? videoDetails.getYear() : ((VideoDetails) displayedSeason).getYear();
                String yearText = TextUtils.isEmpty(year) ? mInfoProvider.getOriginalAirDate(((SingleRecording) videoDetails).getOriginalAirDate(), getContext(), videoDetails) : year;

                String mainTitle = mInfoProvider.getMainTitle(yearText, displayedSeason.getTitle(), displayedSeason.isRestricted());

                String secondaryTitle = mInfoProvider.getSeasonEpisodeFullTitle(getContext(), videoDetails, videoDetails.isRestricted());
                primarySecAssetInfo = DetailsInfoUtils.setTitles(txtTitle, txtSecondaryTitle, mainTitle, secondaryTitle);
                initSeriesUI(videoDetails, root, currentTime);
            } else {
                String year = videoDetails.getYear();
                String yearText = TextUtils.isEmpty(year) ? mInfoProvider.getOriginalAirDate(((SingleRecording) videoDetails).getOriginalAirDate(), getContext(), videoDetails) : year;
                primarySecAssetInfo = DetailsInfoUtils.setTitles(videoDetails, txtTitle, txtSecondaryTitle, mInfoProvider, yearText);
                DetailsInfoUtils.scrollToButtonsView(root);
            }
        } else {
            primarySecAssetInfo = DetailsInfoUtils.setTitles(videoDetails, txtTitle, txtSecondaryTitle, mInfoProvider);
            DetailsInfoUtils.scrollToButtonsView(root);
        }

        // showBracket is false for schedule entries and true for all other assets.
        DetailsInfoUtils.setProgressBar(videoDetails, mInfoProvider, progressBar, currentTime, showBracket);
        initAssetInfo(root, videoDetails, currentTime, sharedMain);

        //load similar
        loadSimilar(root);
        updateContentProgressDialog.dismiss();

        // Hands the button bar and both title strings to the container listener, so it can show
        // them, for example, in a collapsed app bar.
        if (listContainerListener != null && primarySecAssetInfo != null) {
            listContainerListener.onDetailsInfo(buttonBar, primarySecAssetInfo.first, primarySecAssetInfo.second);
        }
    }

    @Override
    public void onClick(View v) {
        // The playback buttons share one path: anonymous users are sent to login, otherwise the
        // object and position stored in the button's tags are played. Play, Restart and Trailer
        // store 0, Resume stores -1, and Rent stores no position, so it also plays with -1.
        switch (v.getId()) {
            case R.id.details_play_btn:
            case R.id.details_resume_btn:
            case R.id.details_restart_btn:
            case R.id.details_trailer_btn:
            case R.id.details_goto_btn:
            case R.id.details_rent_btn:
                if (managers.sessionData.isAnonymousLogin()) {
                    showAnonymousLogin();
                } else {
                    CommonInfo channelOrPlayable = (CommonInfo) v.getTag(R.id.playback_object);
                    Integer resumePosition = (Integer) v.getTag(R.id.playback_position);
                    startPlayBack(channelOrPlayable, resumePosition == null ? -1 : resumePosition);
                }
                break;
            // Opens the recording options screen with the current asset, season, recording info
            // and poster state; if the fragment is detached nothing happens.
            case R.id.details_record_btn:
                try {
                    RecordingOptionFragment recordingOptionFragment = RecordingOptionFragment.newInstance(displayedAsset, displayedSeason, recordingInfoBundleObject, hiddenPoster);
                    recordingOptionFragment.setActionBarTitle(getString(R.string.rec_btn_record_dip));
                    getMainActivity().presentFragment(recordingOptionFragment, null);
                } catch (FragmentDetachedException ex) {
                }
                break;
            case R.id.details_watch_list_btn:
                addToOrRemoveOutOfWatchList(displayedAsset, WATCH_LIST_BTN_STATE.ADD);
                break;
            case R.id.details_watch_list_remove_btn:
                addToOrRemoveOutOfWatchList(displayedAsset, WATCH_LIST_BTN_STATE.REMOVE);
                break;
            case R.id.details_info_btn:
                showInfoDialog();
                break;
            case R.id.details_protect_btn:
                protectRecording();
                break;
        }
    }

    /**
     * Copies the played position onto the matching episode in the displayed season's list; indexOf
     * returns -1 when the playable is not in the list, and the update is then skipped.
     */
    protected void updateProgressBarDuration(Playable playable) {
        ItvVodSeasonObject season = (ItvVodSeasonObject) displayedSeason;
        List<ItvVodAssetObject> episodeList = season.getEpisodeList();
        int playedEpisodeIndex = episodeList.indexOf(playable);
        if (playedEpisodeIndex >= 0 && playedEpisodeIndex < episodeList.size()) {
            ItvVodAssetObject assetObject = episodeList.get(playedEpisodeIndex);
            assetObject.getPlayableUnit().setPosition(playable.getPosition());
        }
    }

    /**
     * Hides both the image and the button bar for restricted assets. Otherwise the images are
     * sized, and loading the images and adding the buttons are posted to run after layout.
     */
    private void setImagesAndButtons(View root, CommonInfo parentObject, CommonInfo displayedSeason, VideoDetails videoDetails) {
        final ImageView fullImageView = root.findViewById(R.id.details_image);
        final ImageView blurImageView = root.findViewById(R.id.details_image_blur);
        buttonBar = root.findViewById(R.id.details_buttons);

        if (videoDetails.isRestricted()) {
            fullImageView.setVisibility(View.GONE);
            buttonBar.setVisibility(View.GONE);
        } else {
            fullImageView.setVisibility(View.VISIBLE);
            buttonBar.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams lpImage = getImageSizes(fullImageView, videoDetails);

            fullImageView.setLayoutParams(lpImage);
            blurImageView.setLayoutParams(lpImage);

            // wait for Ui layout to complete,
            // then we can calculate the correct size
            root.requestLayout();
            // The post can run after the fragment has left its activity, so it returns early in
            // that case.
            root.post(() -> {
                if (getActivity() == null) {
                    return;
                }
                DetailsInfoUtils.promiseLoadImages(fullImageView, blurImageView,
                        parentObject, displayedSeason, videoDetails, this, edgeManager);

                addButtons(videoDetails, buttonBar);
            });
        }
    }

    /**
     * Width is 66% of the screen width on tablets and the shorter screen side elsewhere; height is
     * 9/16 of the width. A 1080x2340 phone gives 1080x607, and a 2560-wide tablet gives 1689x950.
     */
    private ViewGroup.LayoutParams getImageSizes(ImageView fullImageView, VideoDetails videoDetails) {
        //calculate poster sizes  now we can also make the poster size as big as possible.
        ViewGroup.LayoutParams lpImage = fullImageView.getLayoutParams();

        int imageWidth =  getResources().getBoolean(R.bool.tablet) ? (int) (getResources().getDisplayMetrics().widthPixels * 0.66):
                Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        int imageHeight = 0;
        if (videoDetails.hasImage(ImageUsage.S_DESC)) {
            imageHeight = imageWidth * 9 / 16;
        } else if (videoDetails.hasImage(ImageUsage.DETAILS) || videoDetails.hasImage(ImageUsage.BROWSE)) {
            imageHeight = imageWidth * 9 / 16;
        } else {
            imageHeight = imageWidth * 9 / 16;
        }

        lpImage.width = imageWidth;
        lpImage.height = imageHeight;
        return lpImage;
    }

    /**
     * Rebuilds the button bar for the asset. Recordings get Resume or Play plus Record and
     * Protect; TV programs get play and restart, or catch-up or recording playback once ended; VOD
     * assets get go-to-app, play, rent or info, then download, watch list and trailer. Any other
     * object gets only a Record button, and only when a single or series schedule exists.
     */
    private void addButtons(VideoDetails videoDetails, LinearLayout buttonBar) {
        buttonBar.removeAllViews();

        buttonBar.setVisibility(View.VISIBLE);
        // TvRecording is tested before TvAsset, so an object implementing both gets the recording
        // buttons.
        if (videoDetails instanceof TvRecording) {
            Playable playable = videoDetails instanceof Playable ? (Playable) videoDetails : null;
            // Resume appears when there is a stored position and the recording has not been
            // watched to its end; otherwise Play starts from the beginning.
            if (playable.getPosition() > 0 && !isRecordingWatched(videoDetails, playable)) {
                buttonBar.addView(getResumeButton(videoDetails, playable));
            } else {
                buttonBar.addView(getPlayButton(videoDetails, playable));
            }
            if (recordingInfoBundleObject != null) {
                buttonBar.addView(getRecordButton(videoDetails, playable));
                buttonBar.addView(getProtectButton(videoDetails, playable));
            }
        } else if (videoDetails instanceof TvAsset) {
            TvAsset tvAsset = (TvAsset) videoDetails;
            // The channel is passed to Play only while the program is on air, so Play for a future
            // program receives null and is disabled unless the user is anonymous.
            TvChannel channel = tvAsset.isCurrentlyRunning() ? tvAsset.getChannel() : null;
            Playable resumePlayable = null;
            // An ended program plays through catch-up if it is still within its catch-up window,
            // otherwise through a finished recording of it if one exists.
            if (tvAsset.getEndDateTime() < System.currentTimeMillis()) {
                if (tvAsset.isCatchupEnabled(System.currentTimeMillis())) {
                    resumePlayable = (Playable) tvAsset;
                } else {
                    if (recordingsDataManager != null && recordingInfoBundleObject != null) {
                        SingleRecording recording = recordingInfoBundleObject.getSingleRecording();
                        // a finished recording can be played instead
                        if (recording != null) {
                            resumePlayable = (Playable) recording;
                        }
                    }
                }
                if (resumePlayable != null && resumePlayable.getPosition() > 0) {
                    buttonBar.addView(getResumeButton(videoDetails, resumePlayable));
                } else {
                    buttonBar.addView(getPlayButton(videoDetails, resumePlayable));
                }
            } else {
                Playable restartPlayable = null;
                if (tvAsset.isCurrentlyRunning()) {
                    restartPlayable = (Playable) tvAsset;
                }
                // A program that has not ended gets Play on the live channel and Restart, which
                // only has a playable while the program is currently running.
                buttonBar.addView(getPlayButton(videoDetails, channel));
                buttonBar.addView(getRestartButton(videoDetails, restartPlayable));
            }
            if (recordingInfoBundleObject != null) {
                buttonBar.addView(getRecordButton(videoDetails, tvAsset));
            }
        } else if (videoDetails instanceof VodAsset) {
            Playable playable = (Playable) videoDetails;
            Playable trailerPlayable = ((VodAsset) videoDetails).getTrailerPlayable();
            Purchasable assetPurchasable = (Purchasable) videoDetails;
            ItvVodAssetObject itvVodAssetObject = (ItvVodAssetObject) videoDetails;
            // An app-protocol resource or a matching third-party app replaces the play, rent and
            // info choices with the go-to-app button.
            if (itvVodAssetObject.hasAppProtocolResource() || itvVodAssetObject.hasThirdPartyAppMatch()) {
                addGoToAppButton(buttonBar, videoDetails, playable);
            } else {
                if (assetPurchasable.isFree() || assetPurchasable.isPurchased()) {
                    if (playable.getPosition() > 0) {
                        buttonBar.addView(getResumeButton(videoDetails, playable));
                    } else {
                        buttonBar.addView(getPlayButton(videoDetails, playable));
                    }
                } else if (edgeManager.isPurchaseAllowed() || managers.sessionData.isAnonymousLogin()) {
                    buttonBar.addView(getRentButton(assetPurchasable, playable));
                } else {

                    buttonBar.addView(getInfoButton());

                }
            }
            downloadHelper.tryAddDownloadButton(buttonBar);
            if (ItvSession.getInstance().isWatchListEnabled()) {
                buttonBar.addView(getWatchListAddOrRemoveBtn(videoDetails));
            }

            // The trailer button is added for every VOD asset and disabled when no playable
            // trailer exists.
            buttonBar.addView(getTrailerButton(playable, trailerPlayable));
        } else if (recordingInfoBundleObject != null && (recordingInfoBundleObject.getRecordingSchedule() != null ||
                recordingInfoBundleObject.getSeriesRecordingSchedule() != null)) {
            buttonBar.addView(getRecordButton(videoDetails, videoDetails));
        }
    }


    /**
     * The label is Watch for a live channel and Play otherwise. Recordings still being recorded
     * get a disabled button; otherwise the button is enabled when the playable can be played on
     * this device, or for anonymous users, and then disabled again if the asset is restricted.
     */
    private LinearLayout getPlayButton(VideoDetails videoDetails, Playable playable) {
        String buttonText;

        if (playable instanceof TvChannel) {
            buttonText = getString(R.string.playback_btn_watch);
        } else if (playable instanceof Purchasable && (((Purchasable) playable).isPurchased() || ((Purchasable) playable).isFree())) {
            buttonText = getString(R.string.generic_btn_play);
        } else {
            buttonText = getString(R.string.generic_btn_play);
        }

        LinearLayout button = DetailsInfoUtils.createButtonLayout(getContext(), PLAY_BUTTON_CODE, buttonText);
        button.setId(R.id.details_play_btn);
        // disable for recordings in progress
        if (videoDetails instanceof TvRecording) {
            if (((TvRecording) videoDetails).isTask()) {
                button.setEnabled(false);
                return button;
            }
        }
        button.setTag(R.id.detailed_object, videoDetails);
        if ((playable != null && isTechnicallyPlayable(playable)) || managers.sessionData.isAnonymousLogin()) {
            button.setEnabled(true);
            button.setTag(R.id.playback_position, 0);
            button.setTag(R.id.playback_object, playable);
            button.setOnClickListener(this);
            if (videoDetails.isRestricted()) {
                button.setEnabled(false);
            }
        } else {
            button.setEnabled(false);
        }
        return button;
    }

    /**
     * Resume for a VOD asset also requires that purchase is allowed or the asset is free or
     * purchased; other assets go straight to the shared resume settings.
     */
    private LinearLayout getResumeButton(VideoDetails videoDetails, Playable playable) {
        String buttonText = getString(R.string.playback_btn_resume_dip);
        LinearLayout button = DetailsInfoUtils.createButtonLayout(getContext(), RESUME_BUTTON_CODE, buttonText);
        button.setId(R.id.details_resume_btn);
        // disable for recordings in progress
        if (videoDetails instanceof TvRecording) {
            if (((TvRecording) videoDetails).isTask()) {
                button.setEnabled(false);
                return button;
            }
        }
        button.setTag(R.id.detailed_object, videoDetails);
        if (videoDetails instanceof VodAsset) {
            Purchasable assetPurchasable = (Purchasable) videoDetails;
            if (edgeManager.isPurchaseAllowed() || assetPurchasable.isFree() || assetPurchasable.isPurchased()) {
                setResumeButtonProperties(playable, button, videoDetails);
            } else {
                button.setEnabled(false);
            }
        } else {
            setResumeButtonProperties(playable, button, videoDetails);
        }
        return button;
    }

    private boolean isRecordingWatched(VideoDetails videoDetails, Playable playable) {
        // Watched means the position is past duration plus padding minus the watched margin: with
        // duration 3600, pad-in 120 and pad-out 300 the threshold is 3960, so position 4000 counts
        // as watched and 3900 does not.
        return null != playable &&
                (videoDetails.getDuration() + playable.getPadin() + playable.getPadout() - WATCHED_RECORDING_INTERVAL < playable.getPosition());
    }

    private void setResumeButtonProperties(Playable playable, LinearLayout button, VideoDetails videoDetails) {
        // Needs a playable that can be played on this device and a stored position; -1 is stored
        // as the position, unlike the 0 used by Play and Restart.
        if (playable != null && isTechnicallyPlayable(playable) && playable.getPosition() > 0) {
            button.setEnabled(true);
            button.setTag(R.id.playback_position, -1);
            button.setTag(R.id.playback_object, playable);
            button.setOnClickListener(this);
            if (videoDetails.isRestricted()) {
                button.setEnabled(false);
            }
        } else {
            button.setEnabled(false);
        }
    }

    /**
     * Restart needs a TvProgram with restart enabled and a playable that can be played on this
     * device; anonymous users get an enabled button regardless.
     */
    private LinearLayout getRestartButton(VideoDetails videoDetails, Playable playable) {
        boolean restartAvailable = false;
        String buttonText = getString(R.string.playback_btn_restart);
        LinearLayout button = DetailsInfoUtils.createButtonLayout(getContext(), RESTART_BUTTON_CODE, buttonText);
        button.setId(R.id.details_restart_btn);
        if (videoDetails instanceof TvRecording) {
            if (((TvRecording) videoDetails).isTask()) {
                button.setEnabled(false);
                return button;
            }
        }
        if (videoDetails instanceof TvProgram) {
            restartAvailable = ((TvProgram) videoDetails).isRestartEnabled();
        }

        button.setTag(R.id.detailed_object, videoDetails);
        if ((playable != null && isTechnicallyPlayable(playable) && restartAvailable) || sessionDataManager.isAnonymousLogin()) {
            button.setEnabled(true);
            button.setTag(R.id.playback_position, 0);
            button.setTag(R.id.playback_object, playable);
            button.setOnClickListener(this);
            if (videoDetails.isRestricted()) {
                button.setEnabled(false);
            }
        } else {
            button.setEnabled(false);
        }
        return button;
    }

    /**
     * Creates the record button
     *
     * @return record button
     */
    private LinearLayout getRecordButton(VideoDetails videoDetails, CommonInfo commonInfo) {
        List<ChoiceDefinition> buttonChoices = recordingInfoBundleObject.getButtonChoices();

        // Make distinction between buttons for single recording and series recording or single series recording, but
        // only if program is not part of the series.
        if (recordingInfoBundleObject != null && buttonChoices.size() == 1 && !((TvProgram) commonInfo).getScheduleType().isSeries()) {
            return DetailsInfoUtils.createRecordingButton(buttonChoices.get(0), getContext(), new RecordingOptionClickListener(getContext(),
                    this, recordingInfoBundleObject, mInfoProvider), commonInfo, recordingsDataManager, recordingInfoBundleObject);
        } else {
            return getRecordOptionButton(videoDetails, commonInfo);
        }
    }

    /**
     * The generic Record button is disabled when the program is not recordable; otherwise its
     * label follows the button state and restricted assets keep it disabled.
     */
    private LinearLayout getRecordOptionButton(VideoDetails videoDetails, CommonInfo commonInfo) {
        String buttonText = getString(R.string.rec_btn_record_dip);
        LinearLayout button = DetailsInfoUtils.createButtonLayout(getContext(), RECORD_BUTTON_CODE, buttonText);
        button.setId(R.id.details_record_btn);
        button.setTag(R.id.detailed_object, videoDetails);

        if (!(DetailsInfoUtils.isRecordable(recordingsDataManager, recordingInfoBundleObject, commonInfo))) {
            button.setEnabled(false);
        } else {
            setRecordButtonStatus(button);
            button.setOnClickListener(this);
            if (videoDetails.isRestricted()) {
                button.setEnabled(false);
            }
        }
        return button;
    }

    private void setRecordButtonStatus(LinearLayout button) {
        ImageView icon = button.findViewById(R.id.button_image);
        TextView textView = button.findViewById(R.id.button_text);
        String buttonText = "";
        if (recordingsDataManager != null) {
            // RECORDING shows the record label and EDIT the manage label; any other state leaves
            // the label empty and disables the button.
            switch (recordingInfoBundleObject.getButtonState()) {
                case RECORDING:
                    buttonText = getString(R.string.rec_btn_record_dip);
                    break;
                case EDIT:
                    buttonText = getString(R.string.rec_btn_manage_recording_dip);
                    break;
            }

            if (!TextUtils.isEmpty(buttonText)) {
                icon.setImageDrawable(new TextDrawable(getContext(), String.valueOf(UIUtils.getCharFromHex(RECORD_BUTTON_CODE))));
                textView.setText(buttonText);
                button.setSelected(false);
            } else {
                button.setEnabled(false);
            }
        } else {
            button.setEnabled(false);
        }
    }

    private LinearLayout getProtectButton(VideoDetails videoDetails, CommonInfo commonInfo) {
        int stringId;
        // The label toggles between protect and unprotect from the recording's current flag, and
        // the icon is looked up from the same string id.
        if (((SingleRecording) videoDetails).isProtected()) {
            stringId = R.string.rec_btn_unprotect_dip;
        } else {
            stringId = R.string.rec_btn_protect_recording_dip;
        }
        LinearLayout button = DetailsInfoUtils.createButtonLayout(getContext(), DetailsInfoUtils.getFontIcon(stringId),
                getString(stringId));
        button.setId(R.id.details_protect_btn);
        button.setEnabled(DetailsInfoUtils.isRecordable(recordingsDataManager, recordingInfoBundleObject, commonInfo));
        button.setTag(R.id.detailed_object, videoDetails);
        button.setOnClickListener(this);
        return button;
    }

    private LinearLayout getRentButton(Purchasable assetPurchasable, Playable playable) {
        String buttonText = getString(R.string.rent_btn);
        LinearLayout button = DetailsInfoUtils.createButtonLayout(getContext(),
                UIUtils.getTintedDrawable(R.drawable.ic_purchase, getContext(), null, null),
                buttonText);
        button.setId(R.id.details_rent_btn);
        // Enabled when purchase is allowed, the asset is not restricted and playback is not denied
        // for this platform, or when the user is anonymous. The purchasable is stored as the
        // playback object, so a tap hands it to startPlayBack.
        if ((edgeManager.isPurchaseAllowed() && !((CommonInfo) assetPurchasable).isRestricted() &&
                !mInfoProvider.isPlaybackPlatformDenied(playable)) || managers.sessionData.isAnonymousLogin()) {
            button.setEnabled(true);
            button.setTag(R.id.detailed_object, assetPurchasable);
            button.setTag(R.id.playback_object, assetPurchasable);
            button.setOnClickListener(this);
        } else {
            button.setEnabled(false);
        }
        return button;
    }

    /**
     * Info button shown when purchase is not allowed. Clicking this button will display related information.
     *
     * @return the info button
     */
    private LinearLayout getInfoButton() {
        String buttonText = getString(R.string.vod_btn_purchase_not_allowed_dip);
        LinearLayout button = DetailsInfoUtils.createButtonLayout(getContext(), INFO_BUTTON_CODE, buttonText);
        button.setId(R.id.details_info_btn);
        // Always enabled; a tap opens showInfoDialog through onClick.
        button.setEnabled(true);
        button.setOnClickListener(this);
        return button;
    }

    private LinearLayout getTrailerButton(Playable playable, Playable trailerPlayable) {
        String buttonText = getString(R.string.playback_btn_trailer);
        LinearLayout button = DetailsInfoUtils.createButtonLayout(getContext(), TRAILER_BUTTON_CODE, buttonText);
        button.setId(R.id.details_trailer_btn);
        // disable for recordings in progress
        if (playable instanceof TvRecording) {
            if (((TvRecording) playable).isTask()) {
                button.setEnabled(false);
                return button;
            }
        }
        button.setTag(R.id.detailed_object, playable);
        // Needs a trailer that can be played on this device and a platform that is not denied for
        // the main playable; restricted assets keep it disabled.
        if (trailerPlayable != null && isTechnicallyPlayable(trailerPlayable) && !mInfoProvider.isPlaybackPlatformDenied(playable)) {
            button.setEnabled(true);
            button.setTag(R.id.playback_position, 0);
            button.setTag(R.id.playback_object, trailerPlayable);
            button.setOnClickListener(this);
            if (playable.isRestricted()) {
                button.setEnabled(false);
            }
        } else {
            button.setEnabled(false);
        }
        return button;
    }

    private LinearLayout getWatchListAddOrRemoveBtn(VideoDetails videoDetails) {
        LinearLayout watchListBtn;

        // The favorite flag of the details unit decides whether the add or the remove button is
        // shown.
        if (videoDetails.getVideoDetailsUnit().isFavorite()) {
            watchListBtn = getWatchListRemoveButton();
        } else {
            watchListBtn = getWatchListButton();
        }
        return watchListBtn;
    }

    private LinearLayout getWatchListButton() {
        String buttonText = getString(R.string.watchlist_btn_add_mobiles);
        LinearLayout button = DetailsInfoUtils.createButtonLayout(getContext(), WATCH_LIST_BUTTON_CODE, buttonText);
        // The label view is found by a tag equal to its label text, then given the smaller text
        // size used for the watch-list buttons.
        TextView buttonTextView = button.findViewWithTag(buttonText);
        buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.details_info_button_small_text_size));
        button.setOnClickListener(this);
        button.setId(R.id.details_watch_list_btn);
        return button;
    }

    private LinearLayout getWatchListRemoveButton() {
        String buttonText = getString(R.string.watchlist_btn_remove_mobiles);
        LinearLayout button = DetailsInfoUtils.createButtonLayout(getContext(), WATCH_LIST_REMOVE_BUTTON_CODE, buttonText);
        TextView buttonTextView = button.findViewWithTag(buttonText);
        buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.details_info_button_small_text_size));
        button.setOnClickListener(this);
        button.setId(R.id.details_watch_list_remove_btn);
        return button;
    }

    /**
     * Builds a play-style button that reuses the play button id, so onClick handles it as
     * playback. With a third-party app match it is labelled with the app's name and uses the app's
     * icon code, with the go-to code as the fallback icon; otherwise it is a plain Play button.
     */
    private void addGoToAppButton(LinearLayout buttonBar, VideoDetails videoDetails, Playable trailerPlayable) {
        if (videoDetails instanceof ItvVodAssetObject) {
            ItvVodAssetObject vodAssetObject = (ItvVodAssetObject) videoDetails;
            AppLibraryItem app = vodAssetObject.getAppForRedirection();
            String buttonText;
            TextDrawable fontIcon;
            if (vodAssetObject.hasThirdPartyAppMatch()) {
                buttonText = getString(R.string.meta_btn_go_to_app_dip, app.getName());
                fontIcon = DetailsInfoUtils.getIcoFontDrawable(getContext(), app.getButtonIconCode(), GOTO_BUTTON_CODE);
            } else {
                buttonText = getString(R.string.generic_btn_play);
                fontIcon = DetailsInfoUtils.getIcoFontDrawable(getContext(), PLAY_BUTTON_CODE);
                ItvLog.i(TAG, "No app item that matches the conditions for Go To app button.");
                ItvLog.d(TAG, "Show Play button that makes the same thing like the Go to app button.");
            }
            LinearLayout button = DetailsInfoUtils.createButtonLayout(getContext(), fontIcon, buttonText);
            button.setId(R.id.details_play_btn);
            button.setTag(R.id.detailed_object, videoDetails);

            // The playable passed in becomes the playback object; without one the button is
            // disabled.
            if (trailerPlayable != null) {
                button.setEnabled(true);
                button.setTag(R.id.playback_position, 0);
                button.setTag(R.id.playback_object, trailerPlayable);
                button.setOnClickListener(this);
                if (videoDetails.isRestricted()) {
                    button.setEnabled(false);
                }
            } else {
                button.setEnabled(false);
            }

            buttonBar.addView(button);

            // Apps whose icon is not an icon-font glyph get their image downloaded into the button
            // instead.
            if (app != null && !app.isButtonImageIcoFont()) {
                setButtonImageFromUrl(app.getTrickplayImage(), button);
            }
        }
    }

    private void setButtonImageFromUrl(String trickplayImage, final LinearLayout button) {
        ImagePromise promise = ImagePromise.forURL(trickplayImage);
        promise.subscribe(new Promise.UICallback<ImagePromise.Result>(this) {
            @Override
            protected void onArrival(ImagePromise.Result result) {
                // A failed or empty download leaves the font icon in place.
                if (result.bitmap != null) {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), result.bitmap);
                    ImageView icon = button.findViewById(R.id.button_image);
                    icon.setImageDrawable(drawable);
                }
            }

            @Override
            protected void onError(Exception ex) {
                ItvLog.d(TAG, "button image download failed!");
            }
        });
    }

    private boolean isTechnicallyPlayable(Playable playable) {
        // A connected cast session is checked only when cast integration is on; the info provider
        // then decides playability with that flag.
        boolean castConnected = false;
        if (sessionDataManager.hasCastIntegration()) {
            CastSession session = CastContext.getSharedInstance(getContext()).getSessionManager().getCurrentCastSession();
            if (session != null && session.isConnected()) {
                castConnected = true;
            }
        }
        return mInfoProvider.isCompanionDeviceCapableOfPlaying(playable, castConnected);
    }

    private void setChannelLogo(TvChannel tvChannel, ImageView channelLogoImage, TextView channelCallSignTextView) {
        // cancel previous promise
        DetailsInfoUtils.unsubscribePromise(channelLogoImage, this);
        // The image request is sized to the logo view's layout width and height and uses the
        // channel's default image usage.
        ImageRequest.Builder imageRequestBuilderChannel = new ImageRequest.Builder(edgeManager, channelLogoImage.getLayoutParams().width,
                channelLogoImage.getLayoutParams().height)
                .setCommonInfo(tvChannel)
                .setImageUsage(tvChannel.getDefaultImageUsage());
        ImagePromise imagePromiseChannel = new ImagePromise(imageRequestBuilderChannel);
        DetailsInfoUtils.subscribePromise(getChannelLogoCallback(channelLogoImage, channelCallSignTextView), imagePromiseChannel, channelLogoImage);
    }

    private Promise.UICallback<ImagePromise.Result> getChannelLogoCallback(ImageView image, TextView channelCallSignTextView) {
        return new Promise.UICallback<ImagePromise.Result>(this) {
            @Override
            protected void onArrival(ImagePromise.Result result) {
                // A drawable is preferred over a bitmap; on error the logo is hidden and the call
                // sign text is shown in its place.
                if (result.drawable != null) {
                    image.setImageDrawable(result.drawable);
                } else {
                    image.setImageBitmap(result.bitmap);
                }
                image.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onError(Exception ex) {
                image.setVisibility(View.GONE);
                channelCallSignTextView.setVisibility(View.VISIBLE);
                ItvLog.d(TAG, ex.getMessage());
            }
        };
    }

    private void initIsPlayableView(View root, VideoDetails videoDetails, boolean isDeviceCapablePlaying) {
        TextView txt = root.findViewById(R.id.details_playable);
        String unplayableMsg = mInfoProvider.getUnplayableMessage(videoDetails);
        // The message is shown only when the provider returns one and the device is not marked as
        // able to play.
        if (unplayableMsg != null && !isDeviceCapablePlaying) {
            txt.setText(unplayableMsg);
            txt.setVisibility(View.VISIBLE);
        } else {
            txt.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the metadata area: status line, description, rating chips, duration, genres, cast and
     * directors. TV layout adjustments are applied for non-VOD assets, and restricted assets hide
     * the people and genre sections.
     */
    private void initAssetInfo(View root, VideoDetails videoDetails, Long currentTime, SharedMain sharedMain) {
        LinearLayout llAssetStatus = root.findViewById(R.id.details_asset_status_layout);
        TextView txtAssetStatus = root.findViewById(R.id.details_asset_status);
        String statusLabel = "";
        String statusText = "";
        if (videoDetails instanceof ItvVodAssetObject) {
            ItvVodAssetObject vodAssetObject = (ItvVodAssetObject) videoDetails;

            // Only paid VOD assets get the timing label and value; everything else leaves the
            // status line empty, which hides it.
            if (!vodAssetObject.isFree()) {
                statusLabel = mInfoProvider.getTimingString10(videoDetails);
                statusText = mInfoProvider.getTimingValue10(videoDetails, currentTime);
            }
        }
        setLabelAndText(txtAssetStatus, statusLabel, statusText, R.color.details_info_text_color_white);
        // The status container takes the same visibility as its text.
        llAssetStatus.setVisibility(txtAssetStatus.getVisibility());

        TextView txtDescriptionText = root.findViewById(R.id.details_details);

        //increase line spacing
        txtDescriptionText.setLineSpacing(0, (float) 1.2);
        String description = mInfoProvider.getDescription(videoDetails);
        // A description that is only whitespace hides the text view.
        if (!TextUtils.isEmpty(description.trim())) {
            txtDescriptionText.setText(description);
            txtDescriptionText.setVisibility(View.VISIBLE);
        } else {
            txtDescriptionText.setVisibility(View.GONE);
        }

        FlowLayout flowCategories = root.findViewById(R.id.details_asset_categories);

        TextView durationLabelText = root.findViewById(R.id.details_duration_label);

        TextView durationValueText = root.findViewById(R.id.details_duration_value);

        // Non-VOD assets get the start date, channel logo and call sign and a different constraint
        // layout.
        if (!(videoDetails instanceof ItvVodAssetObject)) {
            TextView txtStartDate = root.findViewById(R.id.details_asset_start_date);
            TextView channelCallSignTextView = root.findViewById(R.id.channel_callsign);
            ImageView channelLogoImage = root.findViewById(R.id.channel_logo);

            initTvAssetInfo(videoDetails, flowCategories, durationLabelText, durationValueText, txtStartDate, channelCallSignTextView, channelLogoImage);
        }

        createRatingViews(flowCategories, videoDetails);

        // Duration views are made visible only when the provider returns a duration text.
        String asset = mInfoProvider.getDuration(videoDetails);
        if (!TextUtils.isEmpty(asset)) {
            durationValueText.setText(asset);
            durationLabelText.setVisibility(View.VISIBLE);
            durationValueText.setVisibility(View.VISIBLE);
        }

        //asset genre info
        TextView txtGenreText = root.findViewById(R.id.details_genre);

        FlowLayout flowGenre = root.findViewById(R.id.details_genre_list);

        // Subclasses decide how many genres, cast members and directors are listed.
        List<String> genreInfoList = mInfoProvider.getGenresList(videoDetails, getGenreCount());

        if (!genreInfoList.isEmpty()) {
            createFlowView(flowGenre, genreInfoList, sharedMain, "genres");
            txtGenreText.setVisibility(View.VISIBLE);
            flowGenre.setVisibility(View.VISIBLE);
        }

        //asset cast
        TextView txtCastText = root.findViewById(R.id.details_cast);

        FlowLayout flowCast = root.findViewById(R.id.details_cast_list);

        List<ItvPersonObject> castList = mInfoProvider.getCastList(videoDetails, getCastCount());

        if (!castList.isEmpty()) {
            // Cast and directors are turned into their names, and both search with the type
            // "cast,crew".
            createFlowView(flowCast, getList(castList), sharedMain, "cast,crew");
            txtCastText.setVisibility(View.VISIBLE);
            flowCast.setVisibility(View.VISIBLE);
        }

        //asset directors
        TextView txtDirectorsText = root.findViewById(R.id.details_director);

        FlowLayout flowDirectorsList = root.findViewById(R.id.details_director_list);

        List<ItvPersonObject> directorsInfoList = mInfoProvider.getDirectorsList(videoDetails, getDirectorsCount());

        if (!directorsInfoList.isEmpty()) {
            createFlowView(flowDirectorsList, getList(directorsInfoList), sharedMain, "cast,crew");
            txtDirectorsText.setVisibility(View.VISIBLE);
            flowDirectorsList.setVisibility(View.VISIBLE);
        }

        View separatorView = root.findViewById(R.id.episode_section_separator);
        // Restricted assets hide genres, cast and directors and show the separator instead.
        if (videoDetails.isRestricted()) {
            txtGenreText.setVisibility(View.GONE);
            flowGenre.setVisibility(View.GONE);

            txtCastText.setVisibility(View.GONE);
            flowCast.setVisibility(View.GONE);

            txtDirectorsText.setVisibility(View.GONE);
            flowDirectorsList.setVisibility(View.GONE);

            separatorView.setVisibility(View.VISIBLE);
        } else {
            separatorView.setVisibility(View.GONE);
        }
    }

    private void setLabelAndText(TextView txtLabelText, String label, String statusText, int color) {
        int fontColor = ResourcesCompat.getColor(getResources(), color, null);
        // Builds "label   text" with three spaces and colours only the label: "Available" with "3
        // days" gives "Available   3 days" with the first 9 characters coloured. An empty label
        // adds no spaces, and an empty text hides the view.
        if (!TextUtils.isEmpty(statusText)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(label);
            addSpaces(builder);
            builder.append(statusText);
            builder.setSpan(new ForegroundColorSpan(fontColor), 0,
                    label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            txtLabelText.setText(builder);
            txtLabelText.setVisibility(View.VISIBLE);
        } else {
            txtLabelText.setVisibility(View.GONE);
        }
    }

    private void addSpaces(SpannableStringBuilder builder) {
        if (builder.length() > 0) {
            builder.append(" ").append(" ").append(" ");
        }
    }

    private void initTvAssetInfo(VideoDetails videoDetails, FlowLayout flowCategories, TextView durationLabelText,
                                 TextView durationValueText, TextView txtStartDate, TextView channelCallSignTextView, ImageView channelLogoImage) {
        // Re-anchors the categories row above the start date and both duration views below it,
        // clearing the constraints that the VOD layout uses.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) flowCategories.getLayoutParams();
        layoutParams.startToStart = R.id.asset_info_constraint;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.bottomToTop = R.id.details_asset_start_date;
        flowCategories.setLayoutParams(layoutParams);

        ConstraintLayout.LayoutParams layoutParamsDuration = (ConstraintLayout.LayoutParams) durationLabelText.getLayoutParams();
        layoutParamsDuration.topToBottom = R.id.details_asset_start_date;
        layoutParamsDuration.topToTop = ConstraintLayout.LayoutParams.UNSET;
        durationLabelText.setLayoutParams(layoutParamsDuration);

        ConstraintLayout.LayoutParams layoutParamsDurationValue = (ConstraintLayout.LayoutParams) durationValueText.getLayoutParams();
        layoutParamsDurationValue.topToBottom = R.id.details_asset_start_date;
        layoutParamsDurationValue.topToTop = ConstraintLayout.LayoutParams.UNSET;

        durationValueText.setLayoutParams(layoutParamsDurationValue);

        // Only timed units have a start time; the view is made visible when the provider returns
        // text.
        String startTime = videoDetails instanceof TimedUnit ? mInfoProvider.getProgramStartTime((TimedUnit) videoDetails, true) : "";
        if (!TextUtils.isEmpty(startTime)) {
            txtStartDate.setText(startTime);
            txtStartDate.setVisibility(View.VISIBLE);
        }

        if (videoDetails instanceof TvAsset) {
            TvChannel tvChannel = ((TvAsset) videoDetails).getChannel();
            if (tvChannel != null) {
                channelCallSignTextView.setText(tvChannel.getCallSign());
                setChannelLogo(tvChannel, channelLogoImage, channelCallSignTextView);
            }
        }
    }

    /**
     * Clears the row and adds HD, CC and rating chips in that order, each only when the asset has
     * it.
     */
    private void createRatingViews(FlowLayout flowLayout, VideoDetails videoDetails) {
        flowLayout.removeAllViews();

        Context context = flowLayout.getContext();
        Resources rs = context.getResources();
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT
        );
        int margin = (int) rs.getDimension(R.dimen.details_info_padding_left_right_elements);
        params.setMargins(0, //left
                (int) rs.getDimension(R.dimen.details_info_padding_top_normal), //top
                margin, //right
                0);

        if (videoDetails.isHD()) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.details_info_type_layout, flowLayout, false);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.BOTTOM);

            UIUtils.setUiTag(textView, getResources().getString(R.string.meta_lbl_hd), false);

            flowLayout.addView(textView);
        }

        if (videoDetails.isCC()) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.details_info_type_layout, flowLayout, false);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.BOTTOM);

            UIUtils.setUiTag(textView, getResources().getString(R.string.cc), false);


            flowLayout.addView(textView);
        }

        if (!TextUtils.isEmpty(videoDetails.getRating())) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.details_info_type_layout, flowLayout, false);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.BOTTOM);

            UIUtils.setUiTag(textView, videoDetails.getRating(), false);

            flowLayout.addView(textView);
        }
    }

    /**
     * Adds one clickable chip per entry; tapping a chip searches for its quoted text within the
     * given type. An empty or null list hides the layout.
     */
    private void createFlowView(FlowLayout flowLayout, List<String> list, SharedMain sharedMain, String type) {
        flowLayout.removeAllViews();
        Context context = flowLayout.getContext();
        Resources rs = context.getResources();
        if (list == null || list.isEmpty()) {
            flowLayout.setVisibility(View.GONE);
            return;
        }
        flowLayout.setVisibility(View.VISIBLE);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) rs.getDimension(R.dimen.details_info_padding_left_right_elements);
        params.setMargins(0, //left
                0, //top
                margin, //right
                (int) rs.getDimension(R.dimen.details_info_padding_top_normal));
        for (String elem : list) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.
                    details_info_content_layout, flowLayout, false);
            textView.setLayoutParams(params);
            textView.setText(elem);
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(v -> {
                sharedMain.presentSearch(QUOTE_SYMBOL + textView.getText().toString() + QUOTE_SYMBOL, type);
            });

            flowLayout.addView(textView);
        }
    }

    public abstract int getGenreCount();

    private List<String> getList(List<ItvPersonObject> list) {
        List<String> holder = new ArrayList<>();
        for (ItvPersonObject p : list) {
            holder.add(p.name);
        }
        return holder;
    }

    public abstract int getDirectorsCount();

    public abstract int getCastCount();

    protected abstract void initSeriesUI(VideoDetails videoDetails, View root, Long currentTime);

    /**
     * Lists other ways to watch: sources whose content id differs from the displayed asset and
     * which are not restricted. Three sources with one being the displayed asset leave two chips;
     * none left hides the row.
     */
    private void initSources(View root, Long currentTime) {
        ViewGroup sourcesContainer = root.findViewById(R.id.details_sources);
        List<ItvSourcedProgramObject> sourcesEligible = new ArrayList<>();
        //don't show current asset
        for (ItvSourcedProgramObject program : displayedAssetSourceList) {
            if (!program.getContentId().equals(displayedAsset.getContentId()) && !program.isRestricted()) {
                sourcesEligible.add(program);
            }
        }
        if (sourcesEligible.size() > 0) {
            sourcesContainer.setClipToPadding(false);
            AppCompatTextView titleTextView = sourcesContainer.findViewById(R.id.vod_expanded_single_gallery_title);
            titleTextView.setText(R.string.recommendations_lbl_other_ways_to_watch);
            SourceAdapter adapter = new SourceAdapter(root.getContext(), hopes, sourcesEligible, currentTime, mInfoProvider);
            RecyclerView recyclerView = sourcesContainer.findViewById(R.id.stripe_recycler_view);
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();

            int posterHeight = AppUtils.getPosterHeight(getContext(), 512, 2, 64);
            params.height = posterHeight;
            // The spacing decoration is added once, so redrawing the same view does not stack
            // extra spacing.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.stripe_items_spacing));
            }
            recyclerView.setLayoutParams(params);

            int leftRightPadding = getResources().getDimensionPixelSize(R.dimen.stripe_margin_left);
            ViewCompat.setPaddingRelative(recyclerView, leftRightPadding, recyclerView.getPaddingTop(),
                    leftRightPadding, recyclerView.getPaddingBottom());
            adapter.setOnItemClickListener(onSourceClickListener);

            recyclerView.setAdapter(adapter);
            sourcesContainer.setVisibility(View.VISIBLE);
        } else {
            sourcesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The tapped source view carries its object as its tag; the dialog is shown until the source
     * switch finishes.
     */
    private AdapterView.OnItemClickListener onSourceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            updateContentProgressDialog.show();
            switchSourcePromise((CommonInfo) view.getTag());
        }
    };

    /**
     * Tapping a similar title opens its own details page through showDetails.
     */
    private AdapterView.OnItemClickListener onSimilarClickListener = (parent, view, position, id) -> showDetails((CommonInfo) view.getTag());

    /**
     * Builds and binds the similar titles stripe for the displayed asset and season, then shows or
     * hides the container as each page arrives; an empty page or an error hides it.
     */
    private void loadSimilar(View root) {
        SimilarObject similarObject = getSimilarObject(displayedAsset, displayedSeason);

        ViewGroup similarContainer = root.findViewById(R.id.details_similar);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) similarContainer.getLayoutParams();
        int margin = (int) getResources().getDimension(R.dimen.details_info_padding_top_large);
        layoutParams.setMargins(0, //left
                0,
                0,
                margin);
        similarContainer.setLayoutParams(layoutParams);

        Context context = root.getContext();

        similarObject.setTitle(context.getString(R.string.meta_lbl_similar_titles_dip));
        Stripe stripe = new Stripe.Builder(similarObject, String.valueOf(R.id.details_similar))
                .progressBarVisibility(VodStorefrontManager.getProgressBarState(similarObject))
                .addStripeTitle(UIUtils.getCurrentLanguageCode(), similarObject.getTitle())
                .imageTagsMandatory(ImageTagsHelper.getMandatoryTagsSimilarTitles())
                .imageTagsOptional(ImageTagsHelper.getOptionalTagsSimilarTitles(displayedAsset))
                .build();
        stripe.style.setMetadataVisible();
        StripeItemAdapter adapter = new StripeItemAdapter(context, hopes, stripe, new ArrayList<>(), getManagers());
        adapter.setOnItemClickListener(onSimilarClickListener);
        RegularStripeViewHolder holder = new RegularStripeViewHolder(similarContainer, stripe.style.getStripeMask(), "", hopes,
                null, false);
        holder.bind(stripe, adapter, 0);
        similarObject.getPagingPromise().subscribeRecurring(new Promise.UICallback<List<CommonInfo>>(this) {
            @Override
            protected void onArrival(List<CommonInfo> result) {
                if (result.isEmpty()) {
                    hideSimilarView();
                } else {
                    showSimilarView();
                }
            }

            @Override
            protected void onError(Exception ex) {
                hideSimilarView();
            }

            private void hideSimilarView() {
                similarContainer.setVisibility(View.GONE);
            }

            private void showSimilarView() {
                similarContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Non-TV assets use their own type and content id. TV assets search as TV_SCHEDULE: without a
     * series id or season they use the schedule id of a recording under M11 or the program id
     * otherwise; with a series and season they use the season id, or under M11 the episode season
     * id of a season recording, and without M11 the season's type.
     */
    private SimilarObject getSimilarObject(CommonInfo asset, CommonInfo season) {
        ItvObjectType similarType = asset.getType();
        String assetContentId = asset.getContentId();
        if (asset instanceof TvAsset) {
            TvAsset tvAsset = (TvAsset) asset;
            similarType = ItvObjectType.TV_SCHEDULE;

            if (TextUtils.isEmpty(tvAsset.getSeriesId()) || season == null) {
                // M11 uses the schedule content id of a recording, M10 the program ID
                if (ItvEdgeManager.isM11()) {
                    if (asset instanceof RecAsset) {
                        assetContentId = ((SingleRecordingDetails) asset).getSchedule().getContentId();
                    }
                } else {
                    assetContentId = tvAsset.getProgramId();
                }
            } else {
                // eg series
                assetContentId = season.getContentId();
                if (ItvEdgeManager.isM11()) {
                    if (season instanceof RecAsset) {
                        assetContentId = ((SeasonRecordingDetails) season).getEpisodeSeasonId();
                    }
                } else {
                    similarType = season.getType();
                }
            }

        }

        return new SimilarObject(similarType, assetContentId, false);
    }

    /**
     * Creates the confirmed recording; on success the schedules are invalidated and the page
     * refreshed. A quota error shows the quota warning without refreshing, and any other error
     * invalidates, shows a toast and refreshes. The dialog is shown after subscribing.
     */
    @Override
    public void recordConfirmed(ChoiceDefinition msg, final boolean isSeries) {
        if (recordingsDataManager != null) {
            recordingsDataManager.recordConfirmedPromise(msg, recordingInfoBundleObject, isSeries).subscribe(new Promise.UICallback<String>(getActivity()) {
                @Override
                protected void onArrival(String aLong) {
                    if (recordingsDataManager != null) {
                        recordingsDataManager.invalidateSchedules();
                    }
                    updateContentProgressDialog.dismiss();
                    refresh();
                    DetailsInfoUtils.updateTrickplayRecordingButton(requireActivity());
                }

                @Override
                protected void onError(Exception ex) {
                    if (ex instanceof InsufficientQuotaException) {
                        updateContentProgressDialog.dismiss();
                        DetailsInfoUtils.presentWarningQuotaLimit(msg, getActivity(), SharedDetailsInfo.this);
                    } else {
                        if (recordingsDataManager != null) {
                            recordingsDataManager.invalidateSchedules();
                        }
                        updateContentProgressDialog.dismiss();
                        AppUtils.toastShortMessage(getActivity().findViewById(R.id.content), R.string.rec_msg_er_create_recording);
                        refresh();
                    }
                }
            });
            updateContentProgressDialog.show();
        }
    }

    /**
     * Deletes the recording and invalidates the recordings cache on both success and failure. When
     * the manager returns no promise, the delete error toast is shown and the page refreshed at
     * once.
     */
    @Override
    public void deleteRecordingConfirmed(boolean isSeries, final ChoiceDefinition msg) {
        if (recordingsDataManager != null) {
            Promise<String> deleteRecording = recordingsDataManager.deleteRecordingConfirmed(msg, recordingInfoBundleObject, isSeries);
            if (deleteRecording != null) {
                deleteRecording.subscribe(new Promise.UICallback<String>(getActivity()) {
                    @Override
                    protected void onArrival(String aLong) {
                        if (recordingsDataManager != null) {
                            recordingsDataManager.invalidateCache();
                        }
                        updateContentProgressDialog.dismiss();
                        refresh();
                        DetailsInfoUtils.updateTrickplayRecordingButton(requireActivity());
                    }

                    @Override
                    protected void onError(Exception ex) {
                        if (recordingsDataManager != null) {
                            recordingsDataManager.invalidateCache();
                        }
                        updateContentProgressDialog.dismiss();
                        AppUtils.toastShortMessage(getActivity().findViewById(R.id.content), R.string.error_recording_delete);
                        refresh();
                    }
                });
                updateContentProgressDialog.show();

            } else {
                updateContentProgressDialog.dismiss();
                AppUtils.toastShortMessage(getActivity().findViewById(R.id.content), R.string.error_recording_delete);
                refresh();
            }

        }
    }

    /**
     * Cancels a scheduled recording and invalidates schedules on both outcomes; when the manager
     * returns no promise nothing further happens.
     */
    @Override
    public void cancelRecordConfirmed(boolean isSeries, final ChoiceDefinition msg) {
        if (recordingsDataManager != null) {
            Promise<String> cancelRecording = recordingsDataManager.cancelRecordConfirmed(msg, recordingInfoBundleObject,
                    isSeries);
            if (cancelRecording != null) {
                cancelRecording.subscribe(new Promise.UICallback<String>(getActivity()) {
                    @Override
                    protected void onArrival(String aLong) {
                        if (recordingsDataManager != null) {
                            recordingsDataManager.invalidateSchedules();
                        }
                        updateContentProgressDialog.dismiss();
                        refresh();
                    }

                    @Override
                    protected void onError(Exception ex) {
                        if (recordingsDataManager != null) {
                            recordingsDataManager.invalidateSchedules();
                        }
                        updateContentProgressDialog.dismiss();
                        AppUtils.toastShortMessage(getActivity().findViewById(R.id.content), R.string.rec_msg_er_cancel_recording);
                        refresh();
                    }
                });
                updateContentProgressDialog.show();
            }

        }
    }

    /**
     * Toggles protection. On success the local recording and its parent season's list are updated
     * before the refresh, so the Protect label flips without waiting for a reload; on failure only
     * a toast is shown.
     */
    private void protectRecording() {
        final boolean isProtected = !((TvRecording) displayedAsset).isProtected();
        if (recordingsDataManager != null) {
            Promise<Void> promise = recordingsDataManager.promiseProtectRecording(isProtected, recordingInfoBundleObject.getRecordingAsset());
            promise.subscribe(new Promise.UICallback<Void>(this) {
                @Override
                protected void onArrival(Void done) {
                    if (recordingsDataManager != null) {
                        recordingsDataManager.invalidateRecordedAssets();
                    }
                    DetailsInfoUtils.updatedRecordingProtection(recordingInfoBundleObject, managers);
                    updateContentProgressDialog.dismiss();
                    ((TvRecording) displayedAsset).setProtected(isProtected);
                    SeasonRecording parentSeason = ((SingleRecording) displayedAsset).getParentSeason();
                    if (parentSeason != null) {
                        parentSeason.updateRecordingsList((SingleRecording) displayedAsset);
                    }
                    refresh();
                }

                @Override
                protected void onError(Exception ex) {
                    if (recordingsDataManager != null) {
                        recordingsDataManager.invalidateRecordedAssets();
                    }
                    updateContentProgressDialog.dismiss();
                    AppUtils.toastShortMessage(getActivity().findViewById(R.id.content), R.string.error_recording_protect);
                }
            });
            updateContentProgressDialog.show();
        }
    }

    /**
     * Removes protection first, marks the held recording asset as unprotected, refreshes, and then
     * opens the delete confirmation with the arguments passed in; on failure the confirmation is
     * not shown.
     */
    @Override
    public void unprotectRecording(final String confirmationMessage, final String secondaryMessage, final int confirmationTitle,
                                   final boolean isSeries, final ChoiceDefinition msg, final boolean isDelete, Context context) {
        if (recordingsDataManager != null) {
            Promise<Void> promise = recordingsDataManager.promiseProtectRecording(false, recordingInfoBundleObject.getRecordingAsset());
            promise.subscribe(new Promise.UICallback<Void>(this) {
                @Override
                protected void onArrival(Void done) {
                    if (recordingsDataManager != null) {
                        recordingsDataManager.invalidateRecordedAssets();
                    }
                    recordingInfoBundleObject.getRecordingAsset().isProtected = false;
                    DetailsInfoUtils.updatedRecordingProtection(recordingInfoBundleObject, managers);
                    updateContentProgressDialog.dismiss();
                    refresh();
                    showConfirmDeleteDialog(confirmationMessage, confirmationTitle, isSeries, msg, isDelete, context,
                            R.string.generic_btn_yes, R.string.generic_btn_no);
                }

                @Override
                protected void onError(Exception ex) {
                    if (recordingsDataManager != null) {
                        recordingsDataManager.invalidateRecordedAssets();
                    }
                    updateContentProgressDialog.dismiss();
                    AppUtils.toastShortMessage(getActivity().findViewById(R.id.content), R.string.error_recording_protect);
                }
            });
            updateContentProgressDialog.show();
        }
    }

    /**
     * Marks autoPlay so the next displayAsset starts playback, then loads the chosen item: VOD
     * assets through a details fetch, recordings through the recording path and anything else as a
     * TV episode switch. Anonymous users are sent to login instead.
     */
    @Override
    public void selectAndPlay(CommonInfo playable) {
        if (managers.sessionData.isAnonymousLogin()) {
            showAnonymousLogin();
        } else {
            autoPlay = true;
            updateContentProgressDialog.show();
            if (playable instanceof ItvVodAssetObject) {
                startPresentDetailsPromise(playable);
            } else if (playable instanceof SingleRecording) {
                switchRecordingPromise(playable);
            } else {
                switchEpisodePromise(playable);
            }
        }
    }

    /**
     * Runs once per selectAndPlay. Unpaid VOD assets stop here without playing. Paid or free VOD
     * assets resume from their position unless it lies inside the end credits: duration 5400,
     * credits 300 and position 5200 give 5200 > 5100, so playback starts at 0. A running TV asset
     * plays its live channel from 0.
     */
    protected void startAutoPlay() {
        int resumePosition = -1;
        CommonInfo channelOrPlayable = null;
        if (autoPlay) {
            autoPlay = false;
            channelOrPlayable = displayedAsset;
            if (channelOrPlayable instanceof ItvVodAssetObject) {
                Purchasable assetPurchasable = (Purchasable) channelOrPlayable;
                if (assetPurchasable.isFree() || assetPurchasable.isPurchased()) {
                    resumePosition = ((Playable) channelOrPlayable).getPosition();
                    final ItvVodAssetObject vodAsset = (ItvVodAssetObject) channelOrPlayable;

                    if (resumePosition > (vodAsset.getDuration() - vodAsset.getEndCreditsDuration())) {
                        resumePosition = 0;
                    }
                } else {
                    return;
                }
            }
            if (channelOrPlayable instanceof TvAsset) {
                TvAsset tvAsset = (TvAsset) channelOrPlayable;
                if (tvAsset.isCurrentlyRunning()) {
                    channelOrPlayable = tvAsset.getChannel();
                    resumePosition = 0;
                }

            }
            if (channelOrPlayable != null && isTechnicallyPlayable((Playable) channelOrPlayable)) {
                startPlayBack(channelOrPlayable, resumePosition);
            }
        }
    }


    /**
     * A detached fragment cannot start playback, so the error is only printed.
     */
    private void startPlayBack(CommonInfo channelOrPlayable, int resumePosition) {
        try {
            getMainActivity().startPlaybackOf(channelOrPlayable, false, resumePosition);
        } catch (FragmentDetachedException ex) {
            ex.printStackTrace();
        }
    }

    private void addToOrRemoveOutOfWatchList(VideoDetails displayedAsset, WATCH_LIST_BTN_STATE state) {
        if (state == WATCH_LIST_BTN_STATE.ADD) {
            processAddToWatchList(displayedAsset);
        } else {
            processRemoveFromWatchList(displayedAsset);
        }
    }

    /**
     * Swaps the current watch-list button for its opposite at the same place: REMOVE puts the add
     * button where the remove button was, and ADD puts the remove button where the add button was.
     */
    public void updateAddRemoveBtnState(WATCH_LIST_BTN_STATE state) {
        if (state == WATCH_LIST_BTN_STATE.REMOVE) {
            updateWatchListButtonView((LinearLayout) buttonBar.findViewById(R.id.details_watch_list_remove_btn), getWatchListButton());
        } else {
            updateWatchListButtonView((LinearLayout) buttonBar.findViewById(R.id.details_watch_list_btn), getWatchListRemoveButton());
        }
    }

    private void updateWatchListButtonView(LinearLayout watchListBtnToRemove, LinearLayout watchListButtonToAdd) {
        if (watchListBtnToRemove != null && watchListButtonToAdd != null) {
            // The old index is kept so the new button appears in the same slot: a button at index
            // 2 is replaced by one at index 2.
            int watchListBtnIndex = buttonBar.indexOfChild(watchListBtnToRemove);
            buttonBar.removeView(watchListBtnToRemove);
            buttonBar.addView(watchListButtonToAdd, watchListBtnIndex);
        }
    }

    /**
     * Adds the VOD asset to the favorites by its analytics id; a true result turns the button into
     * the remove button.
     */
    private void processAddToWatchList(CommonInfo channelOrPlayable) {
        ItvVodAssetObject vodAssetObject = (ItvVodAssetObject) channelOrPlayable;
        Promise<Boolean> promiseAddFavorite = ItvSession.getInstance().getEdgeManager().promiseAddFavorite(vodAssetObject.getAnalyticsObjectId());
        hope(promiseAddFavorite).subscribe(new Promise.UICallback<Boolean>(getActivity()) {
            @Override
            protected void onArrival(Boolean aBoolean) {
                updateContentProgressDialog.dismiss();
                if (aBoolean) {
                    updateAddRemoveBtnState(WATCH_LIST_BTN_STATE.ADD);
                }
            }

            @Override
            protected void onError(Exception ex) {
                ItvLog.d(TAG, "Couldn't add favorite, error: " + ex.getMessage());
                updateContentProgressDialog.dismiss();
                AppUtils.toastLongMessage(getActivity().findViewById(R.id.content), R.string.watchlist_msg_er_add_failed);
            }
        });

        updateContentProgressDialog.show();
    }

    /**
     * Removes the VOD asset from the favorites; the dialog dismissal and button swap run after an
     * 800 ms delay.
     */
    private void processRemoveFromWatchList(CommonInfo channelOrPlayable) {
        ItvVodAssetObject vodAssetObject = (ItvVodAssetObject) channelOrPlayable;
        Promise<Boolean> promiseRemoveFavorite = ItvSession.getInstance().getEdgeManager().promiseRemoveFavorite(vodAssetObject.getAnalyticsObjectId());
        hope(promiseRemoveFavorite).subscribe(new Promise.UICallback<Boolean>(getActivity()) {
            @Override
            protected void onArrival(Boolean aBoolean) {
                new Handler().postDelayed(() -> {
                    updateContentProgressDialog.dismiss();
                    if (aBoolean) {
                        updateAddRemoveBtnState(WATCH_LIST_BTN_STATE.REMOVE);
                    }
                }, 800);
            }

            @Override
            protected void onError(Exception ex) {
                ItvLog.d(TAG, "Couldn't remove favorite, error: " + ex.getMessage());
                updateContentProgressDialog.dismiss();
                AppUtils.toastLongMessage(getActivity().findViewById(R.id.content), R.string.watchlist_msg_er_remove_failed);

            }
        });
        updateContentProgressDialog.show();
    }

    private void showInfoDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.vod_msg_purchase_not_allowed_title)
                .setMessage(R.string.generic_msg_purchase_disabled_amob)
                .setPositiveButton(R.string.generic_btn_ok, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Records whether the poster is hidden so the recording options screen opened later gets the
     * same state.
     */
    public void showDetailsInfoPoster(boolean visible) {
        View fragmentView = getView();
        if (fragmentView == null)
            return;

        View poster = fragmentView.findViewById(R.id.details_image);
        if (poster != null) {
            if (visible) {
                hiddenPoster = false;
                poster.setVisibility(View.VISIBLE);
            } else {
                hiddenPoster = true;
                poster.setVisibility(View.GONE);
            }
        }
    }

    private void showAnonymousLogin() {
        try {
            getMainActivity().showWelcomePageOrAnonymousLogin();
        } catch (FragmentDetachedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View getTitleView(ViewGroup container) {
        return null;
    }

    @Override
    public boolean useDynamicAppbar() {
        return true;
    }

    @Override
    public boolean canOverlayAppbar() {
        return true;
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    enum WATCH_LIST_BTN_STATE {
        ADD, REMOVE
    }
}
