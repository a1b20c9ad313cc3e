// Stand-in for the player SDK: the engine's public interface, the members its callers use.
package com.telvinex.OSMPPlayer;

import android.graphics.Rect;
import android.view.Surface;
import android.view.View;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

public interface VOCommonPlayer extends VOCommonPlayerAssetSelection {
    VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param);
    VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener);
    VO_OSMP_RETURN_CODE open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag, VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param);
    VO_OSMP_RETURN_CODE start();
    VO_OSMP_RETURN_CODE pause();
    VO_OSMP_RETURN_CODE stop();
    VO_OSMP_RETURN_CODE close();
    VO_OSMP_RETURN_CODE destroy();
    VO_OSMP_RETURN_CODE suspend(boolean keepAudio);
    VO_OSMP_RETURN_CODE resume(Object view);
    VO_OSMP_RETURN_CODE checkLicense(String feature, String key);

    VO_OSMP_RETURN_CODE setView(View view);
    VO_OSMP_RETURN_CODE setSurface(Surface surface);
    VO_OSMP_RETURN_CODE setSurfaceChangeFinished();
    VO_OSMP_RETURN_CODE setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE mode, Rect rect);
    VO_OSMP_RETURN_CODE setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO ratio);
    VO_OSMP_RETURN_CODE setSubtitleBoundingBox(int topPercent, int leftPercent, int bottomPercent, int rightPercent);
    VO_OSMP_RETURN_CODE resetSubtitleParameter();
    VO_OSMP_RETURN_CODE enableSubtitle(boolean enable);

    long getPosition();
    long getMinPosition();
    long getMaxPosition();
    long getDuration();
    long getPTSPosition();
    long setPosition(long msec);
    boolean isLiveStreaming();
    VOOSMPType.VO_OSMP_STATE getPlayerState();

    VO_OSMP_RETURN_CODE addConfiguration(String config);
    VO_OSMP_RETURN_CODE setParameter(int id, Object value);
    VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String path);
    VO_OSMP_RETURN_CODE setDRMFilePath(String path);
    VO_OSMP_RETURN_CODE setPreAgreedLicense(String key);
    VO_OSMP_RETURN_CODE setLicenseContent(byte[] content);
    VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String apiName);
    VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info);
    VO_OSMP_RETURN_CODE setPreference(VOOSMPType.VO_OSMP_PREFERENCE preference);
    VO_OSMP_RETURN_CODE setBitrateThreshold(int upper, int lower);
    VO_OSMP_RETURN_CODE setInitialBitrate(int bitrate);
    VO_OSMP_RETURN_CODE setInitialBufferingTime(int time);
    VO_OSMP_RETURN_CODE setPlaybackBufferingTime(int time);
    VO_OSMP_RETURN_CODE setMaxBufferingTime(int time);
    VO_OSMP_RETURN_CODE enableDSPClock(boolean enable);
    VO_OSMP_RETURN_CODE setHTTPHeader(String name, String value);
    VO_OSMP_RETURN_CODE enableSwitchAudioGroup(boolean enable);
    VO_OSMP_RETURN_CODE enableLiveStreamingDVRPosition(boolean enable);
    VO_OSMP_RETURN_CODE enableLowLatencyMode(boolean enable);
    VO_OSMP_RETURN_CODE setHWDecoderMaxResolution(int width, int height);

    VO_OSMP_RETURN_CODE mute();
    VO_OSMP_RETURN_CODE unmute();
    VO_OSMP_RETURN_CODE setVolume(float volume);
    VO_OSMP_RETURN_CODE setAudioPlaybackSpeed(float speed);

    String getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE module);
    boolean isThumbnailAvailable();
    VO_OSMP_RETURN_CODE requestThumbnails(long start, long end, VOOSMPType.VO_OSMP_THUMBNAILS_PREFERENCE preference, long interval);

    VO_OSMP_RETURN_CODE enableAnalyticsExport(boolean enable);
    VO_OSMP_RETURN_CODE setAnalyticsExportListener(VOOSMPAnalyticsExportListener listener);
    String getAnalyticsExportPacket();
    VO_OSMP_RETURN_CODE enableAnalyticsAgent(boolean enable);
    VO_OSMP_RETURN_CODE setAnalyticsAgentAppID(String appId);
    VO_OSMP_RETURN_CODE setAnalyticsAgentCUID(String cuid);
}
