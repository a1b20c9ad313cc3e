/*
 * Implements the downloader by delegating to two CDownloader instances. The first handles the
 * active download; the second handles deletion and key-expiry checks. Both get the same callbacks
 * and are released together. An item differing by reference from the current one causes the main
 * downloader to be destroyed and rebuilt for it.
 */
package com.vallenex.android.playback;

import android.content.Context;

import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.third_party.loggly.LogglyClient;
import com.vallenex.android.utils.ItvLog;

public class PlayerContentDownloaderImpl implements PlayerContentDownloader {

    private static final String TAG = "PlayerContentDownloaderImpl";

    /**
     * Works on the item that is currently downloading.
     */
    private CDownloader cDownloader;
    /**
     * Used for deletes and expiry checks, so those calls do not replace the main downloader's
     * current item.
     */
    private CDownloader cDownloaderDeleteInfo;

    public PlayerContentDownloaderImpl(Context context, LogglyClient logglyClient, MinervaPlayer minervaPlayer, SessionDataManager sessionManager) {
        cDownloader = new CDownloader(context, logglyClient, minervaPlayer, sessionManager);
        cDownloaderDeleteInfo = new CDownloader(context, logglyClient, minervaPlayer, sessionManager);
    }

    public boolean checkExpiredKeysAndNotify(CommonInfo commonInfo) {
        // Any non-download content returns false without touching a downloader.
        if (commonInfo instanceof DownloadContentInfo) {
            DownloadContentInfo downloadContentInfo = (DownloadContentInfo) commonInfo;
            cDownloaderDeleteInfo.setCurrentItem(downloadContentInfo);
            cDownloaderDeleteInfo.createDownloader(downloadContentInfo.getDownloadPlayableResource());
            return cDownloaderDeleteInfo.checkExpiredKeysAndNotify(downloadContentInfo);
        }
        return false;
    }

    @Override
    public void add(DownloadContentInfo downloadContentInfo) {
        cDownloader.add(downloadContentInfo);
    }

    @Override
    public void remove(DownloadContentInfo downloadContentInfo) {
        cDownloader.remove(downloadContentInfo);
    }

    @Override
    public void delete(DownloadContentInfo downloadContentInfo) {
        // Pauses the main downloader for this item before the second instance deletes it.
        cDownloader.pauseCurrentDownloadBeforeDelete(downloadContentInfo);
        cDownloaderDeleteInfo.setCurrentItem(downloadContentInfo);
        cDownloaderDeleteInfo.createDownloader(downloadContentInfo.getDownloadPlayableResource());
        cDownloaderDeleteInfo.delete(downloadContentInfo);
    }

    @Override
    public void setCallbacks(PlayerContentDownloaderCallbacks callbacks) {
        cDownloader.setCallbacks(callbacks);
        cDownloaderDeleteInfo.setCallbacks(callbacks);
    }

    @Override
    public void suspend(DownloadContentInfo downloadContentInfo) {
        cDownloader.suspend(downloadContentInfo);
    }

    @Override
    public void resume(DownloadContentInfo downloadContentInfo) {
        ItvLog.d(TAG, "resume() downloadContentInfo=" + downloadContentInfo);
        // Compares by reference, so an equal but distinct object still goes through download and
        // gets a fresh downloader.
        if(downloadContentInfo != cDownloader.getCurrentItem()) {
            download(downloadContentInfo);
        } else {
            cDownloader.resume(downloadContentInfo);
        }
    }

    @Override
    public void download(DownloadContentInfo downloadContentInfo) {
        // A new item gets a new downloader, the previous one destroyed first; the current item keeps
        // its downloader, which CDownloader.download reopens only when no session is running.
        if (downloadContentInfo != cDownloader.getCurrentItem()) {
            cDownloader.setCurrentItem(downloadContentInfo);
            cDownloader.destroy();
            cDownloader.createDownloader(downloadContentInfo.getDownloadPlayableResource());
        }
        cDownloader.download(downloadContentInfo);
    }

    @Override
    public void renewKeys(DownloadContentInfo downloadContentInfo) {
        ItvLog.d(TAG, "renewKeys downloadContentInfo=" + downloadContentInfo);
        // Unlike download, this sets the item and creates the downloader without destroying the
        // previous one.
        cDownloader.setCurrentItem(downloadContentInfo);
        cDownloader.createDownloader(downloadContentInfo.getDownloadPlayableResource());
        cDownloader.renewKeys(downloadContentInfo);
    }

    @Override
    public void release() {
        cDownloader.release();
        cDownloaderDeleteInfo.release();
    }

    @Override
    public boolean tracksPlaybackDuration() {
        // Always reports online.
        return false;
    }
}
