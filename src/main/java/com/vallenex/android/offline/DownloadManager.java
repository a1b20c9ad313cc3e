/*
 * Keeps one user's queue of offline VOD downloads, persists it through DownloadAssetStore and
 * moves items through it one at a time with PlayerContentDownloader. The constructor registers
 * itself as the downloader's callback target and loads the stored list; tryDownloadNext is the one
 * place that picks the next item, and only while currentDownloading is null. For each item,
 * processItem first runs the server steps from serverCallsBeforeDownloadsPromise (free purchase or
 * details, then PRM playback data), then waits for the downloader to initialize it before
 * starting, resuming or renewing keys. Downloader callbacks update the item's statuses, save it,
 * notify the single Callbacks listener and clear currentDownloading so the queue advances.
 * Connectivity changes auto-pause or auto-resume the current item, and static helpers estimate
 * storage, image sizes and playback state.
 */
package com.vallenex.android.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.google.android.material.snackbar.Snackbar;
import com.vallenex.android.ItvSession;
import com.vallenex.android.PRMManager;
import com.vallenex.android.R;
import com.vallenex.android.analytics.AnalyticsEventListener;
import com.vallenex.android.backoffice.UserPreferences;
import com.vallenex.android.backoffice.configurables.VideoQualityLevel;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.backoffice.vod.VodDataManager;
import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.cachers.ImageRequest;
import com.vallenex.android.cachers.ImageTagsHelper;
import com.vallenex.android.constants.PlayerType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.offline.exception.DlInsufficientStorageException;
import com.vallenex.android.offline.exception.DlPreferredNetworkException;
import com.vallenex.android.offline.exception.DlUnavailableContentException;
import com.vallenex.android.playback.DownloadContentInfo;
import com.vallenex.android.playback.PlayerContentDownloader;
import com.vallenex.android.playback.SharedPlayer;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.SharedUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Manager for downloads list and flow
 */
public class DownloadManager implements PlayerContentDownloader.PlayerContentDownloaderCallbacks {
    private static final String TAG = "DownloadManager";

    /**
     * Compile-time true, so in serverCallsBeforeDownloadsPromise callPrm is decided only by the
     * item's type, its PRM status and the age of its last PRM response.
     */
    private static final boolean CALL_PRM_BEFORE_DOWNLOAD = true;

    // Root path for the logged user's downloads
    private File downloadRootDir;
    // Root path for saving VIDEOS
    private File downloadRootDirPlayer;
    // Root path for saving IMAGES
    private File downloadRootDirImages;
    /**
     * Root returned by DownloadSettingsUtil; when it is null the constructor skips creating the
     * store, image cacher and language preferences, and no stored list is loaded.
     */
    private File mainDir;
    // Root path for saving ASSETS
    private File downloadRootDirAssets;

    /**
     * Queue order matters: after loading it is sorted oldest-first by creation timestamp and add()
     * appends, so every find helper below returns the earliest matching item.
     */
    private List<OfflineAssetObject> downloadList = new ArrayList<>();
    /**
     * The single item being processed. tryDownloadNext starts nothing while it is set, so every
     * path that ends an item's work (finished, failed, removed, renewed, retried) clears it and
     * then calls tryDownloadNext.
     */
    private OfflineAssetObject currentDownloading = null;
    /**
     * Starts empty; filled either by setVideoQualityLevels or by setDefaultVideoQualityLevels.
     */
    private List<VideoQualityLevel> downloadLevels = new ArrayList<>();

    private Context context;
    private String loggedUserId;

    // The 'remove watched download' dialog, kept to avoid showing it twice.
    private AlertDialog dialogDeleteDownload;

    private AnalyticsEventListener analyticsEventListener;
    private PlayerContentDownloader playerContentDownloader;
    /**
     * Bound to the main looper; it only runs the delayed tryDownloadNextRunnable, and release()
     * drops anything still queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private PlayerType playerType;

    private VodDataManager vodDataManager;

    private PRMManager prmManager;

    private SessionDataManager sessionDataManager;
    /**
     * Read once from the session in the constructor and copied onto each item created in add();
     * later changes in the session are not picked up by this instance.
     */
    private String[] preferredAudioLangs;
    private String[] preferredSubtitleLangs;


    /**
     * Order matters here: the downloader callbacks are wired first, then the storage root is read,
     * and only with a non-null root are the per-user folders, store and cacher built before the
     * stored list is loaded.
     */
    public DownloadManager(Context context, View container, String loggedUserId, PlayerContentDownloader playerContentDownloader, SessionDataManager sessionDataManager,
                           PRMManager prmManager, VodDataManager vodDataManager, AnalyticsEventListener analyticsEventListener, PlayerType playerType)
    {
        this.context = context;
        this.container = container;
        this.loggedUserId = loggedUserId;
        this.playerContentDownloader = playerContentDownloader;
        this.sessionDataManager = sessionDataManager;
        this.prmManager = prmManager;
        this.vodDataManager = vodDataManager;
        this.analyticsEventListener = analyticsEventListener;
        this.playerType = playerType;

        // Registers this object so onInitialized, onStatusUpdate, onDownloaded, onError and the
        // license callbacks of the downloader arrive here.
        playerContentDownloader.setCallbacks(this);

        // Must run before the mainDir check below, because it is what sets mainDir.
        applyDownloadSettingsFromStore();

        if (mainDir != null) {
            // Per-user tree: <root>/<userId>/images and <root>/<userId>/assets, next to the
            // <root>/<userId>/player folder set in applyDownloadSettingsFromStore.
            this.downloadRootDir = new File(mainDir, loggedUserId);
            this.downloadRootDirImages = new File(downloadRootDir, "/images");
            this.imageCacher = new ImageCacher(context, downloadRootDirImages); // cacher for images

            this.downloadRootDirAssets = new File(downloadRootDir, "/assets");
            // The store receives the same image cacher, so stored items and their images live
            // under the same user folder.
            assetStore = new DownloadAssetStore(context, downloadRootDirAssets, ItvSession.getInstance().getBus().cpu, imageCacher);

            this.preferredAudioLangs = sessionDataManager.getPreferredAudio();
            this.preferredSubtitleLangs = sessionDataManager.getPreferredSubtitles();

            // Last step, since the load callback can call tryDownloadNext, which reaches
            // assetStore and the language preferences set just above.
            loadStoredDownloads();
        } else {
            ItvLog.e(TAG, "DownloadManager - Error, Downloads directory is null!!!");
        }
    }

    private void applyDownloadSettingsFromStore() {
        // Re-reads the preferred root each time; add() calls this again so a newly added item uses
        // the currently chosen location, while the image and asset folders keep the paths chosen
        // in the constructor.
        this.mainDir = DownloadSettingsUtil.getPreferredDownloadsRootDir(context);
        this.downloadRootDirPlayer = new File(mainDir, loggedUserId + "/player");
    }

    public void onPreferredDownloadQualityChanged(long requestedBitRate) {
    }

    public void onPreferredDownloadLocationChanged(String requestedLocationPath) {
    }

    //region Video quality levels

    public void setVideoQualityLevels(List<VideoQualityLevel> videoQualityLevels) {
        // Keeps the caller's list object itself, so later changes the caller makes to that list
        // are seen through getVideoQualityLevels.
        this.downloadLevels = videoQualityLevels;
    }

    public void setDefaultVideoQualityLevels() {
        // A new list rather than clearing the old one, so a list previously handed out by
        // getVideoQualityLevels or passed to setVideoQualityLevels is left untouched.
        downloadLevels = new ArrayList<>();

        // Three fixed levels with ids 1, 2 and 3 and values 1,000,000, 2,000,000 and 3,000,000,
        // labelled from string resources.
        VideoQualityLevel low = new VideoQualityLevel(1, 1000000L, context.getString(R.string.dlgo_opt_settings_quality_low));
        VideoQualityLevel medium = new VideoQualityLevel(2, 2000000L, context.getString(R.string.dlgo_opt_settings_quality_medium));
        VideoQualityLevel high = new VideoQualityLevel(3, 3000000L, context.getString(R.string.dlgo_opt_settings_quality_high));

        downloadLevels.add(low);
        downloadLevels.add(medium);
        downloadLevels.add(high);
    }

    public List<VideoQualityLevel> getVideoQualityLevels() {
        return downloadLevels;
    }

    //endregion


    //region Callbacks

    private Callbacks callbacks;

    /**
     * The single listener contract; all notifications below go through the notifyCallbacks*
     * helpers, which do nothing while no listener is set.
     */
    public interface Callbacks {
        /** When item's status has been updated (progress change, download finished, error...), this will notify
         * the registered callbacks */
        public void onItemStatusUpdate(OfflineAssetObject offlineObject);

        /** When item has been added to downloads list (not actually downloaded), this will notify the registered callbacks */
        public void onItemAdded(OfflineAssetObject offlineObject);

        /** When item has been removed from downloads list, this will notify the registered callbacks */
        public void onItemRemoved(OfflineAssetObject offlineObject);

        /** When item data has been removed from database, this will notify the registered callbacks */
        public void onAsyncRemoveCompleted(OfflineAssetObject offlineObject);

        /** When item has been purchased/rented, this will notify the registered callbacks */
        public void onPurchased(Pair<VideoDetails, Playable> rentedVideoListPlayablePair);

        /** When adding an item to the downloads list failed, this will notify the registered callbacks */
        public void onAddError(ItvVodAssetObject itvVodAssetObject, Exception e);

        /**
         * When the waitingForPreferredConnection state changes this will notify the UI to either
         * show the waiting spinner, or hide it.
         */
        public void onWaitingPreferredConnectionChanged(boolean waitingForPreferredConnection);

        /**
         * Called when the user attempts to resume a download when a proper preferred network doesn't exist.
         */
        public void onNoPreferredConnection();
    }

    /**
     * Holds only one listener: a second call replaces the first rather than adding to it.
     */
    public void addCallback(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void removeCallback() {
        this.callbacks = null;
    }

    //endregion


    /** Pauses the current download, releases the downloader and stops loading the stored downloads */
    public void release() {
        ItvLog.d(TAG, "release()");
        // Drops a pending delayed tryDownloadNext (from retry) so no download attempt starts after
        // release.
        handler.removeCallbacksAndMessages(null);
        // Pausing happens before the downloader is released, because autoPauseDownload reaches the
        // downloader through pause() and suspend().
        autoPauseDownload();
        playerContentDownloader.release();
        // Unsubscribing before cancelling ensures the load callback cannot replace the list or
        // start a download once released; the field is nulled so a later getLoadListPromise starts
        // a fresh load.
        if (loadListPromise != null) {
            loadListPromise.unsubscribe(loadListPromiseCallback);
            loadListPromise.cancel();
            loadListPromise = null;
        }
    }

    //region Downloads list
    Promise<List<OfflineAssetObject>> loadListPromise;

    /** Load the stored data asynchronously */
    private void loadStoredDownloads() {
        // Reuses the cached promise if getLoadListPromise was already called, so the stored list
        // is read from disk only once.
        loadListPromise = getLoadListPromise();
        loadListPromise.subscribe(loadListPromiseCallback);
    }

    /** Get the loaded downloads Promise */
    public Promise<List<OfflineAssetObject>> getLoadListPromise() {
        // Lazily created and cached, so every caller, internal or external, waits on the same
        // single load of the store.
        if (loadListPromise == null) {
            loadListPromise = assetStore.loadAsync();
        }
        return loadListPromise;
    }

    private Promise.AbstractCallback<List<OfflineAssetObject>> loadListPromiseCallback = new Promise.AbstractCallback<List<OfflineAssetObject>>() {
        @Override
        protected void onArrival(List<OfflineAssetObject> value) {
            ItvLog.v(TAG, "Download List loaded!!! size=" + value.size());
            // Sorted before it becomes the live list so queue priority is oldest creation
            // timestamp first.
            sortList(value);
            // Replaces the list object; a reference obtained earlier from getDownloadList keeps
            // pointing to the previous list.
            downloadList = value;
            if (downloadList.size() > 0) {
                // Kicks the queue only when something was stored; an empty list leaves the manager
                // idle until addToDownloads.
                tryDownloadNext();
            }
        }

        @Override
        protected void onError(Exception e) {
            ItvLog.e(TAG, "Error loading Download List from storage !!! cause=" + e);
        }
    };

    /** Marks the rent as pending again and tries the next download */
    public void freeItemPurchase(OfflineAssetObject offlineAssetObject) {
        // Puts the rent step back to Pending and saves it; when the queue reaches the item again,
        // processItem runs the server steps once more.
        offlineAssetObject.setRentStatus(DownloadInfoStatus.Pending);
        assetStore.saveAsync(offlineAssetObject);

        notifyCallbacksStatusUpdate(offlineAssetObject);

        tryDownloadNext();
    }

    /** Called when the purchase for an item is finished and we get the additional Purchasable details */
    public void onItemPurchased(CommonInfo commonInfo) {
        ItvLog.d(TAG, "onItemPurchased commonInfo=" + commonInfo);
        // Only VOD assets are tracked in the queue; any other CommonInfo is ignored.
        if (commonInfo instanceof ItvVodAssetObject) {
            ItvVodAssetObject itvVodAssetObject = (ItvVodAssetObject) commonInfo;
            OfflineAssetObject offlineObject = find(commonInfo);
            if (offlineObject != null) {
                // Guards the case where no storage root existed and the store was never created.
                if (assetStore != null) {
                    offlineObject.setPurchasableUnit(itvVodAssetObject.getPurchasableUnit());
                    offlineObject.setRentStatus(DownloadInfoStatus.Ok);
                    assetStore.saveAsync(offlineObject);
                    notifyCallbacksStatusUpdate(offlineObject);
                }
            }
        }
    }

    /** Updates the purchasable details of a downloaded item if they have changed */
    public void tryRefreshItem(CommonInfo commonInfo) {
        ItvLog.d(TAG, "onItemRefreshed commonInfo=" + commonInfo);
        if (commonInfo instanceof ItvVodAssetObject) {
            ItvVodAssetObject itvVodAssetObject = (ItvVodAssetObject) commonInfo;
            OfflineAssetObject offlineObject = find(commonInfo);
            if (offlineObject != null) {
                // Writes and notifies only when the purchasable details actually differ, so
                // repeated refreshes with unchanged data cause no save and no UI update.
                if (assetStore != null && !offlineObject.isPurchasableSame(itvVodAssetObject.getPurchasableUnit())) {
                    ItvLog.d(TAG, "onItemRefreshed update PurchasableUnit!!!!");
                    offlineObject.setPurchasableUnit(itvVodAssetObject.getPurchasableUnit());
                    assetStore.saveAsync(offlineObject);
                    notifyCallbacksStatusUpdate(offlineObject);
                }
            }
        }
    }

    /** Reset all prm values to trigger a new prm call and effectively renew the playback
     * It will also set the OfflineAssetObject's keys status to Pending if the previous status was Expired or Failed. */
    public void renewKeys(OfflineAssetObject offlineAssetObject) {
        ItvLog.d(TAG, "renewKeys offlineAssetObject=" + offlineAssetObject);
        // Keys move to Pending only from Expired or Failed; processItem later sees Pending keys
        // and asks the downloader to renew them instead of downloading. Keys that are Ok or
        // InProgress keep their status.
        if (offlineAssetObject.getKeysStatus() == DownloadInfoStatus.Expired ||
                offlineAssetObject.getKeysStatus() == DownloadInfoStatus.Failed) {
            ItvLog.d(TAG, "renewKeys setKeysStatus(DownloadInfoStatus.Pending)");
            offlineAssetObject.setKeysStatus(DownloadInfoStatus.Pending);
        }
        // Pending PRM status makes serverCallsBeforeDownloadsPromise call PRM again, and the
        // uninitialized flag makes getInitializeOfflineOptionsPromise add the item to the
        // downloader again.
        offlineAssetObject.setPrmStatus(DownloadInfoStatus.Pending);
        offlineAssetObject.setOfflineOptionsInitialized(false);
        // Takes the item out of the downloader so it is initialized anew with the fresh PRM data.
        playerContentDownloader.remove(offlineAssetObject);
        // Releases the queue slot so tryDownloadNext below can pick an item, this one included if
        // its combined status matches one of the searches.
        if (offlineAssetObject == currentDownloading) {
            currentDownloading = null;
        }
        assetStore.saveAsync(offlineAssetObject);

        notifyCallbacksStatusUpdate(offlineAssetObject);

        tryDownloadNext();
    }

    /**
     * Applies renewKeys to each item in turn; each call may itself try the next download.
     */
    public void renewKeys(List<OfflineAssetObject> offlineAssetObjects) {
        for (OfflineAssetObject offlineAssetObject : offlineAssetObjects) {
            renewKeys(offlineAssetObject);
        }
    }

    /**
     * Find the items and remove them from the downloads list
     */
    public void remove(List<OfflineAssetObject> vodsList) {
        // Each element goes through the single-item remove, which matches by content id.
        ItvLog.d(TAG, "remove() vodsList=" + vodsList);
        for (OfflineAssetObject offlineObject : vodsList) {
            remove(offlineObject);
        }
    }

    /**
     * Only items whose combined status is Pending or InProgress are removed; others in the list
     * are left. Pending ones go first because removing the current item calls tryDownloadNext,
     * which would otherwise start a Pending item that is about to be cancelled.
     */
    public void cancel(List<OfflineAssetObject> vodsList) {
        ItvLog.d(TAG, "cancel() vodsList=" + vodsList);
        // Pending items first, then the ones in progress

        for (OfflineAssetObject offlineObject : vodsList) {
            if (offlineObject.getDownloadStatusCombined() == DownloadInfoStatus.Pending) {
                remove(offlineObject);
            }
        }

        for (OfflineAssetObject offlineObject : vodsList) {
            if (offlineObject.getDownloadStatusCombined() == DownloadInfoStatus.InProgress) {
                remove(offlineObject);
            }
        }
    }

    /**
     * Each retry resets and reschedules; the delayed runnable is replaced on every call, so a
     * batch leads to a single tryDownloadNext 2.5 seconds after the last retry.
     */
    public void retry(List<OfflineAssetObject> vodsList) {
        for (OfflineAssetObject offlineObject : vodsList) {
            retry(offlineObject);
        }
    }

    /**
     * Prefers the identifier URL and falls back to the playback URL when the identifier is null or
     * empty; the PRM loop compares sources by this value.
     */
    private String getUrlForComparison(PlayableResource playableResource) {
        String url = playableResource.getIdentifierUrl();
        if (TextUtils.isEmpty(url)) {
            url = playableResource.getPlaybackUrl();
        }
        return url;
    }
    //endregion


    //region Downloads attempts

    private Map<OfflineAssetObject, Promise<OfflineAssetObject>> laterPromiseMap = new HashMap<>();

    /**
     * Returns at once for items already initialized; otherwise queues the item in the downloader
     * and returns a pending promise kept in laterPromiseMap, which onInitialized resolves with the
     * item and onError resolves with an error.
     */
    public Promise<OfflineAssetObject> getInitializeOfflineOptionsPromise(final OfflineAssetObject offlineAssetObject) {
        if (offlineAssetObject.isOfflineOptionsInitialized()) {
            return Promise.forValue(offlineAssetObject);
        } else {
            ItvLog.d(TAG, "getInitializeOfflineOptionsPromise, add playerContentDownloader - " + offlineAssetObject.getResourceUrlsForLog());
            // Add playback and prm data to downloader queue
            playerContentDownloader.add(offlineAssetObject);
            Promise<OfflineAssetObject> laterPromise = Promise.forLater();
            laterPromise.setTag("Initialize offline options - " + offlineAssetObject.getTitle());
            addLaterPromise(offlineAssetObject, laterPromise);
            return laterPromise;
        }
    }

    /**
     * At most one pending promise per item: an older one is completed with an error first so
     * whoever waited on it ends in its error handler instead of waiting forever.
     */
    private void addLaterPromise(OfflineAssetObject offlineAssetObject, Promise<OfflineAssetObject> laterPromise) {
        Promise<OfflineAssetObject> previousLaterPromise = laterPromiseMap.get(offlineAssetObject);
        if (previousLaterPromise != null) {
            previousLaterPromise.resolve(Promise.forError(new RuntimeException("Resolving old promise")));
        }
        laterPromiseMap.put(offlineAssetObject, laterPromise);
    }

    /**
     * With finish true, a still-unfinished promise is failed before being dropped, so a
     * processItem chain waiting for initialization runs its error path; with false the entry is
     * simply forgotten.
     */
    private void removeLaterPromise(OfflineAssetObject offlineAssetObject, final boolean finish) {
        if (finish) {
            Promise<OfflineAssetObject> laterPromise = laterPromiseMap.get(offlineAssetObject);
            if (laterPromise != null && !laterPromise.isFinished()) {
                laterPromise.resolve(Promise.<OfflineAssetObject>forError(new RuntimeException("Force fninishing promise")));
            }
        }
        laterPromiseMap.remove(offlineAssetObject);
    }



    /**
     * Kept as a field so the handler can remove this same instance before posting it again.
     */
    private Runnable tryDownloadNextRunnable = new Runnable() {
        @Override
        public void run() {
            tryDownloadNext();
        }
    };


    /**
     * Starts nothing while an item holds the slot or without a connection on the preferred
     * network. Otherwise the first match wins: an InProgress item, then an auto-paused one, then
     * any Paused one, then the first Pending one, so interrupted work is continued before new work
     * starts.
     */
    private void tryDownloadNext() {
        // We can start downloading when there is no current item being downloaded
        // and we are connected over the preferred network

        boolean isConnected = SharedUtils.isConnectedOrConnectingToInternet(context);
        boolean isPreferredConnected = isConnectionPreferred();
        ItvLog.d(TAG, "tryDownloadNext currentDownloading=" + currentDownloading + ", isConnected=" + isConnected + ", isConnectionPreferred=" + isPreferredConnected);

        if (currentDownloading != null || !isConnected || !isPreferredConnected) {
            ItvLog.d(TAG, "tryDownloadNext - NOTHING FOUND");
        } else {
            // Items left InProgress, for example after the app restarted, are taken up again
            // before anything else.
            OfflineAssetObject itemInProgress = find(DownloadInfoStatus.InProgress);
            if (itemInProgress != null) {
                ItvLog.d(TAG, "tryDownload - waiting for STILL InProgress item=" + itemInProgress);
                processItem(itemInProgress);
            } else {
                // Auto-paused items are ones paused by connectivity rather than by the user.
                OfflineAssetObject autoPausedItem = findAutoPaused();
                if (autoPausedItem != null) {
                    ItvLog.d(TAG, "tryDownload - resuming auto paused item=" + autoPausedItem);
                    processItem(autoPausedItem);
                } else {
                    // Reached only when no auto-paused item exists, so a Paused item here is one
                    // the user paused; processItem will not resume a manual pause, and the item
                    // keeps the slot until resume, remove or an error clears it.
                    OfflineAssetObject pausedItem = find(DownloadInfoStatus.Paused);
                    if (pausedItem != null) {
                        ItvLog.d(TAG, "tryDownload - waiting for paused item=" + pausedItem);
                        processItem(pausedItem);
                    } else {
                        // May return null even when Pending items exist, if an item with Unknown
                        // status comes before them.
                        OfflineAssetObject nextToDownload = findFirstPendingItem();

                        if (nextToDownload != null) {
                            ItvLog.d(TAG, "tryDownload - trying to download currentDownloading=" + nextToDownload);
                            processItem(nextToDownload);
                        } else {
                            // No more items in the download list - just wait
                            ItvLog.d(TAG, "tryDownloadNext - NOTHING FOUND");
                        }
                    }
                }
            }
        }
    }

    /**
     * 1. setup purchasable and PRM if exist and if necessary
     *
     * 2. add to playerContentDownloader, so it triggers initialize playback
     * 3. wait for initialize playback to finish
     */
    private void processItem(final OfflineAssetObject offlineAssetObject) {
        // Claimed synchronously, before any server call, so tryDownloadNext calls made while the
        // chain runs cannot start a second item.
        currentDownloading = offlineAssetObject;

        // Server steps first, then, once they succeed, initialization in the downloader; a failure
        // in either stage ends in the onError below.
        serverCallsBeforeDownloadsPromise(offlineAssetObject).alsoPromise(result -> {
            ItvLog.d(TAG, "processItem serverCallsBeforeDownloadsPromise.also()");

            // A free item was purchased on the way: the listener is told and the stored item takes
            // the purchasable unit returned by the purchase.
            if (result.freeVodPurchaseResult != null) {
                notifyCallbacksItemPurchased(result.freeVodPurchaseResult);

                if (result.freeVodPurchaseResult.second instanceof ItvVodAssetObject) {
                    offlineAssetObject.setPurchasableUnit(((ItvVodAssetObject) result.freeVodPurchaseResult.second).getPurchasableUnit());
                }
            }

            // A fresh PRM answer replaces the item's download resource and its PRM keys; without
            // one the item keeps its existing resource.
            if (result.prmContentSourceResult instanceof PRMManager.PRMContentSource) {
                PRMManager.PRMContentSource prmContentSource = (PRMManager.PRMContentSource) result.prmContentSourceResult;
                offlineAssetObject.setDownloadPlayableResource(prmContentSource);
                offlineAssetObject.setPrmKeys(prmContentSource);
            }
            // Mark rentStatus=Ok and prmStatus=Ok (will be saved to database on next step)
            offlineAssetObject.setRentStatus(DownloadInfoStatus.Ok);
            // Both are saved together with the outcome in onArrival through the single saveAsync
            // there.
            offlineAssetObject.setPrmStatus(DownloadInfoStatus.Ok);

            // Returns at once for items already initialized; otherwise waits for onInitialized or
            // onError from the downloader.
            return getInitializeOfflineOptionsPromise(offlineAssetObject);
        }).subscribe(new Promise.AbstractCallback<OfflineAssetObject>() {
            @Override
            protected void onArrival(OfflineAssetObject value) {
                ItvLog.d(TAG, "processItem onArrival");
                // Pending keys mean a license renewal (see renewKeys): the downloader renews keys
                // instead of downloading, and onDrmLicenseUpdated or onError later frees the slot.
                if (offlineAssetObject.getKeysStatus() == DownloadInfoStatus.Pending) {
                    ItvLog.d(TAG, "processItem onArrival renewKeys()");
                    offlineAssetObject.setKeysStatus(DownloadInfoStatus.InProgress);
                    notifyCallbacksStatusUpdate(offlineAssetObject);
                    playerContentDownloader.renewKeys(value);
                } else if (offlineAssetObject.getDownloadStatus() == DownloadInfoStatus.Ok) {
                    ItvLog.d(TAG, "processItem onArrival Nothing to download");
                    notifyCallbacksStatusUpdate(offlineAssetObject);
                    currentDownloading = null;
                    tryDownloadNext();
                } else if (offlineAssetObject.getDownloadStatus() == DownloadInfoStatus.Paused) {
                    ItvLog.d(TAG, "processItem onArrival Paused");
                    // A manual pause is left as is and the item keeps the slot; only an automatic
                    // pause is resumed here.
                    if (!offlineAssetObject.isDownloadIsManualPaused()) {
                        ItvLog.d(TAG, "processItem onArrival Paused resume() " + value.getResourceUrlsForLog());
                        playerContentDownloader.resume(value);
                    }
                } else {
                    ItvLog.d(TAG, "processItem onArrival download() " + value.getResourceUrlsForLog());
                    // Any other status, such as Pending, InProgress or Failed, starts a download;
                    // its progress, completion and failure arrive through the downloader
                    // callbacks.
                    playerContentDownloader.download(value);
                }
                // Persists the Ok rent and PRM statuses set above together with any status changed
                // in this branch.
                assetStore.saveAsync(offlineAssetObject);
            }

            @Override
            protected void onError(Exception cause) {
                ItvLog.d(TAG, "processItem onError " + cause);
                // The content is not available or does not exist anymore
                if (cause instanceof DlUnavailableContentException ||
                        (cause instanceof EdgeCommException && ((EdgeCommException) cause).getResponseCode() == 404)) {
                    // Shown only when the content is gone: a DlUnavailableContentException from
                    // the server steps or an HTTP 404 from the edge call.
                    showRenewFailedMessage();
                }
                // An item removed meanwhile is no longer found, so it is neither marked nor saved.
                if (find(offlineAssetObject) != null) {
                    // Only steps not already Ok become Failed; for example a completed download
                    // whose PRM call failed keeps download Ok and shows only PRM and keys as
                    // Failed.
                    if (offlineAssetObject.getDownloadStatus() != DownloadInfoStatus.Ok) {
                        offlineAssetObject.setDownloadStatus(DownloadInfoStatus.Failed);
                    }
                    if (offlineAssetObject.getRentStatus() != DownloadInfoStatus.Ok) {
                        offlineAssetObject.setRentStatus(DownloadInfoStatus.Failed);
                    }
                    if (offlineAssetObject.getPrmStatus() != DownloadInfoStatus.Ok) {
                        offlineAssetObject.setPrmStatus(DownloadInfoStatus.Failed);
                    }
                    if (offlineAssetObject.getKeysStatus() != DownloadInfoStatus.Ok) {
                        offlineAssetObject.setKeysStatus(DownloadInfoStatus.Failed);
                    }
                    notifyCallbacksStatusUpdate(offlineAssetObject);
                    assetStore.saveAsync(offlineAssetObject);
                }

                // The slot is released only if this item still holds it, so a newer item started
                // meanwhile is not disturbed.
                if (offlineAssetObject == currentDownloading) {
                    currentDownloading = null;
                }
                // Moves on even after a failure; the failed item is not picked again because it
                // matches none of the statuses tryDownloadNext searches for.
                tryDownloadNext();
            }
        });
    }

    //endregion

    //region License and Bookmark Updates
    /** Resolves the pending initialization promise of an item and forgets it */
    private void resolveLaterPromise(OfflineAssetObject offlineAssetObject, Promise<OfflineAssetObject> promise) {
        // No-op when nothing waits for this item, for example when it was already initialized.
        Promise<OfflineAssetObject> laterPromise = laterPromiseMap.get(offlineAssetObject);
        if (laterPromise != null) {
            laterPromise.resolve(promise);
            // false because the promise was just resolved; the entry only needs to be dropped.
            removeLaterPromise(offlineAssetObject, false);
        }
    }


    /**
     * Marks the item initialized so later getInitializeOfflineOptionsPromise calls return at once,
     * then completes the pending processItem chain with the item.
     */
    @Override
    public void onInitialized(DownloadContentInfo downloadContentInfo) {
        ItvLog.d(TAG, "onInitialized downloadContentInfo=" + downloadContentInfo);
        if (downloadContentInfo instanceof OfflineAssetObject) {
            OfflineAssetObject offlineAssetObject = (OfflineAssetObject) downloadContentInfo;
            offlineAssetObject.setOfflineOptionsInitialized(true);
            resolveLaterPromise(offlineAssetObject, Promise.forValue(offlineAssetObject));
        }
    }

    /**
     * A failure during key renewal, when keys are Pending or InProgress, marks only the keys
     * Failed; any other failure marks the download Failed and resets progress to 0.
     */
    @Override
    public void onError(DownloadContentInfo downloadContentInfo, Exception exception) {
        ItvLog.d(TAG, "onError downloadContentInfo=" + downloadContentInfo + ", exception=" + exception);
        if (downloadContentInfo instanceof OfflineAssetObject) {
            OfflineAssetObject offlineAssetObject = (OfflineAssetObject) downloadContentInfo;
            if (offlineAssetObject.getKeysStatus() == DownloadInfoStatus.Pending ||
                    offlineAssetObject.getKeysStatus() == DownloadInfoStatus.InProgress) {
                offlineAssetObject.setKeysStatus(DownloadInfoStatus.Failed);
            } else {
                offlineAssetObject.setDownloadStatus(DownloadInfoStatus.Failed);
                offlineAssetObject.setDownloadProgress(0f);
            }
            // Only the item holding the slot gets saved and releases the slot; its manual-pause
            // flag is cleared so a later retry is not treated as a user pause.
            if (downloadContentInfo == currentDownloading) {
                offlineAssetObject.setDownloadIsManualPaused(false);
                assetStore.saveAsync(offlineAssetObject);

                currentDownloading = null;
                tryDownloadNext();
            }

            // Fails a processItem chain still waiting on initialization so it runs its error path
            // instead of hanging.
            resolveLaterPromise(offlineAssetObject, Promise.<OfflineAssetObject>forError(new RuntimeException("Error for " + offlineAssetObject)));

            notifyCallbacksStatusUpdate(offlineAssetObject);
        }
    }

    /**
     * Progress reports (percent) of the current download. Ok and Failed are left to onDownloaded and
     * onError, which follow them and also settle the queue and the keys.
     */
    @Override
    public void onStatusUpdate(DownloadContentInfo downloadContentInfo, DownloadInfoStatus status, float progress) {
        ItvLog.d(TAG, "onStatusUpdate status=" + status + ", progress=" + progress + ", downloadContentInfo=" + downloadContentInfo);
        // Only progress states are written here; Ok and Failed are ignored so that onDownloaded
        // and onError remain the single places that finish an item.
        if (downloadContentInfo instanceof OfflineAssetObject && (status == DownloadInfoStatus.InProgress || status == DownloadInfoStatus.Paused)) {
            OfflineAssetObject offlineAssetObject = (OfflineAssetObject) downloadContentInfo;
            offlineAssetObject.setDownloadStatus(status);
            offlineAssetObject.setDownloadProgress(progress);
            assetStore.saveAsync(offlineAssetObject);

            notifyCallbacksStatusUpdate(offlineAssetObject);
        }
    }

    /**
     * Records the completed download: status Ok, progress 100, file path, actual size and finish
     * time, then frees the slot if this item held it.
     */
    @Override
    public void onDownloaded(DownloadContentInfo downloadContentInfo, long totalDownloadedBytes, String filePath) {
        ItvLog.d(TAG, "onDownloaded downloadContentInfo=" + downloadContentInfo + ", totalDownloadedBytes=" + totalDownloadedBytes + ", filePath=" + filePath);
        if (downloadContentInfo instanceof OfflineAssetObject) {
            OfflineAssetObject offlineAssetObject = (OfflineAssetObject) downloadContentInfo;
            offlineAssetObject.setDownloadStatus(DownloadInfoStatus.Ok);
            offlineAssetObject.setDownloadProgress(100f);
            offlineAssetObject.setDownloadedFilePath(filePath);
            offlineAssetObject.setDownloadActualSizeBytes(totalDownloadedBytes);
            // Wall-clock finish time in milliseconds.
            offlineAssetObject.setDownloadFinishTs(System.currentTimeMillis());
            assetStore.saveAsync(offlineAssetObject);

            notifyCallbacksStatusUpdate(offlineAssetObject);

            if (downloadContentInfo == currentDownloading) {
                currentDownloading = null;
                tryDownloadNext();
            }
        }
    }

    /**
     * Only the keys status changes; the queue slot is untouched, and renewKeys is the path that
     * later reacquires the license.
     */
    @Override
    public void onDrmLicenseExpired(DownloadContentInfo downloadContentInfo) {
        ItvLog.d(TAG, "onDrmLicenseExpired downloadContentInfo=" + downloadContentInfo);
        if (downloadContentInfo instanceof OfflineAssetObject) {
            OfflineAssetObject offlineAssetObject = (OfflineAssetObject) downloadContentInfo;
            offlineAssetObject.setKeysStatus(DownloadInfoStatus.Expired);
            assetStore.saveAsync(offlineAssetObject);

            notifyCallbacksStatusUpdate(offlineAssetObject);
        }
    }

    /**
     * Completion of a key renewal started in processItem; the slot held for it is released here so
     * the next item can run.
     */
    @Override
    public void onDrmLicenseUpdated(DownloadContentInfo downloadContentInfo) {
        ItvLog.d(TAG, "onDrmLicenseUpdated downloadContentInfo=" + downloadContentInfo);
        if (downloadContentInfo instanceof OfflineAssetObject) {
            OfflineAssetObject offlineAssetObject = (OfflineAssetObject) downloadContentInfo;
            offlineAssetObject.setKeysStatus(DownloadInfoStatus.Ok);
            assetStore.saveAsync(offlineAssetObject);

            notifyCallbacksStatusUpdate(offlineAssetObject);

            if (downloadContentInfo == currentDownloading) {
                currentDownloading = null;
                tryDownloadNext();
            }
        }
    }
    //endregion

    //region Player updates
    public void updateBookmark(Playable playable) {
        // Stores the playback position on the matching download; when offline the item is flagged
        // so syncBookmarksToServer sends it after reconnecting.
        ItvLog.v(TAG, "onBookmarkSetFor playable=" + playable);
        if (playable != null) {
            OfflineAssetObject offlineAssetObject = find(playable.getPlayableId());
            if (offlineAssetObject != null) {
                ItvLog.v(TAG, "onBookmarkSetFor offlineAssetObject=" + offlineAssetObject);
                boolean isConnected = SharedUtils.isConnectedOrConnectingToInternet(context);
                offlineAssetObject.setPosition(playable.getPosition());
                // Connected means the flag is cleared, so only changes made without a connection
                // are queued for the bulk sync.
                offlineAssetObject.setSyncBookmarkToServer(!isConnected);
                assetStore.saveAsync(offlineAssetObject);
            }
        }
    }

    /**
     * Same flow as updateBookmark, but for the watched flag.
     */
    public void updateWatched(Playable playable) {
        ItvLog.v(TAG, "updateWatched playable=" + playable);
        if (playable != null) {
            OfflineAssetObject offlineAssetObject = find(playable.getPlayableId());
            if (offlineAssetObject != null) {
                ItvLog.v(TAG, "updateWatched offlineAssetObject=" + offlineAssetObject);
                boolean isConnected = SharedUtils.isConnectedOrConnectingToInternet(context);
                offlineAssetObject.setIsWatched(playable.isWatched());
                offlineAssetObject.setSyncBookmarkToServer(!isConnected);
                assetStore.saveAsync(offlineAssetObject);
            }
        }
    }

    //endregion

    public void showDoYouWantToDeleteDialog(final OfflineAssetObject offlineAssetObject) {
        // Ignores the request while the previous dialog is still visible, so repeated triggers
        // show one dialog.
        if (dialogDeleteDownload != null && dialogDeleteDownload.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dlgo_msg_title_delwatched));
        builder.setMessage(context.getString(R.string.dlgo_msg_delwatched, offlineAssetObject.getTitle()));
        builder.setPositiveButton(context.getString(R.string.generic_btn_yes), (dialog, which) -> {
            dialog.dismiss();
            // Removal goes through the single-item remove, which also frees the slot if this item
            // was downloading.
            remove(offlineAssetObject);
        });
        builder.setNegativeButton(context.getString(R.string.generic_btn_no), (dialog, which) -> {
            dialog.dismiss();
        });

        dialogDeleteDownload = builder.create();
        dialogDeleteDownload.show();
        // The layout is set after show(), when the dialog window exists; width fills the screen
        // and height wraps the content.
        dialogDeleteDownload.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    //region Connection aware
    private boolean hasCurrentDownload() {
        // A manually paused current item does not count, so the UI shows no waiting spinner for
        // it.
        return currentDownloading != null && !currentDownloading.isDownloadIsManualPaused();
    }

    private boolean isConnectionPreferred() {
        return DownloadSettingsUtil.networkMeetsPreferences(context);
    }

    public boolean shouldWaitForPreferredConnection() {
        boolean isConnected = SharedUtils.isConnectedOrConnectingToInternet(context);
        boolean isPreferredConnected = isConnectionPreferred();
        boolean hasCurrentDownload = hasCurrentDownload();
        // Example: Wi-Fi is the preferred network, the device is on mobile data and an item is
        // downloading without a manual pause, so the result is true; with no connection at all it
        // is false.
        boolean waitingForPreferred = isConnected && !isPreferredConnected && hasCurrentDownload;
        return waitingForPreferred;
    }

    /**
     * Updates the waiting indicator first, then sends queued bookmarks when connected, then pauses
     * or resumes the current download.
     */
    public void onConnectionChanged(boolean isConnected) {
        boolean waitingForPreferred = shouldWaitForPreferredConnection();
        notifyCallbacksWaitingPreferredConnectionChanged(waitingForPreferred);

        if (isConnected) {
            // Sends the positions and watched flags recorded while offline.
            syncBookmarksToServer();
        }
        resumeOrPauseDownload(isConnected);
    }

    private void resumeOrPauseDownload(boolean isConnected) {
        // Downloads continue only when connected and on a preferred network; any other combination
        // pauses.
        if (isConnected && isConnectionPreferred()) {
            autoResumeDownload();
        } else {
            autoPauseDownload();
        }
    }

    /**
     * Re-runs the connection logic with the current connectivity; the new preference itself is
     * read inside DownloadSettingsUtil by isConnectionPreferred.
     */
    public void onPreferredDownloadNetworkChanged(UserPreferences.NetworkPreferenceType type) {
        boolean isConnected = SharedUtils.isConnectedOrConnectingToInternet(context);
        onConnectionChanged(isConnected);
    }

    /** Pauses the current download automatically, unless it was paused manually */
    public void autoPauseDownload() {
        ItvLog.d(TAG, "autoPauseDownload()");
        // Matches an InProgress item, or a Paused item that was not paused by the user; pause()
        // only acts on items whose status is InProgress, and it marks the pause as automatic.
        if (currentDownloading != null && (currentDownloading.getDownloadStatus() == DownloadInfoStatus.InProgress
                || currentDownloading.getDownloadStatus() == DownloadInfoStatus.Paused && !currentDownloading.isDownloadIsManualPaused())) {
            ItvLog.d(TAG, "autoPauseDownload - offlineAssetObject=" + currentDownloading);
            pause(currentDownloading, false);
        }
    }

    /** Resumes the current download if it was not paused manually, otherwise tries the next one */
    public void autoResumeDownload() {
        // A current item not paused by the user is resumed; otherwise the queue is asked for the
        // next item, which also covers the case of no current item.
        if (currentDownloading != null && !currentDownloading.isDownloadIsManualPaused()) {
            // Currently there is item that needs to CONTINUE downloading
            resume(currentDownloading);
        } else {
            tryDownloadNext();
        }
    }

    /** Resets the item's statuses and schedules a new download attempt. */
    public void retry(final ItvVodAssetObject itvVodAssetObject) {
        // An item whose download or keys are not Ok is fully reset (download Pending, keys Ok,
        // options uninitialized, files deleted) so it downloads again from scratch. Rent and PRM
        // always go back to Pending so the server steps run again.
        OfflineAssetObject offlineAssetObject = find(itvVodAssetObject.getContentId());
        if (offlineAssetObject != null) {
            // Releases the slot first so the scheduled tryDownloadNext can pick this item or
            // another.
            if (offlineAssetObject == currentDownloading) {
                currentDownloading = null;
            }
            if (offlineAssetObject.getDownloadStatus() != DownloadInfoStatus.Ok || offlineAssetObject.getKeysStatus() != DownloadInfoStatus.Ok) {
                offlineAssetObject.setDownloadStatus(DownloadInfoStatus.Pending);
                offlineAssetObject.setKeysStatus(DownloadInfoStatus.Ok);
                offlineAssetObject.setOfflineOptionsInitialized(false);

                // Deletes any partial files in the downloader so the new attempt starts from zero.
                playerContentDownloader.delete(offlineAssetObject);
            }
            offlineAssetObject.setRentStatus(DownloadInfoStatus.Pending);
            offlineAssetObject.setPrmStatus(DownloadInfoStatus.Pending);

            assetStore.saveAsync(offlineAssetObject);

            notifyCallbacksStatusUpdate(offlineAssetObject);

            // Delayed rather than immediate, so a batch of retries or a quick burst of calls
            // produces one queue attempt.
            tryDownloadNextDelayed();
        }
    }

    private void tryDownloadNextDelayed() {
        handler.removeCallbacks(tryDownloadNextRunnable);
        // Removing first keeps at most one pending run; each call pushes it 2,500 ms past the
        // latest call.
        handler.postDelayed(tryDownloadNextRunnable, 2500);
    }

    /** Syncs bookmarks to server for the items that have changes waiting to be synced. */
    public void syncBookmarksToServer() {
        // Collects the items flagged while offline and sends them in one bulk request.
        ItvLog.v(TAG, "syncBookmarksToServer");
        List<OfflineAssetObject> itemsToBeSynced = new ArrayList<>();
        for (OfflineAssetObject offlineAssetObject : downloadList) {
            if (offlineAssetObject.isSyncBookmarkToServer()) {
                itemsToBeSynced.add(offlineAssetObject);
            }
        }
        if (itemsToBeSynced.size() > 0) {
            ItvLog.v(TAG, "syncBookmarksToServer itemsToBeSynced.size=" + itemsToBeSynced.size());
            // Sends the batch without waiting for its answer.
            ItvSession.getInstance().getEdgeManager().setBulkBookmarks(itemsToBeSynced).poke();

            // Flags are cleared and saved right after the request is sent, so each item is queued
            // for at most one bulk send per change.
            for (OfflineAssetObject offlineAssetObject : itemsToBeSynced) {
                offlineAssetObject.setSyncBookmarkToServer(false);
                assetStore.saveAsync(offlineAssetObject);
            }
        }
    }

    //endregion

    //region Add, remove and download single asset

    private OfflineAssetObject findAutoPaused() {
        // Returns the first item whose combined status is Paused and that the user did not pause.
        for (OfflineAssetObject offlineAssetObject : downloadList) {
            if (offlineAssetObject.getDownloadStatusCombined() == DownloadInfoStatus.Paused && !offlineAssetObject.isDownloadIsManualPaused()) {
                return offlineAssetObject;
            }
        }
        return null;
    }

    /**
     * Linear scan in queue order; returns the first item with the given combined status, or null.
     */
    private OfflineAssetObject find(DownloadInfoStatus downloadStatusCombined) {
        for (OfflineAssetObject offlineAssetObject : downloadList) {
            if (downloadStatusCombined == offlineAssetObject.getDownloadStatusCombined()) {
                return offlineAssetObject;
            }
        }
        return null;
    }

    /**
     * Returns the earliest Pending item, but stops and returns null as soon as an Unknown item is
     * met. Example: for [Ok, Unknown, Pending] the result is null, so the Pending item waits until
     * the earlier item's state is known.
     */
    private OfflineAssetObject findFirstPendingItem() {
        for (OfflineAssetObject offlineAssetObject : downloadList) {
            DownloadInfoStatus downloadInfoStatus = offlineAssetObject.getDownloadStatusCombined();
            if (downloadInfoStatus == DownloadInfoStatus.Unknown) {
                // Wait until the item's state is known
                ItvLog.d(TAG, "findFirstPendingItem - found Unknown status item, return NULL");
                return null;
            } else if (downloadInfoStatus == DownloadInfoStatus.Pending) {
                return offlineAssetObject;
            }
        }
        return null;
    }

    /**
     * Matches by content id; contentId must not be null, since it is the receiver of equals.
     */
    private OfflineAssetObject find(String contentId) {
        for (OfflineAssetObject offlineAssetObject : downloadList) {
            if (contentId.equals(offlineAssetObject.getContentId())) {
                return offlineAssetObject;
            }
        }
        return null;
    }

    public OfflineAssetObject find(CommonInfo commonInfo) {
        // Only VOD assets that DownloadContentInfo recognises as downloadable are looked up;
        // anything else yields null.
        if (DownloadContentInfo.getDownloadIfFor(commonInfo) != null && commonInfo instanceof ItvVodAssetObject) {
            return find(commonInfo.getContentId());
        }
        return null;
    }

    private boolean isInDownloadsList(String contentId) {
        return find(contentId) != null;
    }

    /**
     * Stays null when no storage root was available in the constructor.
     */
    private DownloadAssetStore assetStore;
    /**
     * Anchor view for the Snackbar shown when content is no longer available.
     */
    private View container;

    private ImageCacher imageCacher;

    public ImageCacher getImageCacher() {
        return imageCacher;
    }

    /**
     * An asset is usable only if downloading is allowed and the user is subscribed to it.
     */
    private boolean isAssetSubscribed(ItvVodAssetObject itvVodAssetObject) {
        return itvVodAssetObject.isDownloadAllowed() && itvVodAssetObject.isSubscribed();
    }

    /**
     * Process groupCallPromise:
     * 1. getPurchasePromise
     * 2. getPRMContentSourcePromise
     */
    private Promise<GroupPromiseResult> serverCallsBeforeDownloadsPromise(final ItvVodAssetObject itvVodAssetObject) {
        // Builds the server steps needed before a download: a purchase for free items not yet
        // purchased, otherwise a details call when PRM is due and a purchase proof token exists,
        // then the PRM call when due. Each step writes into one shared GroupPromiseResult; an
        // unsubscribed asset fails with DlUnavailableContentException.
        ItvLog.d(TAG, "serverCallsBeforeDownloadsPromise itvVodAssetObject=" + itvVodAssetObject);
        ItvLog.d(TAG, "serverCallsBeforeDownloadsPromise itvVodAssetObject isFree=" + itvVodAssetObject.isFree() + ", isPurchased=" + itvVodAssetObject.isPurchased());

        final GroupPromiseResult result = new GroupPromiseResult();
        Promise<GroupPromiseResult> purchaseOrDetailsPromise = null;

        // Free but not yet purchased: the purchase runs first, and its returned asset supplies the
        // purchasable unit.
        if (itvVodAssetObject.isFree() && !itvVodAssetObject.isPurchased()) {
            purchaseOrDetailsPromise = getPurchasePromise(itvVodAssetObject).then(new Promise.Eventual<Pair<VideoDetails, Playable>, GroupPromiseResult>() {
                @Override
                public Promise<GroupPromiseResult> event(Pair<VideoDetails, Playable> value) {
                    if (analyticsEventListener != null) {
                        // Every automatic purchase of a free item is reported to analytics.
                        analyticsEventListener.onVodPurchase(value.second);
                    }

                    if (value.second instanceof ItvVodAssetObject) {
                        final ItvVodAssetObject itvVodAssetObject1 = (ItvVodAssetObject) value.second;
                        itvVodAssetObject.setPurchasableUnit(itvVodAssetObject1.getPurchasableUnit());

                        // Checked on the object returned by the purchase, not on the one passed
                        // in, because that one carries the updated subscription state.
                        if (!isAssetSubscribed(itvVodAssetObject1)) {
                            return Promise.forError(new DlUnavailableContentException());
                        }
                    }
                    result.freeVodPurchaseResult = value;
                    return Promise.forValue(result);
                }
            });
        }

        OfflineAssetObject offlineAssetObject = itvVodAssetObject instanceof OfflineAssetObject ? (OfflineAssetObject) itvVodAssetObject : null;
        // PRM is due for an item not yet in the queue, for one whose PRM status is Pending, or
        // when its last PRM response is more than one hour old (3,600,000 ms). Example: a stored
        // item fetched 90 minutes ago with PRM Ok is due again.
        boolean callPrm = (CALL_PRM_BEFORE_DOWNLOAD && (offlineAssetObject == null || offlineAssetObject.getPrmStatus() == DownloadInfoStatus.Pending || offlineAssetObject.lastPrmResponseOlderThan(TimeUnit.HOURS.toMillis(1))));

        // A details call is made only when PRM is due, no purchase is running, and the asset
        // carries a purchase proof token.
        if (callPrm && purchaseOrDetailsPromise == null && itvVodAssetObject.getPurchaseProofToken() != null) {
            // Loading The VOD from persistence storage - we need to check purchasable details if they exist and this is done by calling Details, so
            // PRM call will be possible if he asset is subscribed and an error for not subscribed.

            purchaseOrDetailsPromise = ItvSession.getInstance().getEdgeManager().getDetailsPromise(itvVodAssetObject).then(new Promise.Eventual<VideoDetails, GroupPromiseResult>() {
                @Override
                public Promise<GroupPromiseResult> event(VideoDetails value) {
                    if (value instanceof ItvVodAssetObject) {
                        final ItvVodAssetObject itvVodAssetObject1 = (ItvVodAssetObject) value;
                        ItvLog.d(TAG, "serverCallsBeforeDownloadsPromise DETAILS PROMISE getPurchaseProofToken=" + itvVodAssetObject1.getPurchaseProofToken());
                        ItvLog.d(TAG, "serverCallsBeforeDownloadsPromise DETAILS PROMISE getDueDate=" + itvVodAssetObject1.getDueDate());
                        // The fresh purchasable unit from details is copied onto the queued
                        // object, which processItem later saves.
                        itvVodAssetObject.setPurchasableUnit(itvVodAssetObject1.getPurchasableUnit());

                        if (!isAssetSubscribed(itvVodAssetObject1)) {
                            return Promise.forError(new DlUnavailableContentException());
                        }
                    }
                    return Promise.forValue(result);
                }
            });
        }

        Promise<GroupPromiseResult> prmPromise = null;
        // Four cases: nothing to call gives an immediate result; purchase or details plus PRM run
        // one after the other; either one alone runs by itself.
        if (purchaseOrDetailsPromise == null && !callPrm) {
            // Nothing to do, return result with results
            ItvLog.d(TAG, "serverCallsBeforeDownloadsPromise no calls!");
            prmPromise = Promise.forValue(result);
        } else {
            ItvLog.d(TAG, "serverCallsBeforeDownloadsPromise there are calls");
            ItvLog.d(TAG, "serverCallsBeforeDownloadsPromise purchaseOrDetailsPromise=" + purchaseOrDetailsPromise);
            ItvLog.d(TAG, "serverCallsBeforeDownloadsPromise callPrm=" + callPrm);
            if (purchaseOrDetailsPromise != null) {
                if (callPrm) {
                    // PRM runs only after the purchase or details call succeeded, so a failure
                    // there skips PRM.
                    prmPromise = purchaseOrDetailsPromise.alsoPromise(value -> getPRMContentSourcePromiseNow(itvVodAssetObject, result));
                } else {
                    prmPromise = purchaseOrDetailsPromise;
                }
            } else {
                prmPromise = getPRMContentSourcePromiseNow(itvVodAssetObject, result);
            }
        }

        // For a queued item the statuses are set now, before any call answers, so the UI shows
        // which steps are running.
        if (offlineAssetObject != null) {
            if (purchaseOrDetailsPromise != null) {
                // A download still Pending keeps Pending; otherwise the step shows InProgress.
                // Example: a Failed download being retried shows rent InProgress.
                offlineAssetObject.setRentStatus(offlineAssetObject.getDownloadStatus() == DownloadInfoStatus.Pending ? DownloadInfoStatus.Pending : DownloadInfoStatus.InProgress);
            }
            if (callPrm) {
                offlineAssetObject.setPrmStatus(offlineAssetObject.getDownloadStatus() == DownloadInfoStatus.Pending ? DownloadInfoStatus.Pending : DownloadInfoStatus.InProgress);
            }
            notifyCallbacksStatusUpdate(offlineAssetObject);
        }
        return prmPromise;
    }

    /**
     * Runs the PRM loop and stores its accepted resource into the shared result.
     */
    private Promise<GroupPromiseResult> getPRMContentSourcePromiseNow(final ItvVodAssetObject itvVodAssetObject, final GroupPromiseResult result) {
        ItvLog.d(TAG, "getPRMContentSourcePromiseNow itvVodAssetObject getPurchaseProofToken=" + itvVodAssetObject.getPurchaseProofToken());
        // An asset not yet in the queue is wrapped in a temporary OfflineAssetObject with no save
        // path, only so the loop can run on it.
        OfflineAssetObject offlineAssetObject = itvVodAssetObject instanceof OfflineAssetObject ? (OfflineAssetObject) itvVodAssetObject : new OfflineAssetObject(itvVodAssetObject, null);

        Promise<PlayableResource> prmContentSourcePromise = getLoopPRMContentSourcePromiseNow(offlineAssetObject);

        return prmContentSourcePromise.then(new Promise.Eventual<PlayableResource, GroupPromiseResult>() {
            @Override
            public Promise<GroupPromiseResult> event(PlayableResource value) {
                result.prmContentSourceResult = value;
                return Promise.forValue(result);
            }
        });
    }

    /**
     * Entry point of the loop: attempt counter 0 and no caller promise yet.
     */
    Promise<PlayableResource> getLoopPRMContentSourcePromiseNow(final OfflineAssetObject offlineAssetObject) {
        return getLoopPRMContentSourcePromiseNow(offlineAssetObject, 0, null);
    }

    /**
     * Asks PRM for a playback source and, when the item already had a download resource, accepts
     * only a source whose comparison URL matches it, asking again otherwise. Counts start at 0 and
     * a new request is made only while callCount + 1 < 6, so at most six requests are made; every
     * request completes the same caller promise.
     */
    public Promise<PlayableResource> getLoopPRMContentSourcePromiseNow(final OfflineAssetObject offlineAssetObject, final int callCount, Promise<PlayableResource> callerPromise) {
        ItvLog.d(TAG, "getLoopPRMContentSourcePromise offlineAssetObject=" + offlineAssetObject + ", callCount=" + callCount + ", callerPromise=" + callerPromise);
        if (callerPromise == null) {
            // Created only on the first call; recursive calls pass it on so the original caller
            // sees one result.
            callerPromise = Promise.forLater();
        }
        final Promise<PlayableResource> finalCallerPromise = callerPromise;
        // Empty when the item has no download resource yet, in which case the first PRM answer is
        // accepted as is.
        final String initialPlaybackUrl = offlineAssetObject.getDownloadPlayableResource() != null ? getUrlForComparison(offlineAssetObject.getDownloadPlayableResource()) : "";
        ItvLog.d(TAG, "getLoopPRMContentSourcePromise, initialPlaybackUrl=" + initialPlaybackUrl);

        getPRMContentSourcePromise(offlineAssetObject, playerType).subscribe(new Promise.AbstractCallback<PlayableResource>() {
            @Override
            protected void onArrival(PlayableResource value) {
                ItvLog.d(TAG, "getLoopPRMContentSourcePromise onArrival callCount=" + callCount);
                if (value instanceof PRMManager.PRMContentSource) {
                    PRMManager.PRMContentSource prmContentSource = (PRMManager.PRMContentSource) value;
                    String newPlaybackUrl = getUrlForComparison(prmContentSource);
                    ItvLog.d(TAG, "getLoopPRMContentSourcePromise, prmContentSource.getIdentifierUrl()=" + newPlaybackUrl);
                    // Accepted when there was nothing to compare with, or when the URL matches the
                    // one the existing download was made from.
                    if (TextUtils.isEmpty(initialPlaybackUrl) || initialPlaybackUrl.equals(newPlaybackUrl)) {
                        ItvLog.d(TAG, "getLoopPRMContentSourcePromise onArrival resolve OK");
                        finalCallerPromise.resolve(Promise.forValue(value));
                        return;
                    } else if (callCount + 1 < 6 && !"".equals(prmContentSource.getPlaybackUrl())) {
                        prmContentSource.markForError(0);
                        getLoopPRMContentSourcePromiseNow(offlineAssetObject, callCount + 1, finalCallerPromise);
                        return;
                    }
                }
                ItvLog.d(TAG, "getLoopPRMContentSourcePromise onArrival resolve Error");
                // Reached when the answer is not a PRMContentSource, or when attempts ran out or
                // the playback URL was empty; the error uses the dl_prm_error text.
                finalCallerPromise.resolve(Promise.<PlayableResource>forError(new RuntimeException(context.getString(R.string.dl_prm_error))));
            }

            @Override
            protected void onError(Exception cause) {
                ItvLog.d(TAG, "getLoopPRMContentSourcePromise onError, resolve Error cause=" + cause);
                // on ResourceException and if we already have a playable resource - retry the same process
                if (cause instanceof PRMManager.ResourceException && !TextUtils.isEmpty(initialPlaybackUrl)) {
                    PRMManager.ResourceException clientException = (PRMManager.ResourceException) cause;
                    ItvLog.d(TAG, "getLoopPRMContentSourcePromise onError ResourceException code=" + clientException.getErrorCode());
                    // A ResourceException for an item that already has a resource is retried under
                    // the same six-request limit; any other error, or a first-time item, fails at
                    // once.
                    if (callCount + 1 < 6) {
                        ItvLog.d(TAG, "getLoopPRMContentSourcePromise onError ResourceException RETRY!!!");
                        getLoopPRMContentSourcePromiseNow(offlineAssetObject, callCount + 1, finalCallerPromise);
                        return;
                    }
                }

                // Passes the original cause on, so callers can tell, for example, a 404 from other
                // errors.
                finalCallerPromise.resolve(Promise.<PlayableResource>forError(cause));
            }
        });
        return callerPromise;
    }

    /**
     * Runs the server calls needed before downloading, adds the item to the downloads list
     * and tries to start the next download.
     *
     * @param itvVodAssetObject will be purchased if it is free and not purchased yet
     */
    public void addToDownloads(final ItvVodAssetObject itvVodAssetObject) {
        // Checks run in this order: storage space, preferred network, duplicate content id; each
        // failure is reported through onAddError and no server call is made.
        if (!hasEnoughSpaceToDownload(itvVodAssetObject)) {
            notifyCallbacksAddError(itvVodAssetObject, new DlInsufficientStorageException());
        } else if (!isConnectionPreferred()) {
            notifyCallbacksAddError(itvVodAssetObject, new DlPreferredNetworkException());
        } else if (isInDownloadsList(itvVodAssetObject.getContentId())) {
            notifyCallbacksAddError(itvVodAssetObject, new RuntimeException("Item already added"));
        } else {
            serverCallsBeforeDownloadsPromise(itvVodAssetObject).subscribe(new Promise.AbstractCallback<GroupPromiseResult>() {
                @Override
                protected void onArrival(GroupPromiseResult value) {
                    // Defaults to the asset passed in, but prefers the object returned by a free
                    // purchase, since it carries the new purchase data.
                    ItvVodAssetObject itvVodAssetObject1 = itvVodAssetObject;
                    if (value.freeVodPurchaseResult != null) {
                        notifyCallbacksItemPurchased(value.freeVodPurchaseResult);

                        if (value.freeVodPurchaseResult.second instanceof ItvVodAssetObject) {
                            itvVodAssetObject1 = (ItvVodAssetObject) value.freeVodPurchaseResult.second;
                        }
                    }
                    // add() can throw for a duplicate added while the server calls ran, or for an
                    // empty playback URL; both are reported as add errors.
                    try {
                        OfflineAssetObject offlineAssetObject = add(itvVodAssetObject1, value.prmContentSourceResult);
                        notifyCallbacksItemAdded(offlineAssetObject);
                        // The new item is Pending, so it starts only if no other item holds the
                        // slot.
                        tryDownloadNext();
                    } catch (Exception e) {
                        ItvLog.d(TAG, "addToDownloads onError exception=" + e);
                        e.printStackTrace();
                        notifyCallbacksAddError(itvVodAssetObject, e);
                    }

                }

                @Override
                protected void onError(Exception cause) {
                    ItvLog.d(TAG, "addToDownloads onError cause=" + cause);
                    notifyCallbacksAddError(itvVodAssetObject, cause);
                }
            });
        }
    }

    /**
     * Called only from addToDownloads
     */
    private OfflineAssetObject add(ItvVodAssetObject itvVodAssetObject, PlayableResource playableResource) throws Exception {
        // Checked again because the list may have changed during the asynchronous server calls
        // started by addToDownloads.
        if (isInDownloadsList(itvVodAssetObject.getContentId())) {
            throw new IllegalStateException("Item already added");
        } else {
            // Refreshes the save location so the item is stored under the currently preferred
            // root.
            applyDownloadSettingsFromStore();
            // The item's files go under <root>/<userId>/player.
            OfflineAssetObject offlineAssetObject = new OfflineAssetObject(itvVodAssetObject, downloadRootDirPlayer.getAbsolutePath());

            offlineAssetObject.setDownloadPlayableResource(playableResource);

            if (playableResource instanceof PRMManager.PRMContentSource) {
                offlineAssetObject.setPrmKeys((PRMManager.PRMContentSource) playableResource);
            }

            // Download bitrate and languages are fixed on the item when it is added.
            offlineAssetObject.setDownloadPreferredBitrate(DownloadSettingsUtil.getPreferredBitrate());
            offlineAssetObject.setDownloadPreferredAudioLanguages(preferredAudioLangs);
            offlineAssetObject.setDownloadPreferredSubtitleLanguages(preferredSubtitleLangs);

            // Items without a resource or with an empty playback URL are rejected before anything
            // is saved or listed.
            if (!validateDownloadPlaybackResource(offlineAssetObject)) {
                ItvLog.e(TAG, "add() Item not added to downloads list, has empty playback url!");
                throw new IllegalStateException("Playback url is empty");
            }

            // Saved before being listed; the list is the live queue that tryDownloadNext scans.
            assetStore.saveAsync(offlineAssetObject);

            downloadList.add(offlineAssetObject);

            return offlineAssetObject;
        }
    }

    /**
     * Valid only with a resource whose playback URL is neither null nor empty.
     */
    private boolean validateDownloadPlaybackResource(OfflineAssetObject offlineAssetObject) {
        PlayableResource playableResource = offlineAssetObject.getDownloadPlayableResource();
        return playableResource != null && !TextUtils.isEmpty(playableResource.getPlaybackUrl());
    }

    /** Remove the item from the downloads list, delete its stored data and files */
    public void remove(final ItvVodAssetObject itvVodAssetObject) {
        // remove database object
        OfflineAssetObject offlineAssetObject = find(itvVodAssetObject.getContentId());
        // Unknown content ids are ignored, with no notifications.
        if (offlineAssetObject != null) {
            assetStore.deleteAsync(offlineAssetObject, new DownloadAssetStore.TaskDelegate() {
                @Override
                public void onDeleteAsyncCompleted(OfflineAssetObject offlineAssetObject) {
                    notifyCallbacksAsyncRemoveCompleted(offlineAssetObject);
                }
            });

            // Removed from the queue before the pending promise is failed, so processItem's error
            // handler no longer finds the item and does not mark it Failed.
            downloadList.remove(offlineAssetObject);
            // Remove files if there are any
            playerContentDownloader.delete(offlineAssetObject);
            notifyCallbacksItemRemoved(offlineAssetObject);

            // Fails a processItem chain still waiting for initialization of this item.
            removeLaterPromise(offlineAssetObject, true);

            // Only removing the current item frees the slot, starts the next item and refreshes
            // the waiting indicator.
            if (offlineAssetObject == currentDownloading) {
                currentDownloading = null;
                tryDownloadNext();

                boolean waitingForPreferred = shouldWaitForPreferredConnection();
                notifyCallbacksWaitingPreferredConnectionChanged(waitingForPreferred);
            }
        }
    }

    public void pause(final ItvVodAssetObject itvVodAssetObject) {
        pause(itvVodAssetObject, true);
    }

    /**
     * Acts only on an InProgress item: the downloader suspends it, the pause kind is recorded
     * (true from the public pause, false from autoPauseDownload) and the status becomes Paused.
     */
    private void pause(final ItvVodAssetObject itvVodAssetObject, boolean isManualPause) {
        OfflineAssetObject offlineAssetObject = find(itvVodAssetObject.getContentId());
        if (offlineAssetObject != null && offlineAssetObject.getDownloadStatus() == DownloadInfoStatus.InProgress) {
            playerContentDownloader.suspend(offlineAssetObject);

            offlineAssetObject.setDownloadIsManualPaused(isManualPause);
            offlineAssetObject.setDownloadStatus(DownloadInfoStatus.Paused);

            assetStore.saveAsync(offlineAssetObject);
        }
    }

    /**
     * Without a preferred network nothing is resumed and the listener's onNoPreferredConnection is
     * called instead.
     */
    public void resume(ItvVodAssetObject itvVodAssetObject) {
        if (!isConnectionPreferred()) {
            notifyCallbacksNoPreferredConnection();
            return;
        }

        OfflineAssetObject offlineAssetObject = find(itvVodAssetObject.getContentId());
        if (offlineAssetObject != null) {
            // Runs only when the slot is free or already held by this item; a request for another
            // item while one is downloading is ignored.
            if (currentDownloading == null || currentDownloading == offlineAssetObject) {
                offlineAssetObject.setDownloadIsManualPaused(false);
                processItem(offlineAssetObject);
            }
        }
    }

    /**
     * Ascending by creation timestamp; a null list is left alone.
     */
    private void sortList(List<OfflineAssetObject> value) {
        if (value != null) {
            Collections.sort(value, new Comparator<OfflineAssetObject>() {
                @Override
                public int compare(OfflineAssetObject lhs, OfflineAssetObject rhs) {
                    return Long.compare(lhs.getDownloadCreateTs(), rhs.getDownloadCreateTs());
                }
            });
        }
    }

    /**
     * The live queue itself, not a copy.
     */
    public List<OfflineAssetObject> getDownloadList() {
        return downloadList;
    }
    //endregion

    //region Download state messages

    private void showRenewFailedMessage() {
        // Uses the container view passed to the constructor.
        ItvLog.d(TAG, "processItem onError: show unavailable toast");
        Snackbar.make(container, R.string.dlgo_msg_asset_removed, Snackbar.LENGTH_SHORT).show();
    }

    private void notifyCallbacksItemAdded(OfflineAssetObject offlineObject) {
        if (callbacks != null) {
            callbacks.onItemAdded(offlineObject);
        }
    }

    private void notifyCallbacksItemRemoved(OfflineAssetObject offlineObject) {
        if (callbacks != null) {
            callbacks.onItemRemoved(offlineObject);
        }
    }

    private void notifyCallbacksAsyncRemoveCompleted(OfflineAssetObject offlineAssetObject) {
        if (callbacks != null) {
            callbacks.onAsyncRemoveCompleted(offlineAssetObject);
        }
    }

    /**
     * Every status change reaches the listener through this single helper.
     */
    private void notifyCallbacksStatusUpdate(OfflineAssetObject offlineObject) {
        if (callbacks != null) {
            callbacks.onItemStatusUpdate(offlineObject);
        }
    }

    private void notifyCallbacksItemPurchased(Pair<VideoDetails, Playable> rentedVideoListPlayablePair) {
        if (callbacks != null) {
            callbacks.onPurchased(rentedVideoListPlayablePair);
        }
    }

    private void notifyCallbacksAddError(ItvVodAssetObject itvVodAssetObject, Exception e) {
        if (callbacks != null) {
            callbacks.onAddError(itvVodAssetObject, e);
        }
    }

    private void notifyCallbacksWaitingPreferredConnectionChanged(boolean waitingPreferredConnection) {
        if (callbacks != null) {
            callbacks.onWaitingPreferredConnectionChanged(waitingPreferredConnection);
        }
    }

    private void notifyCallbacksNoPreferredConnection() {
        if (callbacks != null) {
            callbacks.onNoPreferredConnection();
        }
    }
    //endregion


    //region Series items

    public List<OfflineAssetObject> getItemsWithSeriesContentId(String seriesContentId) {
        // Collects, in queue order, the items whose series content id matches; items without a
        // series are skipped.
        List<OfflineAssetObject> orderedByBookmark = new ArrayList<>();
        for (OfflineAssetObject offlineAssetObject : downloadList) {
            ItvVodSeriesObject itvVodSeriesObject = offlineAssetObject.getSeries();
            if (itvVodSeriesObject != null && seriesContentId.equals(itvVodSeriesObject.getContentId())) {
                orderedByBookmark.add(offlineAssetObject);
            }
        }
        return orderedByBookmark;
    }
    //endregion

    //region methods for easy access

    private Promise<Pair<VideoDetails, Playable>> getPurchasePromise(Purchasable purchasable) {
        // Purchase request for free items, sent through the VOD data manager's edge manager.
        return vodDataManager.getEdgeManager().getPurchasePromise(purchasable);
    }

    /**
     * A single PRM playback request; the retry loop above calls this for each attempt.
     */
    public Promise<PlayableResource> getPRMContentSourcePromise(Playable playable, PlayerType playerType) {
        return prmManager.requestPlayback(playable, playerType);
    }

    //endregion

    //region storage calculations

    /** Free space that must remain on the storage after a download. */
    private static final long NEEDED_FREE_SPACE_BUFFER_BYTES = 100L * 1024L * 1024L;

    /** Compare to actually free space on storage. */
    public boolean hasEnoughSpaceToDownload(ItvVodAssetObject itvVodAssetObject) {
        // Example: 1,000,000,000 bytes estimated free and a 900,000,000-byte item leaves
        // 100,000,000, which is not above the 104,857,600-byte (100 MiB) buffer, so the answer is
        // false.
        return getEstimatedFreeSpace() - getEstimatedDownloadSize(itvVodAssetObject) > NEEDED_FREE_SPACE_BUFFER_BYTES;
    }

    /** Sum of download items' size from local calculation for particular device storage location */
    public long getDownloadedSize() {
        // Counts items whose save path contains the preferred root path; when there is no root the
        // path is empty and every item's path contains it, so all items are summed.
        File downloadsRoot = DownloadSettingsUtil.getPreferredDownloadsRootDir(context);
        String downloadsRootPath = (downloadsRoot != null) ? downloadsRoot.getAbsolutePath() : "";
        long downloadedSize = 0;
        for (OfflineAssetObject offlineAssetObject : downloadList) {
            if (offlineAssetObject.getDownloadSavePathPlayer().contains(downloadsRootPath)) {
                downloadedSize += offlineAssetObject.getDownloadSize();
            }
        }
        return downloadedSize;
    }

    /** Remaining minus still to be downloaded. */
    public long getEstimatedFreeSpace() {
        // Subtracts from the storage's free space what queued items still need, so several queued
        // downloads are not each measured against the same free space.
        long preferredStorageFreeSpaceBytes = DownloadSettingsUtil.getPreferredStorageFreeSpace(context);
        File rootDownloads = DownloadSettingsUtil.getPreferredDownloadsRootDir(context);
        String rootDownloadsPath = rootDownloads != null ? rootDownloads.getAbsolutePath() : "";

        long stillToBeDownloaded = 0;
        for (OfflineAssetObject offlineAssetObject : downloadList) {
            DownloadInfoStatus downloadStatus = offlineAssetObject.getDownloadStatus();
            String savePathLocation = offlineAssetObject.getDownloadSavePathPlayer();
            // Finished items and items saved outside the current root are skipped; an empty root
            // path again matches every item.
            if (downloadStatus != DownloadInfoStatus.Ok && savePathLocation.contains(rootDownloadsPath)) {
                long downloadSize = offlineAssetObject.getDownloadSize();
                // InProgress items count their full size; other unfinished items count only the
                // part their progress has not covered yet.
                if (downloadStatus == DownloadInfoStatus.InProgress) {
                    stillToBeDownloaded += downloadSize;
                } else {
                    float percentDownloaded = offlineAssetObject.getDownloadProgress();
                    // Progress is a percentage. Example: 1,000,000 bytes at 40 gives 400,000 done,
                    // so 600,000 is added.
                    long downloadedSize = (long) (downloadSize * percentDownloaded / 100);
                    stillToBeDownloaded += (downloadSize - downloadedSize);
                }
            }
        }

        // Floored at 0, so a queue larger than the free space reports 0 rather than a negative
        // number.
        return Math.max(0, preferredStorageFreeSpaceBytes - stillToBeDownloaded);
    }

    /**
     * Uses the item's duration in seconds and the preferred bitrate.
     */
    public static long getEstimatedDownloadSize(ItvVodAssetObject itvVodAssetObject) {
        long prefBitRate = DownloadSettingsUtil.getPreferredBitrate();
        long durationInSec = itvVodAssetObject.getDuration();
        return getEstimatedDownloadSizeBytes(prefBitRate, durationInSec);
    }

    public static long getEstimatedDownloadSizeBytes(long bitrate, long duration) {
        // Bitrate is divided by 8 first, with integer division. Example: 2,000,000 over 3,600
        // seconds gives 250,000 × 3,600 = 900,000,000 bytes.
        long downloadSizeEstimated = duration * (bitrate / 8);
        return downloadSizeEstimated;
    }

    /**
     * Short, locale-aware size text from the platform formatter, for example about 900 MB for
     * 900,000,000 bytes.
     */
    public static String formatSize(Context context, long sizeInBytes) {
        return Formatter.formatShortFileSize(context, sizeInBytes);
    }

    //endregion

    //region ImageRequest methods

    /**
     * Do NOT set callback directly.
     * Instead a Message is used, obtained via new ImagePromise.ImageHandler().obtainMessage();
     */
    public static ImageRequest getImageRequestNoCallback(Context context, CommonInfo commonInfo) {
        // The request carries a Message from ImagePromise's handler instead of a callback, as the
        // comment above requires.
        return getImageRequestBuilderDefault(context, commonInfo).setMessage(new ImagePromise.ImageHandler().obtainMessage()).build();
    }

    public static ImageRequest.Builder getImageRequestBuilderDefault(Context context, CommonInfo commonInfo) {
        Pair<Integer, Integer> widthHeight = getImageSizePair(context, commonInfo);
        // Sized by getImageSizePair and limited to the mandatory and optional tags used for
        // downloads.
        return new ImageRequest.Builder(ItvSession.getInstance().getEdgeManager(), widthHeight.first, widthHeight.second)
                .setCommonInfo(commonInfo)
                .addTagsMandatory(ImageTagsHelper.getMandatoryTagsDownloads())
                .addTagsOptional(ImageTagsHelper.getOptionalTagsDownloads());

    }

    /**
     * Standard width and height for image loading - items of a series use landscape dimensions,
     * all others use portrait dimensions
     */
    public static Pair<Integer, Integer> getImageSizePair(Context context, CommonInfo commonInfo) {
        // Only a downloaded item with a series gets landscape size; other downloaded items and
        // every other CommonInfo get portrait size.
        if (commonInfo instanceof OfflineAssetObject && ((OfflineAssetObject) commonInfo).getSeries() != null) {
            int width = context.getResources().getDimensionPixelSize(R.dimen.dl_image_landscape_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.dl_image_landscape_height);
            return new Pair<>(width, height);
        } else {
            int width = context.getResources().getDimensionPixelSize(R.dimen.dl_image_portrait_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.dl_image_portrait_height);
            return new Pair<>(width, height);
        }
    }

    /** Check if current player is active, downloaded asset, and that it is 'currently' playing */
    public static boolean isCurrentlyPlaying(List<? extends ItvVodAssetObject> downloadList, SharedPlayer player) {
        // True only when a player exists and is active, its current content is an offline video,
        // and that content id appears in the given list.
        if (player != null) {
            CommonInfo playerContent = player.getCurrentContent();
            if (playerContent != null && player.isActive() && player.isOfflineVideo(playerContent)) {
                for (ItvVodAssetObject item : downloadList) {
                    if (playerContent.getContentId().equals(item.getContentId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //endregion

    private static class GroupPromiseResult {
        /**
         * Filled only after a successful free purchase; it stays null when no purchase ran.
         */
        public Pair<VideoDetails, Playable> freeVodPurchaseResult;

        // Keeps track of the PRM data.
        public PlayableResource prmContentSourceResult;
    }

    /** Starts the playback expiration countdown for the item with the given content id */
    public void setPlaybackStartTs(String contentId) {
        // Unknown content ids are ignored.
        OfflineAssetObject offlineAssetObject = find(contentId);
        if (offlineAssetObject != null) {
            setPlaybackStartTs(offlineAssetObject);
        }
    }

    /** Starts the playback expiration countdown if the downloader doesn't track the playback duration itself */
    public void setPlaybackStartTs(final OfflineAssetObject offlineAssetObject) {
        ItvLog.d(TAG, "setPlaybackStartTs offlineAssetObject=" + offlineAssetObject);
        long prmPlaybackExpirationTs = offlineAssetObject.getPrmPlaybackExpirationTs();
        long prmPlaybackDurationSec = offlineAssetObject.getPrmPlaybackDurationSec();
        ItvLog.d(TAG, "setPlaybackStartTs prmPlaybackExpirationTs=" + prmPlaybackExpirationTs + ", prmPlaybackDurationSec=" + prmPlaybackDurationSec);
        // Starts the countdown only once: when the downloader does not track duration itself, no
        // expiration has been set yet (0) and a positive duration exists. Example: 172,800 seconds
        // sets expiration 172,800,000 ms from now.
        if (!playerContentDownloader.tracksPlaybackDuration() && prmPlaybackExpirationTs == 0 && prmPlaybackDurationSec > 0) {
            offlineAssetObject.setPrmPlaybackExpirationTsFromNow(prmPlaybackDurationSec * 1000);
            assetStore.saveAsync(offlineAssetObject);
        }
    }

}
