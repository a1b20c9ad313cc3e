/*
 * Bridges a VOCommonPlayerImpl to a native playback library. The static loadJNI loads the library
 * into the shared flag mJNILoaded, after which the player calls the protected native methods
 * directly for playback, track selection, settings and analytics. osmpCallBack forwards each event
 * it receives to the player given to the constructor, until destroy clears that reference.
 * setSubtitlePath is the only wrapper with Java-side logic: it normalizes a file URI and sends a
 * temp directory and then the subtitle path through nativeSetParam. isAvailable reports whether a
 * nonzero native context is held.
 */
package com.telvinex.OSMPPlayerImpl;

import android.util.Log;

import com.telvinex.OSMPUtils.voLoadJNI;

import java.io.File;
import java.io.IOException;

public class VOCommonPlayerJNI {
    /**
     * Base library name passed to voLoadJNI.loadProductLib when loading by libPath alone fails.
     */
    private final static String LIB_NAME = "voOSPlayer";
    /**
     * Log tag for the load-failure message written by loadJNI.
     */
    private final static String TAG = "@@@VOCommonPlayerJNI";
    /**
     * Static, so one successful load covers every instance. setSubtitlePath checks it before any
     * native call, and loadJNI returns early once it is true.
     */
    public static boolean mJNILoaded = false;
    /**
     * Receiver of forwarded events; set by the constructor and cleared by destroy.
     */
    private VOCommonPlayerImpl mPlayerImpl;

    /**
     * isAvailable returns false while this is 0.
     */
    private long nativeContext_ = 0;

    public VOCommonPlayerJNI(VOCommonPlayerImpl playerImpl) {
        mPlayerImpl = playerImpl;
    }

    /**
     * Only clears the player reference; it makes no native call and leaves nativeContext_ and
     * mJNILoaded unchanged. Because of that, osmpCallBack must not run after this.
     */
    public void destroy() {
        mPlayerImpl = null;
    }

    /**
     * True exactly when nativeContext_ is nonzero; it does not look at mJNILoaded.
     */
    public boolean isAvailable() {
        if (0 == nativeContext_) {
            return false;
        }
        return true;
    }

    /**
     * Passes the event id, both long parameters and the object to the player unchanged, on
     * whatever thread invokes it. Requires that destroy has not been called, since mPlayerImpl is
     * null afterwards.
     */
    private void osmpCallBack(int nID, long lParam1, long lParam2, Object obj) {
        mPlayerImpl.onVOEventInternal(nID, lParam1, lParam2, obj);
    }

    /**
     * Returns the fixed negative status -2147483633 without any native call if the library is not
     * loaded. A null strPath throws NullPointerException at toLowerCase, and an empty one returns
     * 0 with nothing sent. Otherwise it sends a temp directory under id 110 and the path under id
     * 111, returning only the second call's result.
     */
    public int setSubtitlePath(String strPath) {
        if (!mJNILoaded) {
            return -2147483633;
        }
        // The lowercased copy serves only the case-insensitive prefix test; the path sent on keeps
        // its original casing.
        String temppath = strPath.toLowerCase();
        if (strPath.length() <= 0) {
            return 0;
        }

        if (temppath.startsWith("file:///")) {
            strPath = strPath.substring(7);
        }

        try {
            // Creates a real empty file just to learn the platform temp directory; deleteOnExit
            // schedules its removal when the VM exits normally.
            File temp = File.createTempFile("subtitle_downloaded", ".sdld");
            temp.deleteOnExit();
            String path = temp.getPath();
            // Cuts at the last slash to keep the parent directory, so
            // "/data/cache/subtitle_downloaded123.sdld" gives "/data/cache". An index of 0 or -1
            // keeps the whole path.
            int index = path.lastIndexOf("/");
            if (index > 0) {
                path = path.substring(0, index);
            }
            // Its result is ignored, and when it runs it always precedes the id 111 call.
            nativeSetParam(110, path);
        } catch (IOException e) {
            // If the temp file cannot be created, the directory is not sent, but the subtitle path
            // still is.
            e.printStackTrace();
        }

        return nativeSetParam(111, strPath);
    }

    /**
     * Sends the enum's integer value rather than the enum itself, with the three data objects
     * unchanged. A null type throws NullPointerException, and nothing here checks mJNILoaded
     * first.
     */
    public int reportAnalyticsData(VOOSAnalytics.VOAC_EVENT_SUBTYPE type, Object data1, Object data2, Object data3) {
        return native_Analytics_Report(type.getValue(), data1, data2, data3);
    }

    /**
     * Each native method below binds to the library loaded by loadJNI, and calling one before that
     * load succeeds throws UnsatisfiedLinkError. Being protected, they are callable from this
     * package and from subclasses, and their results come back exactly as the native side returns
     * them.
     */
    protected native int nativeInit(int flag, Object initInfo);

    protected native int nativeSetPlayIFrameOnly(boolean enable, float speed);

    protected native boolean nativeCanPlayIframeOnly();

    protected native int nativeSetView(Object view);

    protected native int nativeSetViewSize(int width, int height);

    protected native int nativeSetZoomMode(int mode, int[] param);

    protected native int nativeSetSphericalVideoView(float x, float y, float z);

    protected native int nativeOpen(String source, int flag, int playMode, Object drm, Object drmLibName);

    protected native int nativeOpenSource(long sourceId, int playMode);

    protected native int nativeStart();

    protected native int nativeStop();

    protected native int nativeResetSubtitleParameter();

    protected native int nativePause();

    protected native int nativeResume();

    protected native int nativeMute();

    protected native int nativeUnmute();

    protected native int nativeGetDownloadStatus(int index);

    protected native int nativeSetPlayIFrameFPS(int fps);

    protected native int nativePrepare(String source, Object drm);

    protected native int nativePreloadSource();

    protected native int nativeClose();

    protected native int nativeDestroy();

    protected native int nativeClearSelection();

    protected native int nativeGetSubtitleCount();

    protected native int nativeGetAudioCount();

    protected native int nativeSelectAudio(int index);

    protected native Object nativeGetAudioProperty(int index);

    protected native boolean nativeIsAudioAvailable(int index);


    protected native int nativeGetVideoCount();

    protected native Object nativeGetVideoProperty(int index);

    protected native int nativeSelectVideo(int index);

    protected native boolean nativeIsVideoAvailable(int index);

    protected native Object nativeGetSubtitleProperty(int index);

    protected native boolean nativeIsSubtitleAvailable(int index);

    protected native int nativeSelectSubtitle(int index);

    protected native String nativeGetDRMUniqueIdentifier();

    protected native String nativeGetVersion(int nID);

    protected native boolean nativeIsLiveStreaming();

    protected native Object nativeGetCurrentSelection();

    protected native int nativeCheckLicense(String assetId, String profile);

    protected native int nativeSetLicenseFilePath(String licensePath);

    protected native int nativeSetDRMFilePath(String path);

    protected native int nativeSetDRMLibrary(String modulePath, String moudleName);

    protected native int nativeSetPreAgreedLicense(String token);

    protected native int nativeEnablePCMOutput(boolean enable);

    protected native int nativeRequestThumbnails(long startTime, long endTime, int interval, long additionalBits);

    protected native boolean nativeIsThumbnailAvailable();

    /**
     * Generic id-keyed getter and setter; setSubtitlePath uses the setter with ids 110 and 111,
     * passing String values through the Object parameter.
     */
    protected native Object nativeGetParam(long id, Object param);

    protected native int nativeSetParam(long id, Object param);

    protected native long nativeGetPosition();

    protected native long nativeSetPosition(long time);

    protected native long nativeGetPTSPosition();

    protected native long nativeGetUTCPosition();

    protected native long nativeSetUTCPosition(long time);

    protected native long nativeGetPRFTPosition();

    protected native long nativeGetDuration();

    protected native long nativeGetMinPosition();

    protected native long nativeSetMinPosition(long time);

    protected native long nativeGetMaxPosition();

    protected native long nativeSetMaxPosition(long time);

    protected native Object nativeGetSEIInfo(long pos, int type);

    protected native int nativeEnableAudioEffect(boolean enable);

    protected native int nativeSetAudioEffectEndpointType(int type);

    protected native int nativeSetAudioPlaybackSpeed(float speed);

    protected native int nativeSuspend(boolean suspend);

    protected native int nativeUpdateSourceURL(String source);

    protected native int nativeGetPlayerStatus();

    /**
     * Called by reportAnalyticsData, which supplies the subtype's getValue result as nEventID.
     */
    protected native int native_Analytics_Report(int nEventID, Object data1, Object data2, Object data3);

    protected native Object nativeGetRTSPStatistics();

    protected native int nativeAddAnalyticsInfo(String key, String info);

    protected native int nativeEnableAnalytics(int enabled);

    protected native int nativeStartAnalyticsNotification(int eventType, Object pObject);

    protected native int nativeStopAnalyticsNotification();

    protected native float nativeGetAnalyticsFPS();

    protected native Object nativeGetAnalytics(Object pObject);

    protected native int nativeEnableSubtitle(boolean enable);

    protected native int nativeEnableAudioDecoderLibrary(int audioDecoder, boolean flag);

    protected native int nativeSetPreference(int pref);

    protected native int nativeEnableAudioStream(boolean enable);

    protected native int nativeEnableVideoStream(boolean enable);

    protected native int nativeEnableClientDVR(long end, long start);

    protected native int nativeDisableClientDVR();

    protected native boolean nativeIsOutputControlActive(int policy);

    protected native boolean nativeIsOutputControlEnforce(int policy);

    protected native int nativeGetPlayerState();

    protected native int nativeSetRTSPConnectionTimeout(int timeout);

    protected native int nativeSetRTSPConnectionType(int timeout);

    protected native int nativeSetRTSPConnectionPort(Object object);

    protected native int nativeSetRTSPOverHTTPConnectionPort(int port);

    protected native int nativeSetRTSPMaxSocketErrorCount(int errorCount);

    protected native int nativeSetDRMUniqueIdentifier(String assetId);

    protected native int nativeEnableDRMOfflineMode(boolean enable);

    protected native int nativeAddConfiguration(String path);

    protected native int nativeUpdateSSAIURL(String path);

    protected native int nativeSetHDCPPolicy(int hdcpPolicy);

    protected native int nativeEnableAudioOnlyAdaptation(boolean enable);

    protected native int nativeSetDeviceCapabilityByFile(String filePath);

    protected native int nativeEnableCPUAdaptation(boolean enable);

    protected native long nativeGetMaxCPUFrequency();

    protected native int nativeGetNumberOfCores();

    protected native int nativeSetPDConnectionRetryCount(int retryCount);

    protected native int nativeEnableTunnelingModeByCheckingLicense();

    protected native int nativeSetHWDecoderMaxResolution(int width, int height);

    protected native int nativeSetSegmentDownloadRetryCount(int retryCount);

    protected native String nativeGetAnalyticsExportPacket();

    protected native String nativeGetAnalyticsVoExportPacket();

    protected native int nativegetThumbnaiType();

    protected native Object nativeGetPlayingAsset();

    protected native int nativeSetDRMVerificationInfo(Object drmInfo);

    protected native int nativeEnableAnalyticsDisplay(int fps);

    protected native int nativeSetAnalyticsDisplayType(int type);

    protected native int nativeEnableAnalyticsAgent(boolean enable);

    protected native int nativeEnableAnalyticsVoExportEvent();

    protected native int nativeSetAnalyticsAgentCUID(String cuid);

    protected native int nativeSetAnalyticsAgentAppID(String appid);

    protected native int nativeSetAnalyticsFoundationCUID(String cuid);

    protected native int nativeEnableAnalyticsExportEvent();

    protected native int nativeEnableAnalyticsFoundation(boolean enable);

    protected native int nativeSetSubtitleBoundingBox(int x, int y, int width, int height);

    protected native int nativeSetSubtitleGravity(int horizontalGravity, int verticalGravity);

    protected native int nativeSetSubtitleFontSizeScale(int sizeScale);

    protected native int nativeSetSubtitleFontColor(int color);

    protected native int nativeSetSubtitleFontOpacity(int opacity);

    protected native int nativeStSubtitleFontBold(boolean bold);

    protected native int nativeSetSubtitleFontItalic(boolean italic);

    protected native int nativeSetSubtitleFontName(String fontName);

    protected native int nativeSetSubtitleFontUnderline(boolean underline);

    protected native int nativeSetSubtitleFontEdgeType(int edgeType);

    protected native int nativeSetSubtitleFontEdgeColor(int color);

    protected native int nativeSetSubtitleFontEdgeOpacity(int opacity);

    protected native int nativeSetSubtitleFontBackgroundColor(int color);

    protected native int nativeSetSubtitleFontBackgroundOpacity(int opacity);

    protected native int nativeSetSubtitleWindowBackgroundColor(int color);

    protected native int nativeSetSubtitleWindowBackgroundOpacity(int opacity);

    protected native int nativeEnableSubtitleAutoAdjustment(boolean enable);

    protected native int nativeSetSubtitleImageSizeScale(int sizeScale);

    protected native int nativeSetSubtitleTrim(String grpIndex);

    protected native int nativePreviewSubtitle(String path, Object param);

    protected native int nativeStartSEINotification(int type);

    protected native int nativeStopSEINotification();

    protected native int nativeEnableDeblock(boolean enable);

    protected native int nativeEnableSphericalVideo(boolean enable);

    protected native boolean nativeHasNeon();

    protected native int nativeSetHTTPVerificationInfo(Object info);

    protected native int nativeSetAdaptationByVideoCodecType(String videoCodecType);

    /**
     * Takes the minimum width and height first, then the maximum width and height.
     */
    protected native int nativeSetBAResolutionThreshold(int minWidth, int minHeight, int maxWidth,
                                                        int maxHeight);

    protected native int nativeEnableLowLatencyMode(boolean enable);

    protected native int nativeEnableLowLatencyVideo(boolean enable);

    protected native int nativeEnableHTTPGzipRequest(boolean enable);

    protected native int nativeEnableCardBoardVideo(boolean enable);

    protected native int nativeEnableLiveStreamingDVRPosition(boolean enable);

    protected native int nativeSetBackBufferTime(int time);

    protected native int nativeSetPresentationDelay(int presentationDelay);

    protected native int nativeSetLatencyWindowLength(int length);

    protected native int nativeSetThumbnailMaxHeight(int height);

    protected native int nativeSetBitrateThreshold(int worstBitrateThreshold, int bestBitrateThreshold);

    protected native int nativeSetThumbnailURI(String uri);

    protected native int nativeEnableSEI(int type);

    protected native int nativeCommitSelection();

    protected native int nativeSetSocketOptions(int socketType, int socketOpt);

    protected native int nativeEnableCubemapVideo(boolean enable);

    protected native int nativeSetSSLPinnedPublicKey(String certificate);

    protected native int nativeSetLowBacklightEnhanceLevel(float[] level);

    protected native int nativeSetSSLCaCertPath(String caCertPath);

    protected native int nativeSetHTTPRetryTimeout(int timeout);

    protected native int nativeEnableRTSPOverHTTP(boolean enable);

    protected native int nativeSetCCMpeg2CEAType(int ceaType);

    protected native int nativeSetURLQueryString(String title);

    protected native int nativeEnableAntiMirror(boolean enable);

    protected native int nativeSetCertPassphrase(String certificate, String passphrase);

    protected native int nativeSetHTTPProxy(Object proxy);

    protected native int nativeSetLowLatencyBufferingThreshold(int threshold, int pd);

    protected native int nativeSetLicenseContent(byte[] content);

    protected native int nativeSetHTTPHeader(String headerName, String headerValue);

    protected native void nativeOnLog(int priority, String tag, String msg);

    protected native int nativeSetMaxBufferingTime(int ms);

    protected native int nativeSetInitialBitrate(int kbps);

    protected native int nativeSetInitialBufferingTime(int ms);

    protected native int nativeGetValidBufferDuration();

    protected native int nativeSetPlaybackBufferingTime(int ms);

    protected native int nativeEnableDolbyLibrary(boolean enable);

    /**
     * Returns at once if a load already succeeded. Otherwise it tries
     * voLoadJNI.loadOneLibInPath(libPath), then falls back to loadProductLib(libPath, LIB_NAME),
     * and logs an error only when both fail. A failed attempt leaves the flag false, so a later
     * call tries both again.
     */
    public static boolean loadJNI(String libPath) {
        if (mJNILoaded) {
            return mJNILoaded;
        }

        mJNILoaded = voLoadJNI.loadOneLibInPath(libPath);
        if (mJNILoaded) {
            return mJNILoaded;
        } else {
            mJNILoaded = voLoadJNI.loadProductLib(libPath, LIB_NAME);

            if (!mJNILoaded) {
                Log.e(TAG, "Fail to load JNI library");
            }

            return mJNILoaded;
        }
    }

}
