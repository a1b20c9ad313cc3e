/*
 * Checks how OfflineAssetObject derives the statuses of a downloaded VOD item. The rent, PRM and
 * key getters can report Expired even though Ok was set, judging by the asset's purchase data and
 * expiry timestamps. The combined status reports the first sub-status that is not Ok, in a fixed
 * order. Items are built from backend-style JSON by OfflineTestAssets.vod, and setUp installs a
 * new ItvSession through setInstance before each test.
 */
package com.vallenex.android.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.session.DeviceFollowData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The statuses of a download and when its rent, PRM grant and player keys expire. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineAssetObjectTest {

    private static final String URL = "http://127.0.0.1:9/a1/index.m3u8";

    @Before
    public void setUp() {
        // The last argument returns "cas" whatever context and follow data it gets.
        ItvSession.setInstance(new ItvSession(RuntimeEnvironment.getApplication(), DeviceFollowData.DeviceType.PHONE,
                Collections.emptySet(), false, (context, followData) -> "cas"));
    }

    private static OfflineAssetObject offline(String extra) throws Exception {
        return new OfflineAssetObject(OfflineTestAssets.vod("a1", 60, extra), "/dl/cust1/player");
    }

    /** The list shows the first sub-status that is not Ok: keys, then PRM, then rent, then the download. */
    @Test
    public void combinedStatusTakesKeysThenPrmThenRentThenDownload() throws Exception {
        OfflineAssetObject item = offline("\"rentId\":\"r1\"");
        item.setRentStatus(DownloadInfoStatus.InProgress);
        // Keys report Ok while no playable resource is set, so this Pending is PRM's initial
        // status; once PRM is Ok, rent's InProgress shows through.
        assertEquals(DownloadInfoStatus.Pending, item.getDownloadStatusCombined());
        item.setPrmStatus(DownloadInfoStatus.Ok);
        assertEquals(DownloadInfoStatus.InProgress, item.getDownloadStatusCombined());
        item.setRentStatus(DownloadInfoStatus.Ok);
        item.setDownloadStatus(DownloadInfoStatus.Paused);
        assertEquals(DownloadInfoStatus.Paused, item.getDownloadStatusCombined());
        item.setKeysStatus(DownloadInfoStatus.Failed);
        // A Failed key status outranks the Paused download.
        assertEquals(DownloadInfoStatus.Failed, item.getDownloadStatusCombined());
    }

    /** A settled rent is Ok only while the asset is bought and its rental has not run out. */
    @Test
    public void rentIsOkOnlyWhileTheAssetIsPurchased() throws Exception {
        long now = System.currentTimeMillis();
        // dueDate is in milliseconds: one hour ahead here, and one second past for runOut.
        OfflineAssetObject rented = offline("\"rentId\":\"r1\",\"resource\":{\"dueDate\":" + (now + 3600_000L) + "}");
        OfflineAssetObject runOut = offline("\"rentId\":\"r1\",\"resource\":{\"dueDate\":" + (now - 1000L) + "}");
        OfflineAssetObject notBought = offline("\"price\":2.5");
        for (OfflineAssetObject item : new OfflineAssetObject[]{rented, runOut, notBought}) {
            item.setRentStatus(DownloadInfoStatus.Ok);
        }
        assertEquals(DownloadInfoStatus.Ok, rented.getRentStatus());
        assertEquals(DownloadInfoStatus.Expired, runOut.getRentStatus());
        // Without a rentId, the priced asset counts as not bought, so Ok turns into Expired.
        assertEquals(DownloadInfoStatus.Expired, notBought.getRentStatus());
        notBought.setRentStatus(DownloadInfoStatus.InProgress);
        // Statuses other than Ok come back as set, whether or not the asset is bought.
        assertEquals(DownloadInfoStatus.InProgress, notBought.getRentStatus());
    }

    /**
     * The PRM grant runs out with its download key, and with its viewing window unless the asset comes
     * with a subscription; no verdict while a PRM answer is awaited.
     */
    @Test
    public void prmExpiresWithTheDownloadKeyAndTheViewingWindowExceptForSubscriptions() throws Exception {
        long past = System.currentTimeMillis() - 1000L;
        OfflineAssetObject keyRunOut = offline("");
        keyRunOut.setPrmDownloadKeyExpirationTs(past);
        // While the PRM status is still at its initial value, isExpiredPrm gives false despite the
        // past key expiry.
        assertFalse(keyRunOut.isExpiredPrm());
        keyRunOut.setPrmStatus(DownloadInfoStatus.Ok);
        assertEquals(DownloadInfoStatus.Expired, keyRunOut.getPrmStatus());

        OfflineAssetObject rental = offline("");
        OfflineAssetObject subscription = offline("\"isSubscriptionPart\":true");
        for (OfflineAssetObject item : new OfflineAssetObject[]{rental, subscription}) {
            item.setPrmStatus(DownloadInfoStatus.Ok);
            item.setPrmPlaybackExpirationTs(past);
        }
        assertEquals(DownloadInfoStatus.Expired, rental.getPrmStatus());
        // The past playback expiry turns the rental's Ok into Expired but leaves the subscription
        // part Ok.
        assertEquals(DownloadInfoStatus.Ok, subscription.getPrmStatus());
    }

    /** Only encrypted content that finished downloading holds player keys that can expire. */
    @Test
    public void playerKeysExpireOnlyForEncryptedContentThatFinishedDownloading() throws Exception {
        OfflineAssetObject item = offline("");
        item.setPrmStatus(DownloadInfoStatus.Ok);
        item.setPrmDownloadKeyExpirationTs(System.currentTimeMillis() - 1000L);
        item.setDownloadPlayableResource(OfflineTestAssets.resource(true, URL));
        // The key expiry is past and the resource is encrypted, yet the keys stay Ok while no
        // download finish time is set.
        assertEquals(DownloadInfoStatus.Ok, item.getKeysStatus());
        item.setDownloadFinishTs(System.currentTimeMillis());
        assertEquals(DownloadInfoStatus.Expired, item.getKeysStatus());
        item.setDownloadPlayableResource(OfflineTestAssets.resource(false, URL));
        // With an unencrypted resource the keys are Ok again, despite the finished download and
        // the past key expiry.
        assertEquals(DownloadInfoStatus.Ok, item.getKeysStatus());
    }
}
