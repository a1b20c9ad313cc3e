/*
 * Offline copy of a VOD asset that carries its download state: file paths, chosen bitrate and
 * languages, timestamps, PRM key lifetimes, and four separate statuses for download, rent, PRM and
 * keys. The rent, PRM and keys getters return a stored Failed, InProgress or Pending as is.
 * Otherwise they derive Ok or Expired from purchase state and the expiry timestamps.
 * getDownloadStatusCombined reports the first non-Ok status in the order keys, PRM, rent, then
 * download. Fields marked transient are skipped when the object is serialized, so they reset after
 * a reload.
 */
package com.vallenex.android.offline;

import com.vallenex.android.PRMManager;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.PurchasableUnit;
import com.vallenex.android.playback.DownloadContentInfo;

public class OfflineAssetObject extends ItvVodAssetObject implements DownloadContentInfo {
    /**
     * Directory the player writes into; getDownloadedFilePathFallback builds a path from it while
     * downloadedFilePath is unset.
     */
    private String downloadSavePathPlayer;
    private String downloadedFilePath;
    /**
     * Transient, so it is false again whenever the object is restored from serialized form.
     */
    private transient boolean offlineOptionsInitialized;
    private PlayableResource downloadPlayableResource;
    private long downloadPreferredBitrate;
    private long downloadCreateTs;
    private long downloadFinishTs;
    /**
     * Key and playback lifetimes are kept in seconds as received, beside absolute expiry
     * timestamps in epoch milliseconds. An expiry timestamp of 0 means none is set and never
     * counts as expired.
     */
    private long prmDownloadKeyDurationSec;
    private long prmDownloadKeyExpirationTs;
    private long prmPlaybackDurationSec;
    private long prmPlaybackExpirationTs;
    private long downloadActualSizeBytes;
    private String[] downloadPreferredAudioLanguages;
    private String[] downloadPreferredSubtitleLanguages;
    /**
     * All statuses start Pending except keysStatus, which starts Ok so the keys count as valid
     * until marked otherwise.
     */
    private DownloadInfoStatus downloadStatus = DownloadInfoStatus.Pending;
    private DownloadInfoStatus rentStatus = DownloadInfoStatus.Pending;
    private DownloadInfoStatus prmStatus = DownloadInfoStatus.Pending;
    private DownloadInfoStatus keysStatus = DownloadInfoStatus.Ok;
    private float downloadProgress = 0;
    /**
     * Transient, so it reads 0 after a reload. That makes lastPrmResponseOlderThan true for any
     * maxAgeMs below the current epoch time.
     */
    private transient long lastPrmResponseTs;
    private boolean downloadIsManualPaused;
    private boolean syncBookmarkToServer;

    /**
     * Copies the source asset, then drops the provider unit, credits and season. The series is
     * replaced with a copy whose seasons are cleared. The creation time is taken now, and the
     * status fields keep their defaults.
     */
    public OfflineAssetObject(ItvVodAssetObject contentObject, String downloadPath) {
        super(contentObject);

        downloadSavePathPlayer = downloadPath;
        setTvnProviderUnit(null);
        setCreditsUnit(null);
        setSeason(null);
        setSeries(contentObject.getSeries() != null ? new ItvVodSeriesObject(contentObject.getSeries()) : null); // allow access but deprived of data
        if (getSeries() != null) {
            getSeries().clearSeasons();
        }
        downloadCreateTs = System.currentTimeMillis();
    }

    /**
     * Copies every download field, including the transient ones. The language arrays and the
     * playable resource are shared by reference, not cloned. Season and series are reduced as in
     * the other constructor, while provider unit and credits are left as the superclass copy made
     * them.
     */
    public OfflineAssetObject(OfflineAssetObject obj) {
        super(obj);

        this.downloadStatus = obj.downloadStatus;
        this.rentStatus = obj.rentStatus;
        this.prmStatus = obj.prmStatus;
        this.keysStatus = obj.keysStatus;
        this.downloadProgress = obj.downloadProgress;
        this.downloadSavePathPlayer = obj.downloadSavePathPlayer;
        this.downloadedFilePath = obj.downloadedFilePath;
        this.offlineOptionsInitialized = obj.offlineOptionsInitialized;
        this.lastPrmResponseTs = obj.lastPrmResponseTs;
        this.downloadPlayableResource = obj.downloadPlayableResource;
        this.downloadPreferredBitrate = obj.downloadPreferredBitrate;

        this.downloadCreateTs = obj.downloadCreateTs;
        this.downloadFinishTs = obj.downloadFinishTs;
        this.prmDownloadKeyDurationSec = obj.prmDownloadKeyDurationSec;
        this.prmDownloadKeyExpirationTs = obj.prmDownloadKeyExpirationTs;
        this.prmPlaybackDurationSec = obj.prmPlaybackDurationSec;
        this.prmPlaybackExpirationTs = obj.prmPlaybackExpirationTs;
        this.downloadActualSizeBytes = obj.downloadActualSizeBytes;
        this.downloadPreferredAudioLanguages = obj.downloadPreferredAudioLanguages;
        this.downloadPreferredSubtitleLanguages = obj.downloadPreferredSubtitleLanguages;

        this.downloadIsManualPaused = obj.downloadIsManualPaused;
        this.syncBookmarkToServer = obj.syncBookmarkToServer;

        setSeason(null);
        setSeries(obj.getSeries() != null ? new ItvVodSeriesObject(obj.getSeries()) : null); // allow access but deprived of data
        if (getSeries() != null) {
            getSeries().clearSeasons();
        }
    }

    @Override
    public String getDownloadId() {
        return DownloadContentInfo.getDownloadIfFor(this);
    }

    @Override
    public String getDownloadTitle() {
        return getTitle();
    }

    @Override
    public String getDownloadSavePathPlayer() {
        return downloadSavePathPlayer;
    }

    public String getDownloadedFilePathFallback() {
        // Example: save path dl and content id 42, with no recorded file path, give dl/42.
        return getDownloadedFilePath() != null ? getDownloadedFilePath() : (getDownloadSavePathPlayer() + "/" + getContentId());
    }

    @Override
    public String getDownloadedFilePath() {
        return downloadedFilePath;
    }

    public void setDownloadedFilePath(String downloadedFilePath) {
        this.downloadedFilePath = downloadedFilePath;
    }

    @Override
    public PlayableResource getDownloadPlayableResource() {
        return downloadPlayableResource;
    }

    public void setDownloadPlayableResource(PlayableResource downloadPlayableResource) {
        this.downloadPlayableResource = downloadPlayableResource;
    }

    @Override
    public long getDownloadPreferredBitrate() {
        return downloadPreferredBitrate;
    }

    public void setDownloadPreferredBitrate(long downloadPreferredBitrate) {
        this.downloadPreferredBitrate = downloadPreferredBitrate;
    }

    public DownloadInfoStatus getDownloadStatus() {
        // Replaces a null with Unknown and stores it, so this getter never returns null.
        if (downloadStatus == null) {
            downloadStatus = DownloadInfoStatus.Unknown;
        }
        return downloadStatus;
    }

    public DownloadInfoStatus getDownloadStatusCombined() {

        DownloadInfoStatus combinedStatus;

        // The order sets precedence: a non-Ok key state hides the PRM, rent and download states.
        // The download status is reported only when the other three are all Ok.
        combinedStatus = getKeysStatus();
        if (combinedStatus != DownloadInfoStatus.Ok) {
            return combinedStatus;
        }
        combinedStatus = getPrmStatus();
        if (combinedStatus != DownloadInfoStatus.Ok) {
            return combinedStatus;
        }
        combinedStatus = getRentStatus();
        if (combinedStatus != DownloadInfoStatus.Ok) {
            return combinedStatus;
        }

        combinedStatus = getDownloadStatus();
        return combinedStatus;
    }

    public void setDownloadStatus(DownloadInfoStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public DownloadInfoStatus getRentStatus() {
        // A stored Ok, Expired or other value is not trusted here; isPurchased decides between Ok
        // and Expired on every call.
        if (rentStatus == DownloadInfoStatus.Failed
                || rentStatus == DownloadInfoStatus.InProgress
                || rentStatus == DownloadInfoStatus.Pending) {
            return rentStatus;
        }

        return isPurchased() ? DownloadInfoStatus.Ok : DownloadInfoStatus.Expired;
    }

    public void setRentStatus(DownloadInfoStatus rentStatus) {
        this.rentStatus = rentStatus;
    }

    public DownloadInfoStatus getPrmStatus() {
        if (prmStatus == DownloadInfoStatus.Failed
                || prmStatus == DownloadInfoStatus.InProgress
                || prmStatus == DownloadInfoStatus.Pending) {
            return prmStatus;
        }

        if (isExpiredPrm()) {
            return DownloadInfoStatus.Expired;
        }

        return DownloadInfoStatus.Ok;
    }

    public void setPrmStatus(DownloadInfoStatus prmStatus) {
        this.prmStatus = prmStatus;
    }

    public DownloadInfoStatus getKeysStatus() {
        // Unlike rent and PRM, a stored Expired is returned directly, so keys once marked expired
        // stay expired until setKeysStatus changes them.
        if (keysStatus == DownloadInfoStatus.Failed
                || keysStatus == DownloadInfoStatus.InProgress
                || keysStatus == DownloadInfoStatus.Expired
                || keysStatus == DownloadInfoStatus.Pending) {
            return keysStatus;
        }

        // A stored Ok still yields Expired when isExpiredPlayerKeys sees PRM expiry on a
        // downloaded, encrypted asset.
        if (isExpiredPlayerKeys()) {
            return DownloadInfoStatus.Expired;
        }

        return DownloadInfoStatus.Ok;
    }

    public void setKeysStatus(DownloadInfoStatus keysStatus) {
        this.keysStatus = keysStatus;
    }

    public boolean isRentOrPrmOrKeysInProgress() {
        return (getRentStatus() == DownloadInfoStatus.InProgress)
                || (getPrmStatus() == DownloadInfoStatus.InProgress)
                || (getKeysStatus() == DownloadInfoStatus.InProgress);
    }

    public float getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(float downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public long getDownloadCreateTs() {
        return downloadCreateTs;
    }

    public void setDownloadCreateTs(long downloadCreateTs) {
        this.downloadCreateTs = downloadCreateTs;
    }

    public long getDownloadFinishTs() {
        return downloadFinishTs;
    }

    public void setDownloadFinishTs(long downloadFinishTs) {
        this.downloadFinishTs = downloadFinishTs;
    }

    @Override
    public String[] getDownloadPreferredAudioLanguages() {
        return downloadPreferredAudioLanguages;
    }

    public void setDownloadPreferredAudioLanguages(String[] downloadPreferredAudioLanguages) {
        this.downloadPreferredAudioLanguages = downloadPreferredAudioLanguages;
    }

    @Override
    public String[] getDownloadPreferredSubtitleLanguages() {
        return downloadPreferredSubtitleLanguages;
    }

    public void setDownloadPreferredSubtitleLanguages(String[] downloadPreferredSubtitleLanguages) {
        this.downloadPreferredSubtitleLanguages = downloadPreferredSubtitleLanguages;
    }

    public boolean isDownloadIsManualPaused() {
        return downloadIsManualPaused;
    }

    public void setDownloadIsManualPaused(boolean downloadIsManualPaused) {
        this.downloadIsManualPaused = downloadIsManualPaused;
    }

    public long getPrmDownloadKeyDurationSec() {
        return prmDownloadKeyDurationSec;
    }

    public void setPrmDownloadKeyDurationSec(long prmDownloadKeyDurationSec) {
        this.prmDownloadKeyDurationSec = prmDownloadKeyDurationSec;
    }

    public long getPrmDownloadKeyExpirationTs() {
        return prmDownloadKeyExpirationTs;
    }

    public void setPrmDownloadKeyExpirationTs(long prmDownloadKeyExpirationTs) {
        this.prmDownloadKeyExpirationTs = prmDownloadKeyExpirationTs;
    }

    /**
     * A zero or negative duration is ignored, leaving any earlier expiration in place. Example:
     * 3,600,000 ms sets the expiration one hour after now.
     */
    public void setPrmDownloadKeyExpirationTsFromNow(long downloadKeyDurationMs) {
        if (downloadKeyDurationMs > 0) {
            setPrmDownloadKeyExpirationTs(System.currentTimeMillis() + downloadKeyDurationMs);
        }
    }

    public long getPrmPlaybackDurationSec() {
        return prmPlaybackDurationSec;
    }

    public void setPrmPlaybackDurationSec(long prmPlaybackDurationSec) {
        this.prmPlaybackDurationSec = prmPlaybackDurationSec;
    }

    public long getPrmPlaybackExpirationTs() {
        return prmPlaybackExpirationTs;
    }

    public void setPrmPlaybackExpirationTs(long prmPlaybackExpirationTs) {
        this.prmPlaybackExpirationTs = prmPlaybackExpirationTs;
    }

    public void setPrmPlaybackExpirationTsFromNow(long playbackDurationMs) {
        if (playbackDurationMs > 0) {
            setPrmPlaybackExpirationTs(System.currentTimeMillis() + playbackDurationMs);
        }
    }

    public boolean isExpired() {
        return isExpiredPrm() || isExpiredRent() || isExpiredPlayerKeys();
    }

    private boolean isExpiredDownloadKey() {
        // The comparison is strict against now, and 0 is the unset value, so it never expires.
        return prmDownloadKeyExpirationTs > 0 && prmDownloadKeyExpirationTs < System.currentTimeMillis();
    }

    private boolean isExpiredPlaybackDuration() {
        return prmPlaybackExpirationTs > 0 && prmPlaybackExpirationTs < System.currentTimeMillis();
    }

    public boolean isExpiredPrm() {

        // While a PRM request is Pending or InProgress the stored timestamps are not judged, so
        // they cannot report expiry until the status moves on.
        if (prmStatus == DownloadInfoStatus.InProgress || prmStatus == DownloadInfoStatus.Pending) {
            // wait for status
            return false;
        }

        // Playback-window expiry is ignored for assets that are part of a subscription, but
        // download-key expiry applies to every asset.
        return isExpiredDownloadKey()
                || (isExpiredPlaybackDuration() && !isSubscriptionPart());
    }

    public boolean isExpiredPlayerKeys() {
        if (!canPlayerKeysExpire()) {
            return false; // not encrypted or not downloaded yet
        }

        return (keysStatus == DownloadInfoStatus.Expired) || isExpiredPrm();
    }

    public boolean isExpiredPrmOrKeys() {
        return isExpiredPrm() || isExpiredPlayerKeys();
    }

    public boolean canPlayerKeysExpire() {
        return isEncrypted() && isDownloaded();
    }

    @Override
    public boolean isEncrypted() {
        // Without a download resource the asset counts as unencrypted, so its keys can never
        // expire.
        return getDownloadPlayableResource() != null ? getDownloadPlayableResource().isEncrypted() : false;
    }

    public boolean isDownloaded() {
        // A finish timestamp above 0 is the only mark of a completed download.
        return getDownloadFinishTs() > 0;
    }

    public long getDownloadEstimatedSize() {
        // The bitrate is divided by 8 first, with integer division, and then multiplied by the
        // duration. Example: bitrate 2,000,000 and duration 3600 give 250,000 × 3600 =
        // 900,000,000, while any bitrate below 8 gives 0.
        return getDuration() * (getDownloadPreferredBitrate() / 8);
    }

    public long getDownloadActualSizeBytes() {
        return downloadActualSizeBytes;
    }

    public void setDownloadActualSizeBytes(long downloadActualSizeBytes) {
        this.downloadActualSizeBytes = downloadActualSizeBytes;
    }

    public long getDownloadSize() {
        // Uses the measured size, and falls back to the estimate only while the measured size is
        // 0.
        if (downloadActualSizeBytes != 0) {
            return downloadActualSizeBytes;
        }

        return getDownloadEstimatedSize();
    }

    public long getDownloadOrderTs() {
        return downloadCreateTs;
    }

    public boolean isOfflineOptionsInitialized() {
        return offlineOptionsInitialized;
    }

    public void setOfflineOptionsInitialized(boolean initialized) {
        offlineOptionsInitialized = initialized;
    }

    public long getLastPrmResponseTs() {
        return lastPrmResponseTs;
    }

    public boolean lastPrmResponseOlderThan(long maxAgeMs) {
        return System.currentTimeMillis() - lastPrmResponseTs > maxAgeMs;
    }

    public void setLastPrmResponseTs(long lastPrmResponseTs) {
        this.lastPrmResponseTs = lastPrmResponseTs;
    }

    /**
     * Records the response time, then stores the key lifetimes. The download key duration arrives
     * in seconds and is turned into milliseconds for the expiry; for example, 86,400 gives now
     * plus 86,400,000. Playback expiry is reset to 0, so it stays unset until
     * setPrmPlaybackExpirationTs or its FromNow variant is called.
     */
    public void setPrmKeys(PRMManager.PRMContentSource response) {
        this.setLastPrmResponseTs(System.currentTimeMillis());

        this.setPrmDownloadKeyDurationSec(response.downloadKeyDuration);
        this.setPrmDownloadKeyExpirationTsFromNow(response.downloadKeyDuration * 1000L);

        this.setPrmPlaybackDurationSec(response.playbackDuration);
        this.setPrmPlaybackExpirationTs(0);
    }

    public boolean isSyncBookmarkToServer() {
        return syncBookmarkToServer;
    }

    public void setSyncBookmarkToServer(boolean syncBookmarkToServer) {
        this.syncBookmarkToServer = syncBookmarkToServer;
    }

    /**
     * Compares the stored purchasable unit with the seed field by field. The current id and token
     * are turned into strings by appending an empty string, so a null becomes the text null
     * instead of throwing. Due date, price and rent hours are compared with ==.
     */
    public boolean isPurchasableSame(PurchasableUnit seed) {

        PurchasableUnit current = this.getPurchasableUnit();

        return (current.getPlayableId() + "").equals(seed.getPlayableId())
                && (current.getPurchaseProofToken() + "").equals(seed.getPurchaseProofToken())
                && (current.getDueDate() == seed.getDueDate())
                && (current.getPrice() == seed.getPrice())
                && (current.getRentHours() == seed.getRentHours());
    }

    @Override
    public String toString() {
        // Uses the derived getters, so the logged statuses match what the rest of the code sees
        // rather than the raw fields.
        return String.format("%s downloadStatus(%s), rentStatus(%s), prmStatus(%s), keysStatus(%s) - (%s)",
                getTitle(), getDownloadStatus(), getRentStatus(), getPrmStatus(), getKeysStatus(), super.toString());
    }

    @Override
    public String getResourceUrlsForLog() {
        // Both URLs print as null when no download resource is set.
        String playbackUrl = null;
        String identifierUrl = null;
        if (getDownloadPlayableResource() != null) {
            playbackUrl = getDownloadPlayableResource().getPlaybackUrl();
            identifierUrl = getDownloadPlayableResource().getIdentifierUrl();
        }
        return String.format("downloadUrl(%s), identifierUrl(%s)", playbackUrl, identifierUrl);
    }

    @Override
    public boolean isSubscribed() {
        return super.isSubscribed();
    }

    @Override
    public boolean isSubscriptionPart() {
        return super.isSubscriptionPart();
    }
}
