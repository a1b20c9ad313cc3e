/*
 * Manages offline downloads of content items. Operations cover queueing, removing, deleting,
 * pausing, resuming, starting and key renewal. Progress, errors, completion and DRM license
 * changes are reported back through one callbacks object. release() frees the implementation's
 * resources.
 */
package com.vallenex.android.playback;

import com.vallenex.android.offline.DownloadInfoStatus;

public interface PlayerContentDownloader {

    void add(DownloadContentInfo downloadContentInfo);
    void remove(DownloadContentInfo downloadContentInfo);

    void delete(DownloadContentInfo downloadContentInfo);

    void setCallbacks(PlayerContentDownloaderCallbacks callbacks);

    void suspend(DownloadContentInfo downloadContentInfo);

    void resume(DownloadContentInfo downloadContentInfo);

    void download(DownloadContentInfo downloadContentInfo);

    void renewKeys(DownloadContentInfo downloadContentInfo);

    void release();

    //true-Offline, false Online.
    boolean tracksPlaybackDuration();

    /**
     * Receives per-item events. Progress comes with a status and a float progress value, and
     * completion includes the total byte count and the file path.
     */
    interface PlayerContentDownloaderCallbacks {

        void onInitialized(DownloadContentInfo downloadContentInfo);

        void onError(DownloadContentInfo downloadContentInfo, Exception error);

        void onStatusUpdate(DownloadContentInfo downloadContentInfo, DownloadInfoStatus status, float progress);

        void onDownloaded(DownloadContentInfo downloadContentInfo, long totalDownloadedBytes, String filePath);

        void onDrmLicenseExpired(DownloadContentInfo downloadContentInfo);

        void onDrmLicenseUpdated(DownloadContentInfo downloadContentInfo);
    }
}
