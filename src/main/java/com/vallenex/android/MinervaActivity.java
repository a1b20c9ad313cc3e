/*
 * Base activity that turns a multiscreen playback request (an MseBundle) into a started player, a
 * launched app or a typed failure callback. onCreate copies the session's data managers into
 * fields. startPromisePlayback cancels any pending request and runs promisePlayback, which chains
 * three stages: promisePlaybackObject resolves the content object and the object used for parental
 * control, a parental-permission gate follows, and a last stage runs platform, lineup and purchase
 * checks and acquires a resource from PRM or from a download. The UI-thread callback then
 * dispatches the result or error to the abstract hooks that subclasses implement, and it schedules
 * parental rechecks. The lockedPlayback field holds the single request in flight, and background
 * steps reach the activity only through WeakReferences.
 */
package com.vallenex.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.vallenex.android.analytics.AnalyticsDataManager;
import com.vallenex.android.analytics.AnalyticsEventListener;
import com.vallenex.android.analytics.SimpleAnalyticsEventListener;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.UsersDataManager;
import com.vallenex.android.backoffice.configurables.ConfigurationManager;
import com.vallenex.android.backoffice.recommendations.MXRecommendationManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.VodCategoriesManager;
import com.vallenex.android.backoffice.vod.VodDataManager;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.constants.PlayStatus;
import com.vallenex.android.constants.PlayerType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.ParentalyRestricted;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableCopy;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.PlayableUnit;
import com.vallenex.android.interfaces.Singleton;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.multiscreen.CompanionScreenType;
import com.vallenex.android.multiscreen.ItvScreenDevice;
import com.vallenex.android.multiscreen.MseBundle;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.offline.DownloadManager;
import com.vallenex.android.offline.OfflineAssetObject;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.throwables.EmergencyReleaseException;
import com.vallenex.android.throwables.NeedsPurchaseException;
import com.vallenex.android.throwables.ParentallyRestrictedException;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.SharedUtils;
import com.vallenex.android.utils.async.Promise;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses must let onCreate run before using the manager fields, because resolveDataManagers
 * fills them there. Playback outcomes reach subclasses only through the abstract hooks declared at
 * the end.
 */
public abstract class MinervaActivity extends AppCompatActivity implements DataUpdateListener, SessionExpireListener {

    private final static String TAG = "MinervaActivity";

    //data managers
    protected ItvSession itvSession;
    /**
     * These manager fields hold the references that resolveDataManagers reads from the ItvSession
     * singleton during onCreate. They stay null before that.
     */
    protected ItvEdgeManager edgeManager;

    protected SessionDataManager sessionDataManager;
    protected PRMManager prmManager;
    protected ParentalControlManager parentalControlManager;
    protected SearchDataManager searchDataManager;
    protected EpgDataManager epgDataManager;
    protected AnalyticsDataManager analyticsDataManager;
    protected UsersDataManager usersDataManager;
    protected RecordingsDataManager_v3 recordingsDataManager;
    protected DownloadManager downloadManager;
    protected VodCategoriesManager vodCategoriesManager;
    protected MXRecommendationManager mxRecommendationManager;
    protected ConfigurationManager configurationManager;
    protected VodStorefrontManager vodStorefrontManager;

    /**
     * Starts as a SimpleAnalyticsEventListener, so getAnalyticsListener has a value before any
     * subclass calls setAnalyticsEventListener.
     */
    private AnalyticsEventListener analyticsListener = new SimpleAnalyticsEventListener();
    /**
     * Set in onCreate from the app-wide player type. promisePlayback uses it only when not
     * connected; otherwise it uses GooglePlayer.
     */
    protected PlayerType mPlayerType;

    /**
     * Written from outside through setResumingFromInAppActivity and only read back through
     * isResumingFromInAppActivity.
     */
    private boolean resumingFromInApp; //An in-app activity has been resumed

    //currently displayed playback details
    private CommonInfo displayedDetails;
    protected ManagerHolder managers;
    /**
     * Holds the one playback request in flight. startPromisePlayback cancels the previous request
     * before replacing it, and both the arrival and error callbacks reset this to null.
     */
    private Promise<PlaybackTaskParams> lockedPlayback;
    /**
     * Compared by reference with a request's commandSource. Only requests that came from this
     * screen may open a PIN prompt locally.
     */
    protected ItvScreenDevice THIS_SCREEN;

    /**
     * Immutable bundle passed between the promise stages. The resource stays null until the
     * acquisition stage builds a new bundle. The timeout stays -1 and isParentalLock stays false
     * unless a plain TV channel is played while casting.
     */
    public static class PlaybackTaskParams {
        private final boolean isParentalLock;
        private final long castParentalSessionTimeoutMillis;
        private final Playable playback;
        private final PlayableResource resource;
        private final ParentalyRestricted parental;

        public PlaybackTaskParams(boolean isParentalLock, long castParentalSessionTimeoutMillis, Playable playback, PlayableResource resource, ParentalyRestricted parental) {
            this.isParentalLock = isParentalLock;
            this.castParentalSessionTimeoutMillis = castParentalSessionTimeoutMillis;
            this.playback = playback;
            this.resource = resource;
            this.parental = parental;
        }

        public ParentalyRestricted getParental() {
            return parental;
        }

        public Playable getPlayback() {
            return playback;
        }

        public boolean isParentalLock() {
            return isParentalLock;
        }

        public long getCastParentalSessionTimeoutMillis() {
            return castParentalSessionTimeoutMillis;
        }

        public PlayableResource getResource() {
            return resource;
        }
    }

    /**
     * Delegates to the ItvFusionApp singleton registry; its boolean result comes straight from
     * ItvFusionApp.release.
     */
    public static <T extends Singleton> boolean release(Class<T> clazz) {
        return ItvFusionApp.release(clazz);
    }

    /**
     * query if a single instance exists
     * @param clazz
     * @param <T>
     * @return true if the instance was already created.
     */
    protected static <T extends Singleton> boolean isInstantiated(Class<T> clazz) {
        return ItvFusionApp.isInstantiated(clazz);
    }

    /**
     * retrieve a single instance of a class that implements the Singleton interface
     * @param clazz
     * @param <T>
     * @return the instance.
     * @throws InstantiationException if the instance can't be created.
     */
    protected <T extends Singleton> T getInstance(Class<T> clazz) throws InstantiationException {
        // Delegates to ItvFusionApp, which owns the single instances. An InstantiationException
        // from there passes through unchanged.
        return ItvFusionApp.getInstance(clazz);
    }

    /**
     * The managers are resolved right after super.onCreate, and before the player type is read, so
     * subclasses can rely on both once this returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resolveDataManagers();
        mPlayerType = ItvFusionApp.getInstance().getPlayerType();
    }

    /**
     * Reads each manager once from the session singleton. The fields keep these references until
     * this method runs again, and subclasses may override it to resolve more.
     */
    protected void resolveDataManagers() {
        final ItvSession session = ItvSession.getInstance();
        this.itvSession = session;
        this.edgeManager = session.getEdgeManager();
        this.sessionDataManager = session.getSessionData();
        this.parentalControlManager = session.getParental();
        this.searchDataManager = session.getSearchManager();
        this.analyticsDataManager = session.getAnalytics();
        this.usersDataManager = session.getUsers();
        this.prmManager = session.getPRM();
        this.epgDataManager = session.getEpg();
        this.vodCategoriesManager = session.getVodCategoriesManager();
        this.vodStorefrontManager = session.getVodStorefrontManager();
        this.recordingsDataManager = session.getRecordings_v3();
        this.mxRecommendationManager = session.getMxRecommendations();
        this.configurationManager = session.getConfigurationsManager();
    }

    /**
     * Throws EmergencyReleaseException when the session has no session data, or when its home
     * promise has not reached FINISHED. Callers can use this to leave a screen whose session is
     * not ready.
     */
    protected void validate() throws EmergencyReleaseException {
        if (ItvSession.getInstance().getSessionData() == null) {
            throw new EmergencyReleaseException();
        }
        // Uses the itvSession field, so resolveDataManagers must already have run, unlike the
        // check above, which reads the singleton directly.
        if (itvSession.home().getStatus() != Promise.Status.FINISHED) {
            throw new EmergencyReleaseException();
        }
    }

    public final void setResumingFromInAppActivity(boolean resumingFromInAppActivity){
        this.resumingFromInApp = resumingFromInAppActivity;
    }

    protected final boolean isResumingFromInAppActivity() {
        return resumingFromInApp;
    }

    public final AnalyticsEventListener getAnalyticsListener() {
        return analyticsListener;
    }

    protected final void setAnalyticsEventListener(AnalyticsEventListener listener)
    {
        analyticsListener = listener;
    }

    /**
     * Both branches set the transcoder flag to false. A non-null device list also logs and calls
     * onDataManagerUpdate with the EPG manager and null arguments, so an implementation of
     * onDataManagerUpdate must accept nulls there.
     */
    public final void onMultiscreenUpdate(ItvScreenDevice[] devices) {
        if (devices != null) {
            ItvLog.d(TAG, "MSE devices list updated");
            ItvCommonObject.setTranscoderAvailable(false);

            if (epgDataManager!=null) {
                onDataManagerUpdate(epgDataManager, null, null);
            }
        } else {
            ItvCommonObject.setTranscoderAvailable(false);
        }
    }

    @Override
    protected void onResume() {
        // Runs after super.onResume. Passing null takes the branch that only resets the transcoder
        // flag, with no data update.
        super.onResume();

        // reset the transcoding availability
        onMultiscreenUpdate(null);
    }



    /**
     * Sends the status code back to the device that issued the command, tagged with the request's
     * commandId. A missing device or a failure to create StbManager is only logged, so callers
     * never see an error.
     */
    protected void sendStatusUpdate(MseBundle mPlaybackRequest, PlayStatus status) {
        try {
            StbManager.getInstance().sendStatusUpdate(mPlaybackRequest.commandSource, status.getValue(), mPlaybackRequest.commandId);
        } catch (StbManager.DeviceNotFoundException e) {
            ItvLog.d(TAG, e.getDevice() + " not found");
        } catch (InstantiationException e) {
            ItvLog.d(TAG, "" + e.toString());
        }
    }


    /**
     * loads a properly typed and ready for playback content object.
     *
     * @param mPlaybackRequest the playback request, describing the intended content
     * @param isCastConnected determine requested player type
     * @return a Promise that either completes successfully and returns a PlaybackTaskParams bundle, or errors with a specific exception.
     */
    private Promise<PlaybackTaskParams> promisePlaybackObject(final MseBundle mPlaybackRequest, final boolean isCastConnected) {
        //use WeakReference to "this" instance, so activity will not leak
        final WeakReference<MinervaActivity> mActivity = new WeakReference<>(this);
        // The promise is labelled with the requested playback for logging. The callable returns a
        // further promise, and the outcome of that promise becomes the result.
        return ItvSession.getInstance().makePromise("promisePlaybackObject "+mPlaybackRequest.playback, new Callable<Promise<PlaybackTaskParams>>() {
            @Override
            public Promise<PlaybackTaskParams> call() throws Exception {
                final Playable playback;
                ParentalyRestricted parental = null;
                final MinervaActivity act = mActivity.get();
                if (act == null) throw new RuntimeException("Activity died!"); //don't leak this

                //step 1: retrieve the TV channel playback or recording blocking object
                final EpgDataManager epgDM = act.epgDataManager;
                final ParentalControlManager pct = act.parentalControlManager;
                final RecordingsDataManager_v3 recM = act.recordingsDataManager;
                final CommonInfo pbo = mPlaybackRequest.playback;

                final boolean isShl = (pbo instanceof ItvSmartHighlightObject); //to be referenced later inside the inner function

                //if not forced and the requested playback is already playable, use that, but only if it is not an ItvPlayableObject
                if (!mPlaybackRequest.forceGet && pbo instanceof Playable && !(pbo instanceof ItvPlayableObject))
                    playback = ((Playable) pbo);
                //special case - recording blocking objects
                else if (pbo.getExternalSourceType() == ExternalSourceType.LOCAL_RECORDING || pbo.getExternalSourceType() == ExternalSourceType.NETWORK_RECORDING) {
                    // The blocking object is used only if it is Playable. Otherwise playback stays
                    // null and the MissingPlayback check below fails the promise.
                    final CommonInfo obj = recM.getBlocking(pbo);
                    playback = obj instanceof Playable ? (Playable) obj : null;
                }
                //special case - transcoded TV channels
                else if (pbo.getExternalSourceType() == ExternalSourceType.TRANSCODED_CONTENT) {
                    // Transcoded content is assumed to be Playable; any other object makes this
                    // cast throw ClassCastException.
                    final Playable channel = (Playable) pbo; //first step - get the actual channel
                    final TvChannel tvChannel = epgDM.getChannelByUri(channel.getUri());

                    // Builds an unencrypted playable object around the channel found by URI. Its
                    // URL comes from the request's default resource, or is an empty string when
                    // there is none.
                    final ItvPlayableObject playableObject = new ItvPlayableObject(tvChannel);
                    playableObject.setEncryption(false);
                    playableObject.setEncryptionType("None");
                    playableObject.setPlaybackUrl((channel.getDefaultPlayableResource() != null ? channel.getDefaultPlayableResource().getPlaybackUrl() : ""));
                    playableObject.setExternalSourceType(ExternalSourceType.TRANSCODED_CONTENT);

                    playback = playableObject;
                    // Setting the parental object here means the position step below is skipped
                    // for transcoded channels.
                    parental = epgDM.getCurrentProgram(tvChannel);
                }
                //smart highlights play their channel, the highlight itself stays the parental object
                else if (isShl) {
                    playback = ((ItvSmartHighlightObject)pbo).getChannel();
                    parental = pbo;
                }

                //other cases: load the playback by its uri
                else {
                    ItvLog.d(TAG, "Getting object at " + pbo.getUri());
                    // Generic fetch through the edge manager. The result is cast to Playable, so a
                    // non-playable object fails with ClassCastException, while a null result
                    // reaches the MissingPlayback check.
                    playback = (Playable) AbsDataManager.get(pbo.getUri(), act.edgeManager);
                }

                //without a playback the content can't be loaded
                if (playback == null) throw new MissingPlayback("Can't get playback for: "+pbo);

                //as a next step we check where to seek (if anywhere) when playback starts.
                if (parental == null) {
                    // A start position is applied only when no parental object was chosen above,
                    // which excludes transcoded channels and smart highlights. A negative position
                    // means no seek; for example, -1 leaves the playback's own position, and 120
                    // seeks to 120.
                    final int playbackStartingPosition = mPlaybackRequest.position;
                    if (playbackStartingPosition >= 0) {
                        ItvLog.d(TAG, "setting playable position to " + playbackStartingPosition);
                        playback.setPosition(playbackStartingPosition);
                    }

                    //if playback is a channel, we also need current program
                    if (playback instanceof TvChannel) parental = epgDM.getCurrentProgram((TvChannel) playback);
                }

                //no parental object found yet, so fall back to the playback itself
                if (parental == null) parental = playback;

                //when we arrive here, we should have a playback and a parental object. both can be used for parental control resolution.
                final CommonInfo pr = (CommonInfo) parental;
                // The gate defaults to a parental error. It becomes a success when permission is
                // allowed, or becomes the PIN flow when the request came from this screen and is
                // not a recheck. Rechecks and remote requests on restricted content therefore fail
                // with ParentallyRestrictedException.
                Promise<Void> ppms = Promise.forError(new ParentallyRestrictedException(pr, "Parental is locked"));
                //the use of final below is necessary, as we can't assign inside an anonymous inner class
                final ParentalyRestricted tmpPR = parental;
                final Playable finalPlayback = playback;

                if (act.parentalControlManager.getPermissions(parental).isAllowed()) ppms = Promise.forValue(null);
                else if (!mPlaybackRequest.isParentalRecheck() && mPlaybackRequest.commandSource == act.THIS_SCREEN) ppms = promiseUnlockParental(pr);

                // This continuation runs on the session bus's network executor once the gate
                // succeeds.
                return ppms.then(ItvSession.getInstance().getBus().network, new Functions.F1<PlaybackTaskParams, Void>() {
                    @Override
                    public PlaybackTaskParams apply(Void aVoid) {
                        long castParentalSessionTimeoutMillis = -1L;
                        boolean isParentalLock = false;
                        // The cast timeout is computed only for a plain TV channel, not a smart
                        // highlight, while casting. For example, if the configured resource value
                        // is 4 hours, expiryTime is 14,400,000 ms. With parental control unlocked,
                        // the timeout becomes now plus 14,400,000 and isParentalLock stays false.
                        if(finalPlayback instanceof TvChannel && !isShl && isCastConnected) {
                            // The initial pair only holds the defaults. Both branches below
                            // replace it before its fields are read.
                            Pair<Long, Boolean> castParentalSessionTimeout = new Pair<>(castParentalSessionTimeoutMillis, isParentalLock);
                            long expiryTime = TimeUnit.HOURS.toMillis(act.getResources().getInteger(R.integer.cast_session_timeout_when_restricted_hours));
                            if (act.epgDataManager != null &&
                                    pct.isLocked()) {
                                try {
                                    castParentalSessionTimeout = act.epgDataManager.getParentalRestrictedUntil(expiryTime, (TvChannel) finalPlayback);
                                } catch (Exception e) {
                                    // Wraps the checked exception so that it fails the promise
                                    // chain instead of escaping the function.
                                    throw new Promise.RuntimeExecutionException(e);
                                }
                            } else {
                                castParentalSessionTimeout = new Pair<>(new Date().getTime() + expiryTime, isParentalLock);
                            }
                            castParentalSessionTimeoutMillis = castParentalSessionTimeout.first;
                            isParentalLock = castParentalSessionTimeout.second;
                        }
                        // The resource is left null here; the acquisition stage in promisePlayback
                        // builds a new bundle with it.
                        return new PlaybackTaskParams(isParentalLock, castParentalSessionTimeoutMillis,
                                finalPlayback, null, tmpPR);
                    }
                });
            }
        });
    }

    /**
     * Runs object resolution, then a second parental gate on the resolved parental object, then
     * the platform, lineup, purchase and resource checks with acquisition. Each stage goes through
     * mActivity and fails with a RuntimeException if the activity has been collected.
     */
    protected Promise<PlaybackTaskParams> promisePlayback(final MseBundle mPlaybackRequest, final boolean isConnected) {
        //use WeakReference to "this" instance, so activity will not leak
        final WeakReference<MinervaActivity> mActivity = new WeakReference<>(this);
        // When connected, GooglePlayer is requested from PRM instead of the activity's own player
        // type.
        final PlayerType playerType = isConnected ? PlayerType.GooglePlayer : mPlayerType;
        final Promise<PlaybackTaskParams> assetCall = promisePlaybackObject(mPlaybackRequest, isConnected)
            .alsoPromise(new Functions.F1<Promise<PlaybackTaskParams>, PlaybackTaskParams>() {
                @Override
                public Promise<PlaybackTaskParams> apply(final PlaybackTaskParams taskParams) {

                    final MinervaActivity act = mActivity.get();
                    if (act == null)
                        return Promise.forError(new RuntimeException("Activity died!"));

                    // Same gate rules as in promisePlaybackObject, applied to the parental object
                    // that stage settled on. On success the bundle passes through unchanged.
                    Promise<Void> ppms = Promise.forError(new ParentallyRestrictedException((CommonInfo)taskParams.getParental(), "Parental is locked"));
                    if(act.parentalControlManager.getPermissions(taskParams.getParental()).isAllowed()) ppms = Promise.forValue(null);
                    else if (!mPlaybackRequest.isParentalRecheck() && mPlaybackRequest.commandSource == act.THIS_SCREEN)
                        ppms = promiseUnlockParental((CommonInfo)taskParams.getParental());

                    return ppms.then(new Functions.F1<PlaybackTaskParams, Void>() {
                        @Override
                        public PlaybackTaskParams apply(final Void aVoid) {
                            return taskParams;
                        }
                    });
                }
            })
            .alsoPromise(new Functions.F1<Promise<PlaybackTaskParams>, PlaybackTaskParams>() {
                @Override
                public Promise<PlaybackTaskParams> apply(final PlaybackTaskParams taskParams) {

                    final MinervaActivity act = mActivity.get();
                    if (act == null)
                        return Promise.forError(new RuntimeException("Activity died!"));

                    final Playable playback = taskParams.getPlayback();
                    // A TV channel that this activity's EPG manager cannot find by channel id is
                    // denied. When no EPG manager is set, this check is skipped.
                    if(playback.getType() == ItvObjectType.TV_CHANNEL && epgDataManager != null && epgDataManager.getChannelWithId(((TvChannel) playback).getChannelId()) == null) {
                        return Promise.forError(new PlayableUnit.PlaybackDeniedException());
                    }

                    if (act.isPlaybackDenied(playback)) {
                        return Promise.forError(new PlayableUnit.PlaybackDeniedException());
                    }
                    // a PPV channel or event that is neither bought nor free to watch is offered for purchase first
                    if ((playback instanceof TvChannel || playback instanceof TvProgram) && VodDataManager.needPurchase(playback)) {
                        return Promise.forError(new NeedsPurchaseException());
                    }
                    // No playable resource yields a ResourceException with code 1004. The error
                    // handler's switch has no case for 1004, so it reaches
                    // playbackTechnicallyUnavailable with 1004.
                    final PlayableResource playable = PlaybackUtils.getPlaybackResource(playback);
                    if (playable == null) {
                        ItvLog.d(TAG, "content is not playable");
                        return Promise.forError(new PRMManager.ResourceException(null, 1004));
                    }

                    final Promise<PlayableResource> acquire;
                    final OfflineAssetObject offline = (playback instanceof OfflineAssetObject ? (OfflineAssetObject) playback : null);
                    // asset is in downloaded state - we don't send a request to PRM BE
                    if(offline != null) {
                        ItvLog.d(TAG, "promisePlayback(), playback is 'OfflineAssetObject' - skip PRM call");
                        acquire = Promise.forValue(offline.getDownloadPlayableResource());
                    }
                    else {
                        // Online content gets its resource from PRM, using the player type chosen
                        // above.
                        acquire = act.prmManager.requestPlayback(playback, playerType);
                    }
                    // The tags name each promise in logs and diagnostics.
                    acquire.setTag("requestPlayback");

                    ItvLog.d(TAG, "PRM promise is: " + acquire);

                    final Promise<PlaybackTaskParams> passToStart = acquire.then(new Functions.F1<PlaybackTaskParams, PlayableResource>() {
                        @Override
                        public PlaybackTaskParams apply(PlayableResource acquired) {
                            // For a smart highlight, the played resource is rebuilt. When
                            // SharedUtils selects PRM, the PRM source is kept but gets the
                            // highlight's URL and zero padding. Otherwise the highlight's own
                            // default resource replaces the PRM result. The cast below assumes PRM
                            // returned a PRMContentSource.
                            if(taskParams.getParental() instanceof ItvSmartHighlightObject){
                                if(SharedUtils.usePRMForSHL(((ItvSmartHighlightObject)taskParams.getParental()).getDefaultPlayableResource().isEncrypted(), managers.prmManager, playerType)){
                                    PRMManager.PRMContentSource accquiredItvPlayable = (PRMManager.PRMContentSource)acquired;
                                    accquiredItvPlayable.setMPlaybackUrl(((ItvSmartHighlightObject)taskParams.getParental()).getDefaultPlayableResource().getPlaybackUrl());
                                    accquiredItvPlayable.setPadin(0);
                                    accquiredItvPlayable.setPadout(0);
                                    acquired = accquiredItvPlayable;
                                }
                                else{
                                    acquired = ((ItvSmartHighlightObject)taskParams.getParental()).getDefaultPlayableResource();
                                }
                            }
                            // check for padding
                            taskParams.getPlayback().setPosition(
                                    PadinPadoutHelper.getPlaybackStartPosition(taskParams.getPlayback(), acquired, taskParams.getPlayback().getPosition()));
                            // The start position is recomputed by the padding helper from the
                            // acquired resource before the final bundle is built, so the player
                            // receives the padded position.
                            return new PlaybackTaskParams(taskParams.isParentalLock, taskParams.castParentalSessionTimeoutMillis,
                                    taskParams.getPlayback(), acquired, taskParams.getParental());
                        }
                    });
                    passToStart.setTag("plast");
                    return passToStart;
                }
            });
        // The returned promise is the end of the whole chain, so cancelling it is how
        // cancelPromisePlayback stops the request.
        assetCall.setTag("promisePlayback");
        return assetCall;
    }


    /** Looks for platform restriction */
    protected boolean isPlaybackDenied(Playable playback) {
        // When there is no device, nothing is denied. Otherwise the device's screen type is mapped
        // to a denied-platform value and checked against the playback.
        final ItvScreenDevice device = getThisDevice();
        return device != null && playback.isPlaybackDenied(PlayableUnit.DeniedPlatform.getByScreenType(device.getType()));
    }

    /**
     * start promising playback. at some point call play() if all goes well
     * @param mPlaybackRequest
     */
    protected Promise<PlaybackTaskParams> startPromisePlayback(final MseBundle mPlaybackRequest, final boolean isConnected) {
        // Cancelling first keeps at most one request subscribed, so a late result from an older
        // request cannot start playback.
        cancelPromisePlayback();

        lockedPlayback = promisePlayback(mPlaybackRequest, isConnected);
        // The callback is bound to this activity, which lets cancelPromisePlayback unsubscribe it
        // by passing this.
        lockedPlayback.subscribe(new Promise.UICallback<PlaybackTaskParams>(this) {
            @Override
            protected void onArrival(PlaybackTaskParams taskParams) {
                lockedPlayback = null;
                final Playable playback = taskParams.getPlayback();
                final ParentalyRestricted parental = taskParams.getParental();
                long castParentalSessionTimeoutMillis = taskParams.getCastParentalSessionTimeoutMillis();
                boolean isParentalLock = taskParams.isParentalLock();
                final PlayableResource resource = taskParams.getResource();

                // Permission is read again on arrival; the recheck scheduling below uses its
                // expire time.
                final ParentalControlManager.Response perm = parentalControlManager.getPermissions(parental);
                // asset without playback url that can't be launched as an application - not purchased
                if (playback.getType() == ItvObjectType.ASSET && resource != null && !resource.hasPlaybackUrl() && resource.getPlayableProtocol() != PlayableResource.Protocol.APP && !(((ItvVodAssetObject)playback).hasThirdPartyAppMatch())) {
                    // Reached only for an ASSET that has a resource, where that resource has no
                    // URL, is not an APP protocol and has no third-party app match. A null
                    // resource skips this branch. The cast assumes every ASSET playback is an
                    // ItvVodAssetObject.
                    ItvLog.i(TAG, "can't start playback - no url. Not purchased.");
                    playbackNotPurchased(mPlaybackRequest);
                }
                // not a recheck - launch the application or start the player
                else if (!mPlaybackRequest.isParentalRecheck()) {
                    // An ASSET with a URL is launched as an application when its protocol is APP
                    // or it matches a third-party app. Everything else goes to the player.
                    if(resource != null && playback.getType() == ItvObjectType.ASSET && (resource.getPlayableProtocol() == PlayableResource.Protocol.APP || (((ItvVodAssetObject)playback).hasThirdPartyAppMatch())) && resource.hasPlaybackUrl()){
                        String appUrl = resource.getPlaybackUrl();

                        launchApplication(appUrl);

                    } else{
                        play(playback, resource, (CommonInfo) parental, perm, castParentalSessionTimeoutMillis, isParentalLock);
                    }
                } else {
                    // A parental recheck does not restart the player. It hands a copy of the
                    // playback and the current details to onScheduleSwitch, then reschedules the
                    // next recheck.
                    final PlayableCopy toPlay = new ItvPlayableObject(playback);
                    final CommonInfo displayedDetails = getDisplayedDetails();
                    onScheduleSwitch(toPlay, displayedDetails, (CommonInfo) parental);
                    scheduleParentalRecheck(playback, parental, perm); // reschedule parental triggers in case of period shift
                }
            }

            @Override
            protected void onError(Exception ex) {
                // Cleared first, so a new request can start even if one of the handlers below
                // throws.
                lockedPlayback = null;
                // skipErrorProcessing suppresses only the mapping to UI hooks; the request's own
                // playbackCallbacks still receive the error.
                if (!mPlaybackRequest.skipErrorProcessing) {
                    ItvLog.d(TAG, "Failed playback request!", ex);

                    if (ex instanceof PlayableUnit.PlaybackDeniedException) {
                        playbackRestricted(mPlaybackRequest, PlayStatus.DEVICE_TYPE_DENIED);
                    } else if (ex instanceof MissingPlayback) {
                        playbackNonExistent(mPlaybackRequest);
                    } else if (ex instanceof NeedsPurchaseException) {
                        playbackNotPurchased(mPlaybackRequest);
                    } else if (ex instanceof ParentallyRestrictedException) {
                        // stop restricted media in case of error in recheck
                        if (mPlaybackRequest.isParentalRecheck()) {
                            ItvLog.d(TAG, "Stopping player due to parental control");
                            stopRestrictedPlayback(); //this should be overriden to stop content from playing when restricted.
                            setPlaybackDetails(((ParentallyRestrictedException) ex).getParental()); //we also send a notification about what is restricted.
                        }
                        else if (mPlaybackRequest.commandSource != THIS_SCREEN) {
                            // Remote requests are answered with PARENTAL. A restricted request
                            // from this screen that is not a recheck gets no handler call here.
                            playbackRestricted(mPlaybackRequest, PlayStatus.PARENTAL);
                        }
                    } else if (ex instanceof PRMManager.ResourceException) {
                        // Code 1003 maps to PRM_BLOCKED and 1002 to the encryption hook. Any other
                        // code, such as the 1004 raised in promisePlayback, is passed on to
                        // playbackTechnicallyUnavailable unchanged.
                        final int errorCode = ((PRMManager.ResourceException) ex).getErrorCode();
                        switch (errorCode){
                            case 1003:{
                                playbackRestricted(mPlaybackRequest, PlayStatus.PRM_BLOCKED);
                                break;
                            }
                            // no encryption info
                            case 1002: {
                                playbackNoEncryptionInfo();
                                break;
                            }

                            default: playbackTechnicallyUnavailable(mPlaybackRequest, errorCode);
                        }
                    } else if (ex instanceof PRMManager.PCAException) {
                        int errorCode = ((PRMManager.PCAException) ex).getErrorCode();
                        // Code 502 is passed through as is; every other PCA code is reported as
                        // 10000.
                        if(errorCode == 502) {
                            playbackTechnicallyUnavailable(mPlaybackRequest, errorCode);
                        } else {
                            //other errors get the general error code
                            playbackTechnicallyUnavailable(mPlaybackRequest, 10000);
                        }
                    } else {
                        // Errors of any other type are reported with code 0.
                        playbackTechnicallyUnavailable(mPlaybackRequest, 0);
                    }
                }
                // Runs for every error, whether or not error processing was skipped.
                if (mPlaybackRequest.playbackCallbacks != null) {
                    mPlaybackRequest.playbackCallbacks.onError(ex);
                }
            }

            // Starts playback through the activity hook, then schedules the parental recheck,
            // which also updates the playback details.
            private void play(Playable playback, PlayableResource resource, CommonInfo parental, ParentalControlManager.Response perm, long castParentalSessionTimeoutMillis, boolean isParentalLock) {
                MinervaActivity.this.play(mPlaybackRequest, playback, resource, parental, castParentalSessionTimeoutMillis, isParentalLock);
                scheduleParentalRecheck(playback, parental, perm);
            }

            // TV schedules get no recheck. A permission with an expire time of 0 or more uses that
            // value. A channel whose parental object is the channel itself, or null, waits until
            // the next program starts; for example, a start 90,000 ms from now schedules a recheck
            // in about 90,000 ms, and a begin time of 0 or less schedules nothing. The details are
            // set in every case.
            private void scheduleParentalRecheck(Playable playback, ParentalyRestricted parental, ParentalControlManager.Response p) {
                final MinervaActivity act = MinervaActivity.this;
                if (playback.getType() == ItvObjectType.TV_SCHEDULE) {
                    //for schedules, no recheck is scheduled
                } else if (p.getExpireTime() >= 0) { // found relevant scope
                    act.scheduleParentalRecheck(p.getExpireTime(), playback);
                } else if ((parental == null || parental == playback) && playback.getType() == ItvObjectType.TV_CHANNEL) { // We should try and look for upcoming permission.
                    final TvChannel channel = act.epgDataManager.getChannelByUri(playback.getUri());
                    final long beginTime = act.epgDataManager.getNextProgramStartTime(channel);
                    if (beginTime > 0) {
                        ItvLog.i(TAG, "Scheduling parental control for next begin time " + beginTime);
                        act.scheduleParentalRecheck(beginTime - System.currentTimeMillis(), playback);
                    }
                }
                act.setPlaybackDetails((CommonInfo)parental);
            }
        });

        return lockedPlayback;
    }

    /**
     * Called at the end of every recheck scheduling, and with the restricted object when a recheck
     * is blocked.
     */
    protected abstract void setPlaybackDetails(CommonInfo parental);

    /**
     * Called only when a parental recheck fails with ParentallyRestrictedException.
     */
    protected abstract void stopRestrictedPlayback();

    /** Cancel any already running promisePlayback operation */
    protected void cancelPromisePlayback() {
        // Unsubscribes this activity's callback before cancelling, so the cancelled chain does not
        // reach the handlers in startPromisePlayback.
        if (lockedPlayback != null) {
            lockedPlayback.unsubscribe(this);
            lockedPlayback.cancel();
            ItvLog.d(TAG,"Cancel playback request");
        }
    }

    /**
     * Called for a PRM ResourceException with code 1002.
     */
    protected abstract void playbackNoEncryptionInfo();

    public abstract ItvScreenDevice getCompanionDevice();

    /**
     * Returning null turns off the platform restriction check in isPlaybackDenied.
     */
    protected abstract ItvScreenDevice getThisDevice();

    /**
     * Used on the recheck path instead of play, together with the details last set through
     * setDisplayedDetails.
     */
    protected abstract void onScheduleSwitch(PlayableCopy toPlay, CommonInfo displayedDetails, CommonInfo parental);

    /** prompt the user to type his PIN.
     * @param onSuccess optional success action to commence upon successful PIN input.
     * */
    public abstract boolean showUnlockDialog(Runnable onSuccess);

    /** run PIN verification procedure for restricted content. */
    protected abstract Promise<Void> promiseUnlockParental(CommonInfo parental);

    /**
     * Receives either the permission's expire time, or the milliseconds left until the next
     * program on a channel starts.
     */
    protected abstract void scheduleParentalRecheck(long timeToWait, Playable playback);

    /**
     * Read on the recheck path and passed to onScheduleSwitch.
     */
    protected CommonInfo getDisplayedDetails() {
        return displayedDetails;
    }

    public void setDisplayedDetails(CommonInfo displayedDetails) {
        this.displayedDetails = displayedDetails;
    }

    public abstract CompanionScreenType getCompanionScreenType();

    /** start playing a media item on the player */
    protected abstract void play(MseBundle request, Playable playback, PlayableResource resource, CommonInfo info, long castParentalSessionTimeoutMillis, boolean isParentalLock);

    /**
     * Called when no playable object could be resolved, signalled by MissingPlayback.
     */
    protected abstract void playbackNonExistent(MseBundle request);

    /**
     * Receives DEVICE_TYPE_DENIED, PARENTAL or PRM_BLOCKED, depending on which error was mapped.
     */
    protected abstract void playbackRestricted(MseBundle request, PlayStatus status);

    /**
     * Receives a PRM code, 502, 10000 or 0, depending on the error type.
     */
    protected abstract void playbackTechnicallyUnavailable(MseBundle request, int errorCode);

    /**
     * Called for NeedsPurchaseException and for assets whose resource has no playback URL.
     */
    protected abstract void playbackNotPurchased(MseBundle request);

    /**
     * Receives the resource's playback URL for assets launched as an application.
     */
    protected abstract void launchApplication(String url);

    protected abstract void requestTranscoding(Playable playable);

    /**
     * Thrown when no Playable could be resolved for a request; the error handler maps it to
     * playbackNonExistent.
     */
    public static class MissingPlayback extends Exception { public MissingPlayback(String message) {super(message);} }
}
