// Stand-in for the player SDK: the streaming downloader; refuses the SDK licence it cannot verify, else copies an HLS playlist and its segments to the local folder.
package com.telvinex.VOOSMPStreamingDownloaderImpl;

import android.os.Handler;
import android.os.Looper;

import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection.VOOSMPAssetProperty;
import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DOWNLOADER_STATE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;
import com.telvinex.OSMPPlayerImpl.OSMPLicenseManager.VOOSMPLicenseManager;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloader;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderInitParam;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener.VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener.VOOSMPStreamingDownloaderProgressInfo;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderOpenParam;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class VOOSMPStreamingDownloaderImpl implements VOOSMPStreamingDownloader {
    private static final VO_OSMP_RETURN_CODE OK = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VOOSMPStreamingDownloaderListener mListener;
    private VOOSMPDrmLicenseManager mDrmLicMgr;
    private volatile VO_OSMP_DOWNLOADER_STATE mState = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_UNINITIALIZED;
    private String mDrmUniqueId;
    private URL mSource;
    private File mLocalDir;
    private final List<String> mSegments = new ArrayList<>();
    private final List<Long> mSegmentDurations = new ArrayList<>();
    private volatile int mDownloaded;
    private boolean mLive;

    private void post(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID id, Object obj) {
        mHandler.post(() -> notify(id, obj));
    }

    private void notify(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID id, Object obj) {
        VOOSMPStreamingDownloaderListener listener = mListener;
        if (listener != null) {
            listener.onVOStreamingDownloaderEvent(id, 0, 0, obj);
        }
    }

    @Override
    public VO_OSMP_RETURN_CODE init(VOOSMPStreamingDownloaderListener listener, VOOSMPStreamingDownloaderInitParam param) {
        mListener = listener;
        mDrmLicMgr = param.getDrmLicenseManager();
        mState = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_INITIALIZED;
        return OK;
    }

    @Override public VO_OSMP_DOWNLOADER_STATE getCurrentState() { return mState; }

    /** The stand-in holds none of the maker's keys, so the SDK licence never verifies. */
    private boolean isLicenseVerified() {
        return false;
    }

    /** Option 0 opens a download, reported by events; option 2 (delete, licence) answers at once with the licence failure (behind the check it would open on a local folder). */
    @Override
    public VO_OSMP_RETURN_CODE open(String url, int option, String localDir, VOOSMPStreamingDownloaderOpenParam param) {
        if (mState != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_INITIALIZED && mState != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_STOPPED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
        }
        if (option != 0) {
            if (!isLicenseVerified()) {
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL;
            }
            mLocalDir = new File(localDir);
            mState = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_OPENED;
            return OK;
        }
        mState = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_OPENING;
        VOOSMPDrmLicenseManager drm = param != null && param.getDrmLicenseManager() != null ? param.getDrmLicenseManager() : mDrmLicMgr;
        new Thread(() -> {
            VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID failure = null;
            File manifest = null;
            if (!isLicenseVerified()) {
                failure = VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_LISENCE_CHECK_FAIL;
            } else if (drm instanceof VOOSMPLicenseManager && ((VOOSMPLicenseManager) drm).open() != OK) {
                failure = VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_FAIL;
            } else if (!(mLocalDir = new File(localDir)).isDirectory() && !mLocalDir.mkdirs()) {
                failure = VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_CREATE_FOLDER_FAIL;
            } else if ((manifest = readManifest(url)) == null) {
                failure = VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_DOWNLOAD_MANIFEST_FAIL;
            } else if (mLive) {
                failure = VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_LIVE_STREAM_NOT_SUPPORT;
            }
            if (failure != null) {
                mState = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_INITIALIZED;
                post(failure, null);
                return;
            }
            mState = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_OPENED;
            post(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE, null);
            post(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK, manifest.getPath());
        }).start();
        return OK;
    }

    /** Copies the HLS media playlist into the local folder and notes its segments; null if it can't be read. */
    private File readManifest(String url) {
        try {
            mSource = new URL(url);
            File manifest = new File(mLocalDir, "index.m3u8");
            try (InputStream in = mSource.openStream()) {
                Files.copy(in, manifest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            mSegments.clear();
            mSegmentDurations.clear();
            mLive = false;
            long duration = 0;
            for (String line : Files.readAllLines(manifest.toPath())) {
                if (line.startsWith("#EXTINF:")) {
                    duration = (long) (Double.parseDouble(line.substring(8).split(",")[0]) * 1000);
                    mLive = true;
                } else if (line.trim().equals("#EXT-X-ENDLIST")) {
                    mLive = false;
                } else if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    mSegments.add(line.trim());
                    mSegmentDurations.add(duration);
                }
            }
            mDownloaded = 0;
            return manifest;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public VO_OSMP_RETURN_CODE start() {
        if (mState != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_OPENED && mState != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_PAUSED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
        }
        mState = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_DOWNLOADING;
        post(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_START_DOWNLOADING, null);
        new Thread(() -> {
            while (mState == VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_DOWNLOADING && mDownloaded < mSegments.size()) {
                String segment = mSegments.get(mDownloaded);
                try (InputStream in = new URL(mSource, segment).openStream()) {
                    Files.copy(in, new File(mLocalDir, new File(segment).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    mDownloaded++;
                } catch (Exception e) {
                    mState = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_STOPPED;
                    return;
                }
            }
            // The state changes with the END event on the main thread, so no progress poll sees it stopped before.
            mHandler.post(() -> {
                if (mState == VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_DOWNLOADING && mDownloaded == mSegments.size()) {
                    mState = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_STOPPED;
                    notify(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_END, null);
                }
            });
        }).start();
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE pause() {
        if (mState == VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_DOWNLOADING) {
            mState = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_PAUSED;
        }
        return OK;
    }

    @Override public VO_OSMP_RETURN_CODE resume() { return start(); }

    @Override
    public VO_OSMP_RETURN_CODE stop() {
        if (mState == VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_DOWNLOADING || mState == VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_PAUSED) {
            mState = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_STOPPED;
        }
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE close() {
        if (mState != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_DESTROYED) {
            mState = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_INITIALIZED;
        }
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE destroy() {
        mState = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_DESTROYED;
        mListener = null;
        return OK;
    }

    @Override
    public VOOSMPStreamingDownloaderProgressInfo getDuration() {
        long downloaded = 0, total = 0;
        for (int i = 0; i < mSegmentDurations.size(); i++) {
            total += mSegmentDurations.get(i);
            downloaded += i < mDownloaded ? mSegmentDurations.get(i) : 0;
        }
        final long done = downloaded, all = total;
        return new VOOSMPStreamingDownloaderProgressInfo() {
            @Override public long getDownloadedStreamDuration() { return done; }
            @Override public long getTotalStreamDuration() { return all; }
        };
    }

    /** Deletes the content's folder, the one open was given. */
    @Override
    public VO_OSMP_RETURN_CODE deleteContent(String url) {
        File[] files = mLocalDir == null ? null : mLocalDir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        return mLocalDir == null || mLocalDir.delete() || !mLocalDir.exists() ? OK : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
    }

    /** A renewal goes to the licence server, which can't be had: refused, and the DRM_FAIL event ends the session. */
    @Override
    public VO_OSMP_RETURN_CODE renewDRMLicense() {
        post(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_FAIL, null);
        return VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_DRM_FAIL;
    }
    /** No licence was ever granted, so no time remains on one. */
    @Override public String getDRMLicenseInfo() { return "{\"Remaining Time\" : \"0\"}"; }
    @Override public VO_OSMP_DRM_KEY_EXPIRED_STATUS getDRMKeyExpiredStatus() { return VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_NOT_FOUND; }
    @Override public VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setDRMUniqueIdentifier(String id) { mDrmUniqueId = id; return OK; }
    @Override public String getDRMUniqueIdentifier() { return mDrmUniqueId; }
    @Override public VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String apiName) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setDRMFilePath(String path) { return OK; }
    @Override public VO_OSMP_RETURN_CODE addConfiguration(String config) { return OK; }
    @Override public int getVideoCount() { return 0; }
    @Override public int getAudioCount() { return 0; }
    @Override public int getSubtitleCount() { return 0; }
    @Override public VOOSMPAssetProperty getVideoProperty(int index) { return null; }
    @Override public VOOSMPAssetProperty getAudioProperty(int index) { return null; }
    @Override public VOOSMPAssetProperty getSubtitleProperty(int index) { return null; }
    @Override public VO_OSMP_RETURN_CODE selectMultiTracks(int[] indexes, int groupType) { return OK; }
    @Override public VO_OSMP_RETURN_CODE commitSelection() { return OK; }
}
