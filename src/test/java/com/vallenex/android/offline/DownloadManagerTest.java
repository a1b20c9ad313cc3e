/*
 * Drives DownloadManager through its add, status, remove and playback-start calls in a Robolectric
 * app context, with each test building a fresh manager over a temporary folder. setUp puts
 * UserPreferences into the ItvSession singleton by reflection and points the preferred download
 * location at that folder, so the asset store under CUSTOMER/assets and the player files under
 * CUSTOMER/player both live there. managerWithStoredItem saves one bought asset with no active
 * network and waits until the manager has loaded it, and most tests start from that item.
 * Downloader reports reach the item through a CDownloader whose callbacks are the manager, so they
 * take the same status paths a real download takes. addErrors gathers every onAddError exception
 * for the assertions.
 */
package com.vallenex.android.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.util.Pair;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.UserPreferences;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.constants.PlayerType;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.offline.exception.DlInsufficientStorageException;
import com.vallenex.android.offline.exception.DlPreferredNetworkException;
import com.vallenex.android.playback.CDownloader;
import com.vallenex.android.playback.PlayerContentDownloaderImpl;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener.VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The download queue's rules: what may be added, how the downloader's reports and the SDK's
 * licence refusal move an item's statuses, and the storage, key and viewing-window rules built on
 * them. Runs in the app (its session and offline store) on the player SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * Customer id given to both UserPreferences and DownloadManager; the test's asset and player
     * folders are named after it, so all three must agree.
     */
    private static final String CUSTOMER = "cust1";

    /**
     * A new root for each test, deleted afterwards; it is the download location, so stored items,
     * partial files and free-space readings all come from it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled only by onAddError, in the order the manager reports; the first test reads it right
     * after its add calls without waiting, so the errors must already have arrived by then.
     */
    private final List<Exception> addErrors = new ArrayList<>();
    private ItvSession session;
    /**
     * Shared by the manager and by every downloader the tests build, so both see the same current
     * account.
     */
    private SessionDataManager sessionData;
    /**
     * The root that storeDownload hands to each OfflineAssetObject, so files written below it
     * belong to the stored item.
     */
    private File playerDir;

    /**
     * Every callback is a no-op except onAddError; newManager registers this one object on every
     * manager.
     */
    private final DownloadManager.Callbacks callbacks = new DownloadManager.Callbacks() {
        @Override public void onItemStatusUpdate(OfflineAssetObject offlineObject) { }
        @Override public void onItemAdded(OfflineAssetObject offlineObject) { }
        @Override public void onItemRemoved(OfflineAssetObject offlineObject) { }
        @Override public void onAsyncRemoveCompleted(OfflineAssetObject offlineObject) { }
        @Override public void onPurchased(Pair<VideoDetails, Playable> rentedVideoListPlayablePair) { }
        @Override public void onAddError(ItvVodAssetObject itvVodAssetObject, Exception e) { addErrors.add(e); }
        @Override public void onWaitingPreferredConnectionChanged(boolean waitingForPreferredConnection) { }
        @Override public void onNoPreferredConnection() { }
    };

    @Before
    public void setUp() throws Exception {
        session = ItvSession.getInstance();
        UserPreferences preferences = new UserPreferences(context, CUSTOMER);
        // The login hands the customer's preferences to the session (ItvSessionLogin).
        Field userPreferences = ItvSession.class.getDeclaredField("mUserPreferences");
        userPreferences.setAccessible(true);
        userPreferences.set(session, preferences);
        // Set after the preferences are on the session, through the same object the session holds,
        // so the manager finds its stores under the temporary root.
        preferences.setDownloadPreferredLocation(folder.getRoot().getPath());
        preferences.setDownloadPreferredBitrate("3000000");

        sessionData = new SessionDataManager(context, session);
        // Gives sessionData a current account before any manager or downloader is built on it.
        sessionData.setCurrentAccount(new UserAccountObject(new JSONObject("{\"accountId\":\"a1\",\"pin\":\"0000\",\"primaryAudioLanguage\":\"en\","
                + "\"primarySubtitleLanguage\":\"en\",\"imageUnfocused\":{\"URLsuffix\":\"\"}}"), false));
        // Must match where storeDownload roots its item, or the files written by the tests would
        // not count as the item's.
        playerDir = new File(folder.getRoot(), CUSTOMER + "/player");
    }

    /** -1: no network. */
    private void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type, such as -1, clears the active network so the device reads as offline;
        // any other value becomes a connected NetworkInfo of that ConnectivityManager type,
        // subtype 0, available.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A bought asset in the customer's offline store, as an earlier session left it. */
    private void storeDownload(String contentId) throws Exception {
        // The rentId field together with Ok rent and PRM statuses marks the asset as already
        // bought; its files are rooted at playerDir.
        OfflineAssetObject item = new OfflineAssetObject(OfflineTestAssets.vod(contentId, 60, "\"rentId\":\"r1\""), playerDir.getPath());
        item.setRentStatus(DownloadInfoStatus.Ok);
        item.setPrmStatus(DownloadInfoStatus.Ok);
        // A new DownloadAssetStore on the same assets folder the manager reads, running on the
        // session bus's cpu executor.
        new DownloadAssetStore(context, new File(folder.getRoot(), CUSTOMER + "/assets"), session.getBus().cpu, new ImageCacher(context)).save(item);
    }

    /** Offline, so the loaded list starts no server calls. */
    private DownloadManager managerWithStoredItem() throws Exception {
        setNetwork(-1);
        storeDownload("a1");
        DownloadManager manager = newManager();
        // The manager loads its stored items asynchronously; waitFor polls until the one item
        // appears, and the assert then checks that the count holds once waiting ends.
        OfflineTestAssets.waitFor(() -> manager.getDownloadList().size() == 1);
        assertEquals(1, manager.getDownloadList().size());
        return manager;
    }

    private DownloadManager newManager() {
        // Null for the collaborators these tests never touch and ExoPlayer as player type; the
        // content downloader shares sessionData.
        DownloadManager manager = new DownloadManager(context, null, CUSTOMER, new PlayerContentDownloaderImpl(context, null, null, sessionData),
                sessionData, null, null, null, PlayerType.ExoPlayer);
        manager.addCallback(callbacks);
        return manager;
    }

    private CDownloader downloaderFor(DownloadManager manager, OfflineAssetObject item) {
        // The callbacks go to the manager and the current item is set, so
        // onVOStreamingDownloaderEvent reports land on that item through the manager's status
        // paths.
        CDownloader downloader = new CDownloader(context, null, null, sessionData);
        downloader.setCallbacks(manager);
        downloader.setCurrentItem(item);
        return downloader;
    }

    private static File write(File file, int size) throws Exception {
        // Creates missing folders first; the file then holds size zero bytes, so its length equals
        // size, which the size assertions add up.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Nothing is added without room for it and a 100 MB reserve, off the preferred network, or twice. */
    @Test
    public void addingNeedsStorageThePreferredNetworkAndANewItem() throws Exception {
        DownloadManager manager = managerWithStoredItem();

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The largest int as the size argument cannot fit beside the reserve in the temporary
        // folder's free space, so this fails on storage while on Wi-Fi.
        manager.addToDownloads(OfflineTestAssets.vod("big", Integer.MAX_VALUE, ""));
        setNetwork(ConnectivityManager.TYPE_MOBILE); // the preference is Wi-Fi only unless changed
        // A small item passes the storage rule, so only the mobile network refuses it.
        manager.addToDownloads(OfflineTestAssets.vod("small", 60, ""));
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // a1 is the stored item's id; small and on Wi-Fi, only the duplicate rule is left to
        // refuse it.
        manager.addToDownloads(OfflineTestAssets.vod("a1", 60, ""));

        // One refusal for each call, in call order.
        assertEquals(3, addErrors.size());
        assertTrue(addErrors.get(0) instanceof DlInsufficientStorageException);
        assertTrue(addErrors.get(1) instanceof DlPreferredNetworkException);
        assertEquals("Item already added", addErrors.get(2).getMessage());
    }

    /** Progress reports, then the manifest and the end of the download, make the item playable offline. */
    @Test
    public void downloaderEventsTakeTheItemToTheFinishedState() throws Exception {
        DownloadManager manager = managerWithStoredItem();
        OfflineAssetObject item = manager.getDownloadList().get(0);
        CDownloader downloader = downloaderFor(manager, item);

        // The manager's own status entry; with the stored rent and PRM statuses Ok, the combined
        // status shows InProgress and the progress is kept at 40.
        manager.onStatusUpdate(item, DownloadInfoStatus.InProgress, 40f);
        assertEquals(DownloadInfoStatus.InProgress, item.getDownloadStatusCombined());
        assertEquals(40f, item.getDownloadProgress(), 0f);

        // Both files sit in the stored item's a1 folder; 100 plus 5000 bytes is the size the item
        // should report after END.
        File manifest = write(new File(playerDir, "a1/index.m3u8"), 100);
        File segment = write(new File(playerDir, "a1/seg0.ts"), 5000);
        // MANIFEST_OK carries the manifest path as its last argument; END carries none.
        downloader.onVOStreamingDownloaderEvent(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK, 0, 0, manifest.getPath());
        downloader.onVOStreamingDownloaderEvent(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_END, 0, 0, null);

        assertEquals(DownloadInfoStatus.Ok, item.getDownloadStatusCombined());
        assertTrue(item.isDownloaded());
        // The actual size is the sum of the files on disk, 5100 bytes, not a number the downloader
        // reported.
        assertEquals(manifest.length() + segment.length(), item.getDownloadActualSizeBytes());
        assertEquals(manifest.getPath(), item.getDownloadedFilePathFallback());
    }

    /** The stand-in refuses the SDK licence at open: the download fails and its progress resets. */
    @Test
    public void licenceRefusalFailsTheDownload() throws Exception {
        DownloadManager manager = managerWithStoredItem();
        OfflineAssetObject item = manager.getDownloadList().get(0);
        // A local URL; with false as the first flag, the resource is the kind the licence check
        // refuses when the download opens.
        item.setDownloadPlayableResource(OfflineTestAssets.resource(false, "http://127.0.0.1:9/a1/index.m3u8"));
        // Progress 40 first, so that the reset to 0 after the failure can be seen.
        manager.onStatusUpdate(item, DownloadInfoStatus.InProgress, 40f);

        // download runs asynchronously; the wait polls the plain download status, and only then
        // are the combined status and progress read.
        downloaderFor(manager, item).download(item);
        OfflineTestAssets.waitFor(() -> item.getDownloadStatus() == DownloadInfoStatus.Failed);

        assertEquals(DownloadInfoStatus.Failed, item.getDownloadStatusCombined());
        assertEquals(0f, item.getDownloadProgress(), 0f);
    }

    /**
     * A failed key renewal fails the keys only and keeps the download; new keys make it playable
     * again; a refused licence of a downloaded item expires its keys.
     */
    @Test
    public void keyRenewalOutcomesSetTheKeysOfADownloadedItem() throws Exception {
        DownloadManager manager = managerWithStoredItem();
        OfflineAssetObject item = manager.getDownloadList().get(0);
        CDownloader downloader = downloaderFor(manager, item);
        // Marks the item finished with 5000 bytes and its manifest path without writing any file,
        // so the key events below act on a downloaded item.
        manager.onDownloaded(item, 5000, new File(playerDir, "a1/index.m3u8").getPath());

        // Keys in progress stand for a renewal under way; a failed licence check then fails only
        // the keys and leaves the download status Ok.
        item.setKeysStatus(DownloadInfoStatus.InProgress);
        downloader.onVOStreamingDownloaderEvent(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_LISENCE_CHECK_FAIL, 0, 0, null);
        assertEquals(DownloadInfoStatus.Failed, item.getKeysStatus());
        assertEquals(DownloadInfoStatus.Ok, item.getDownloadStatus());

        // Ready keys bring the combined status back to Ok.
        downloader.onVOStreamingDownloaderEvent(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_KEY_READY, 0, 0, null);
        assertEquals(DownloadInfoStatus.Ok, item.getDownloadStatusCombined());

        // A DRM failure on a downloaded item reads as Expired, not Failed.
        downloader.onVOStreamingDownloaderEvent(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_FAIL, 0, 0, null);
        assertEquals(DownloadInfoStatus.Expired, item.getDownloadStatusCombined());
    }

    /**
     * Before offline playback the keys are checked: encrypted content whose licence has no time left
     * (the stand-in never grants one) counts as expired; content in the clear never does.
     */
    @Test
    public void offlinePlaybackFindsTheKeysOfEncryptedContentExpired() throws Exception {
        DownloadManager manager = managerWithStoredItem();
        OfflineAssetObject item = manager.getDownloadList().get(0);
        manager.onDownloaded(item, 5000, new File(playerDir, "a1/index.m3u8").getPath());
        // Built on its own, apart from the manager's downloader, on the same sessionData.
        PlayerContentDownloaderImpl downloader = new PlayerContentDownloaderImpl(context, null, null, sessionData);

        // Same URL both times; only the resource's first flag changes, and with it the result:
        // false gives false, true gives true.
        item.setDownloadPlayableResource(OfflineTestAssets.resource(false, "http://127.0.0.1:9/a1/index.m3u8"));
        assertFalse(downloader.checkExpiredKeysAndNotify(item));
        item.setDownloadPlayableResource(OfflineTestAssets.resource(true, "http://127.0.0.1:9/a1/index.m3u8"));
        assertTrue(downloader.checkExpiredKeysAndNotify(item));
    }

    /** A paused download keeps only its remaining part reserved from the free space. */
    @Test
    public void pausedDownloadReservesOnlyWhatIsLeft() throws Exception {
        DownloadManager manager = managerWithStoredItem();
        OfflineAssetObject item = manager.getDownloadList().get(0);
        // 1,000,000,000 bytes at 40 % leaves 60 %, that is 600,000,000 bytes, still to reserve.
        item.setDownloadActualSizeBytes(1_000_000_000L);
        manager.onStatusUpdate(item, DownloadInfoStatus.Paused, 40f);

        long free = DownloadSettingsUtil.getPreferredStorageFreeSpace(context);
        // Estimated free space is the current free space minus those 600,000,000 bytes, floored at
        // 0; the 50,000,000 tolerance absorbs changes in free space between the two readings.
        assertEquals(Math.max(0, free - 600_000_000L), manager.getEstimatedFreeSpace(), 50_000_000L);
    }

    /** A stored download whose file was cut short is skipped; the other downloads still load. */
    @Test
    public void aTruncatedStoredItemLeavesTheOthersListed() throws Exception {
        // Named like the store's file for a2 but holding an unfinished JSON object, and written
        // before any manager loads.
        File truncated = new File(folder.getRoot(), CUSTOMER + "/assets/vod_asset_a2.json");
        truncated.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(truncated)) {
            out.write("{\"contentId\":\"a2\",".getBytes());
        }

        // Exactly one item is listed, and it is a1, so loading carried on past the broken file.
        assertEquals("a1", managerWithStoredItem().getDownloadList().get(0).getContentId());
    }

    /** Removing an unfinished download deletes its partial files. */
    @Test
    public void removingAnUnfinishedDownloadDeletesItsFiles() throws Exception {
        DownloadManager manager = managerWithStoredItem();
        OfflineAssetObject item = manager.getDownloadList().get(0);
        // A partial segment in the stored item's folder; the item was never marked downloaded.
        File part = write(new File(playerDir, "a1/seg0.ts"), 5000);

        // List and file are checked right after the call, with no wait.
        manager.remove(item);

        assertTrue(manager.getDownloadList().isEmpty());
        assertFalse(part.exists());
    }

    /** The viewing window of a PRM grant starts at the first playback and not again. */
    @Test
    public void firstPlaybackStartsTheViewingWindowOnce() throws Exception {
        DownloadManager manager = managerWithStoredItem();
        OfflineAssetObject item = manager.getDownloadList().get(0);
        // A 60-second window, so the expiration should be the first playback time plus 60,000 ms.
        item.setPrmPlaybackDurationSec(60);

        long before = System.currentTimeMillis();
        manager.setPlaybackStartTs(item.getContentId());
        long expiration = item.getPrmPlaybackExpirationTs();
        // The call ran between before and now, so the expiration must lie between before + 60000
        // and now + 60000.
        assertTrue(expiration >= before + 60_000L && expiration <= System.currentTimeMillis() + 60_000L);

        // A second start for the same content id leaves the expiration it set the first time.
        manager.setPlaybackStartTs(item.getContentId());
        assertEquals(expiration, item.getPrmPlaybackExpirationTs());
    }
}
