// Stand-in for the player SDK engine: plain Java, no decoding; refuses the SDK licence it cannot verify, else plays a clock over the source's duration.
package com.telvinex.OSMPPlayerImpl;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsExportListener;
import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;
import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;
import com.telvinex.OSMPPlayerImpl.OSMPLicenseManager.VOOSMPLicenseManager;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VOCommonPlayerImpl implements VOCommonPlayer {
    private static final VO_OSMP_RETURN_CODE OK = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    private static final int UNSET = Integer.MIN_VALUE;
    private static final Pattern ATTR = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VOCommonPlayerListener mListener;
    private VO_OSMP_STATE mState = VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED;
    private byte[] mLicenseContent;
    private long mDuration;
    private boolean mLive;
    private long mBasePosition;
    private long mStartedAt;
    private float mSpeed = 1f;
    private final List<Object[]> mVideo = new ArrayList<>();
    private final List<Object[]> mAudio = new ArrayList<>();
    private final List<Object[]> mSubtitle = new ArrayList<>();
    /** Track index per type (video, audio, subtitle); -1 is automatic video or no subtitle. */
    private final int[] mPlaying = {-1, 0, -1};
    private final int[] mSelection = {UNSET, UNSET, UNSET};
    private final Runnable mComplete = () -> {
        mBasePosition = mDuration;
        mState = VO_OSMP_STATE.VO_OSMP_STATE_STOPPED;
        post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, 0, 0);
    };

    /** Native engine callbacks arrive here; the stand-in's own events take the same way. */
    public void onVOEventInternal(int id, long param1, long param2, Object obj) {
        VOCommonPlayerListener listener = mListener;
        if (listener != null) {
            listener.onVOEvent(VO_OSMP_CB_EVENT_ID.valueOf(id), (int) param1, (int) param2, obj);
        }
    }

    private void post(VO_OSMP_CB_EVENT_ID id, int param1, int param2) {
        mHandler.post(() -> onVOEventInternal(id.getValue(), param1, param2, null));
    }

    @Override
    public VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param) {
        mState = VO_OSMP_STATE.VO_OSMP_STATE_INITIALIZED;
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener) {
        mListener = listener;
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE setLicenseContent(byte[] content) {
        mLicenseContent = content;
        return OK;
    }

    /** A pre-agreed key can't be checked without the maker's keys, so it is refused. */
    @Override
    public VO_OSMP_RETURN_CODE setPreAgreedLicense(String key) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL;
    }

    /** Feature licences are checked the same way as the SDK licence: never verified here. */
    @Override
    public VO_OSMP_RETURN_CODE checkLicense(String feature, String key) {
        return isLicenseVerified() ? OK : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL;
    }

    /** The stand-in holds none of the maker's keys, so no licence content or key verifies. */
    private boolean isLicenseVerified() {
        return false;
    }

    @Override
    public VO_OSMP_RETURN_CODE open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag, VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param) {
        if (mState == VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED || mState == VO_OSMP_STATE.VO_OSMP_STATE_DESTROYED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
        }
        if (url == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT;
        }
        close();
        mState = VO_OSMP_STATE.VO_OSMP_STATE_OPENING;
        VOOSMPDrmLicenseManager drm = param != null ? param.getDrmLicenseManager() : null;
        new Thread(() -> {
            if (!isLicenseVerified()) {
                mHandler.post(() -> {
                    if (mState == VO_OSMP_STATE.VO_OSMP_STATE_OPENING) {
                        mState = VO_OSMP_STATE.VO_OSMP_STATE_INITIALIZED;
                    }
                    onVOEventInternal(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_LICENSE_FAIL.getValue(), VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL.getValue(), 0, null);
                });
                return;
            }
            boolean read = readSource(url, 2);
            // A protected stream's keys come from the licence server through the licence manager, which refuses them.
            boolean keyed = !read || !(drm instanceof VOOSMPLicenseManager) || ((VOOSMPLicenseManager) drm).open() == OK;
            mHandler.post(() -> {
                if (mState != VO_OSMP_STATE.VO_OSMP_STATE_OPENING) {
                    return;
                }
                if (!keyed) {
                    mState = VO_OSMP_STATE.VO_OSMP_STATE_INITIALIZED;
                    onVOEventInternal(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_FAIL.getValue(), VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_DRM_FAIL.getValue(), 0, null);
                    return;
                }
                mState = read ? VO_OSMP_STATE.VO_OSMP_STATE_OPENED : VO_OSMP_STATE.VO_OSMP_STATE_INITIALIZED;
                VO_OSMP_RETURN_CODE rc = read ? OK : VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_OPEN_SRC_FAIL;
                onVOEventInternal(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED.getValue(), rc.getValue(), 0, null);
            });
        }).start();
        return OK;
    }

    /** Reads an HLS playlist: durations, end tag, variants (video) and renditions (audio, subtitles). */
    private boolean readSource(String url, int depth) {
        String firstVariant = null;
        try (InputStream in = toUrl(url).openStream(); Scanner lines = new Scanner(in, "UTF-8")) {
            boolean variantNext = false;
            while (lines.hasNextLine()) {
                String line = lines.nextLine().trim();
                if (line.startsWith("#EXTINF:")) {
                    mDuration += (long) (Double.parseDouble(line.substring(8).split(",")[0]) * 1000);
                    mLive = true;
                } else if (line.equals("#EXT-X-ENDLIST")) {
                    mLive = false;
                } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    String[] res = attr(line, "RESOLUTION", "0x0").split("x");
                    mVideo.add(new Object[]{"description", "video " + mVideo.size(), "codec", attr(line, "CODECS", ""),
                            "bitrate", attr(line, "BANDWIDTH", "0") + " bps", "width", res[0], "height", res.length > 1 ? res[1] : "0"});
                    variantNext = true;
                } else if (line.startsWith("#EXT-X-MEDIA:")) {
                    boolean audio = "AUDIO".equals(attr(line, "TYPE", ""));
                    (audio ? mAudio : mSubtitle).add(audio
                            ? new Object[]{"description", attr(line, "NAME", ""), "language", attr(line, "LANGUAGE", ""),
                                    "codec", "", "bitrate", "0 bps", "channelcount", attr(line, "CHANNELS", "2")}
                            : new Object[]{"description", attr(line, "NAME", ""), "language", attr(line, "LANGUAGE", ""),
                                    "type", attr(line, "TYPE", "")});
                } else if (variantNext && !line.isEmpty() && !line.startsWith("#")) {
                    firstVariant = firstVariant == null ? new URL(toUrl(url), line).toString() : firstVariant;
                    variantNext = false;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return firstVariant == null || depth <= 1 || readSource(firstVariant, depth - 1);
    }

    /** A source is a URL (file: included), or the absolute path of a local (downloaded) manifest. */
    private static URL toUrl(String source) throws MalformedURLException {
        return source.startsWith("/") ? new File(source).toURI().toURL() : new URL(source);
    }

    private static String attr(String line, String name, String fallback) {
        Matcher m = ATTR.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            if (m.group(1).equals(name)) {
                return m.group(2).replace("\"", "");
            }
        }
        return fallback;
    }

    @Override
    public VO_OSMP_RETURN_CODE start() {
        if (mState == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
            return OK;
        }
        boolean fromOpen = mState == VO_OSMP_STATE.VO_OSMP_STATE_OPENED || mState == VO_OSMP_STATE.VO_OSMP_STATE_STOPPED;
        if (!fromOpen && mState != VO_OSMP_STATE.VO_OSMP_STATE_PAUSED && mState != VO_OSMP_STATE.VO_OSMP_STATE_SUSPENDED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_SRC_UNINITIALIZE;
        }
        mState = VO_OSMP_STATE.VO_OSMP_STATE_PLAYING;
        post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED, mState.getValue(), 0);
        if (fromOpen) {
            post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER, 0, 0);
            post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_START_BUFFER, 0, 0);
            post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER, 0, 0);
            post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_STOP_BUFFER, 0, 0);
            if (!mVideo.isEmpty()) {
                Object[] video = mVideo.get(Math.max(0, mPlaying[0]));
                post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_SIZE_CHANGED, Integer.parseInt((String) video[7]), Integer.parseInt((String) video[9]));
            }
            post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START, 0, 0);
            post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_RENDER_START, 0, 0);
        }
        mStartedAt = SystemClock.elapsedRealtime();
        scheduleComplete();
        return OK;
    }

    private void scheduleComplete() {
        mHandler.removeCallbacks(mComplete);
        if (mState == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING && !mLive) {
            mHandler.postDelayed(mComplete, (long) ((mDuration - getPosition()) / mSpeed));
        }
    }

    private VO_OSMP_RETURN_CODE halt(VO_OSMP_STATE state) {
        mBasePosition = getPosition();
        mState = state;
        mHandler.removeCallbacks(mComplete);
        post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED, state.getValue(), 0);
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE pause() {
        return mState == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING ? halt(VO_OSMP_STATE.VO_OSMP_STATE_PAUSED) : OK;
    }

    /** The native engine's own pause on audio-focus loss. */
    public VO_OSMP_RETURN_CODE sp_Pause() {
        return pause();
    }

    @Override
    public VO_OSMP_RETURN_CODE stop() {
        if (mState == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING || mState == VO_OSMP_STATE.VO_OSMP_STATE_PAUSED) {
            halt(VO_OSMP_STATE.VO_OSMP_STATE_STOPPED);
            mBasePosition = 0;
        }
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE close() {
        mHandler.removeCallbacks(mComplete);
        if (mState != VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED && mState != VO_OSMP_STATE.VO_OSMP_STATE_DESTROYED) {
            mState = VO_OSMP_STATE.VO_OSMP_STATE_INITIALIZED;
        }
        mDuration = mBasePosition = 0;
        mVideo.clear();
        mAudio.clear();
        mSubtitle.clear();
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE destroy() {
        close();
        mState = VO_OSMP_STATE.VO_OSMP_STATE_DESTROYED;
        mHandler.removeCallbacksAndMessages(null);
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE suspend(boolean keepAudio) {
        return mState == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING && !keepAudio ? halt(VO_OSMP_STATE.VO_OSMP_STATE_SUSPENDED) : OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE resume(Object view) {
        return mState == VO_OSMP_STATE.VO_OSMP_STATE_SUSPENDED ? start() : OK;
    }

    @Override
    public long getPosition() {
        if (mState != VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
            return mBasePosition;
        }
        long position = mBasePosition + (long) ((SystemClock.elapsedRealtime() - mStartedAt) * mSpeed);
        return mLive ? position : Math.min(position, mDuration);
    }

    @Override
    public long setPosition(long msec) {
        long position = Math.max(0, mLive ? msec : Math.min(msec, mDuration));
        mBasePosition = position;
        mStartedAt = SystemClock.elapsedRealtime();
        scheduleComplete();
        post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE, 0, 0);
        return position;
    }

    @Override public long getMinPosition() { return 0; }
    @Override public long getMaxPosition() { return mLive ? getPosition() : mDuration; }
    @Override public long getDuration() { return mLive ? 0 : mDuration; }
    @Override public long getPTSPosition() { return getPosition(); }
    @Override public boolean isLiveStreaming() { return mLive; }
    @Override public VO_OSMP_STATE getPlayerState() { return mState; }

    @Override
    public VO_OSMP_RETURN_CODE setAudioPlaybackSpeed(float speed) {
        mBasePosition = getPosition();
        mStartedAt = SystemClock.elapsedRealtime();
        mSpeed = speed;
        scheduleComplete();
        return OK;
    }

    private static AssetProperty property(List<Object[]> tracks, int index) {
        return new AssetProperty(index >= 0 && index < tracks.size() ? tracks.get(index) : new Object[0]);
    }

    @Override public int getVideoCount() { return mVideo.size(); }
    @Override public int getAudioCount() { return mAudio.size(); }
    @Override public int getSubtitleCount() { return mSubtitle.size(); }
    @Override public VOOSMPAssetProperty getVideoProperty(int index) { return property(mVideo, index); }
    @Override public VOOSMPAssetProperty getAudioProperty(int index) { return property(mAudio, index); }
    @Override public VOOSMPAssetProperty getSubtitleProperty(int index) { return property(mSubtitle, index); }
    @Override public boolean isVideoAvailable(int index) { return index >= -1 && index < mVideo.size(); }
    @Override public boolean isAudioAvailable(int index) { return index >= 0 && index < mAudio.size(); }
    @Override public boolean isSubtitleAvailable(int index) { return index >= 0 && index < mSubtitle.size(); }
    @Override public VO_OSMP_RETURN_CODE selectVideo(int index) { return select(0, index, isVideoAvailable(index)); }
    @Override public VO_OSMP_RETURN_CODE selectAudio(int index) { return select(1, index, isAudioAvailable(index)); }
    @Override public VO_OSMP_RETURN_CODE selectSubtitle(int index) { return select(2, index, index == -1 || isSubtitleAvailable(index)); }

    private VO_OSMP_RETURN_CODE select(int type, int index, boolean available) {
        if (!available) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT;
        }
        mSelection[type] = index;
        return OK;
    }

    /** groupType 0 audio, 1 video, 2 subtitle; one track of a group plays at a time, the first given. */
    @Override
    public VO_OSMP_RETURN_CODE selectMultiTracks(int[] indexes, int groupType) {
        if (indexes.length == 0 || groupType < 0 || groupType > 2) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT;
        }
        return groupType == 0 ? selectAudio(indexes[0]) : groupType == 1 ? selectVideo(indexes[0]) : selectSubtitle(indexes[0]);
    }

    @Override
    public VO_OSMP_RETURN_CODE commitSelection() {
        for (int i = 0; i < 3; i++) {
            if (mSelection[i] != UNSET) {
                mPlaying[i] = mSelection[i];
            }
        }
        return clearSelection();
    }

    @Override
    public VO_OSMP_RETURN_CODE clearSelection() {
        Arrays.fill(mSelection, UNSET);
        return OK;
    }

    @Override public VOOSMPAssetIndex getPlayingAsset() { return new AssetIndex(mPlaying.clone()); }

    @Override
    public VOOSMPAssetIndex getCurrentSelection() {
        int[] current = new int[3];
        for (int i = 0; i < 3; i++) {
            current[i] = mSelection[i] != UNSET ? mSelection[i] : mPlaying[i];
        }
        return new AssetIndex(current);
    }

    /** Keys and values alternate in the array, in the order the callers read them by position. */
    private static final class AssetProperty implements VOOSMPAssetProperty {
        private final Object[] mPairs;
        AssetProperty(Object[] pairs) { mPairs = pairs; }
        @Override public int getPropertyCount() { return mPairs.length / 2; }
        @Override public String getKey(int index) { return (String) mPairs[index * 2]; }
        @Override public Object getValue(int index) { return mPairs[index * 2 + 1]; }
    }

    private static final class AssetIndex implements VOOSMPAssetIndex {
        private final int[] mIndex;
        AssetIndex(int[] index) { mIndex = index; }
        @Override public int getVideoIndex() { return mIndex[0]; }
        @Override public int getAudioIndex() { return mIndex[1]; }
        @Override public int getSubtitleIndex() { return mIndex[2]; }
    }

    @Override public VO_OSMP_RETURN_CODE setPreferredAudioLanguage(String[] languages) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setPreferredSubtitleLanguage(String[] languages) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setView(View view) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setSurface(Surface surface) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setSurfaceChangeFinished() { return OK; }
    @Override public VO_OSMP_RETURN_CODE setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE mode, Rect rect) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO ratio) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setSubtitleBoundingBox(int top, int left, int bottom, int right) { return OK; }
    @Override public VO_OSMP_RETURN_CODE resetSubtitleParameter() { return OK; }
    @Override public VO_OSMP_RETURN_CODE enableSubtitle(boolean enable) { return OK; }
    @Override public VO_OSMP_RETURN_CODE addConfiguration(String config) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setParameter(int id, Object value) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String path) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setDRMFilePath(String path) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String apiName) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setPreference(VOOSMPType.VO_OSMP_PREFERENCE preference) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setBitrateThreshold(int upper, int lower) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setInitialBitrate(int bitrate) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setInitialBufferingTime(int time) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setPlaybackBufferingTime(int time) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setMaxBufferingTime(int time) { return OK; }
    @Override public VO_OSMP_RETURN_CODE enableDSPClock(boolean enable) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setHTTPHeader(String name, String value) { return OK; }
    @Override public VO_OSMP_RETURN_CODE enableSwitchAudioGroup(boolean enable) { return OK; }
    @Override public VO_OSMP_RETURN_CODE enableLiveStreamingDVRPosition(boolean enable) { return OK; }
    @Override public VO_OSMP_RETURN_CODE enableLowLatencyMode(boolean enable) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setHWDecoderMaxResolution(int width, int height) { return OK; }
    @Override public VO_OSMP_RETURN_CODE mute() { return OK; }
    @Override public VO_OSMP_RETURN_CODE unmute() { return OK; }
    @Override public VO_OSMP_RETURN_CODE setVolume(float volume) { return OK; }
    @Override public String getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE module) { return "stand-in"; }
    @Override public boolean isThumbnailAvailable() { return false; }

    @Override
    public VO_OSMP_RETURN_CODE requestThumbnails(long start, long end, VOOSMPType.VO_OSMP_THUMBNAILS_PREFERENCE preference, long interval) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    @Override public VO_OSMP_RETURN_CODE enableAnalyticsExport(boolean enable) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setAnalyticsExportListener(VOOSMPAnalyticsExportListener listener) { return OK; }
    @Override public String getAnalyticsExportPacket() { return "{}"; }
    @Override public VO_OSMP_RETURN_CODE enableAnalyticsAgent(boolean enable) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setAnalyticsAgentAppID(String appId) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setAnalyticsAgentCUID(String cuid) { return OK; }
}
