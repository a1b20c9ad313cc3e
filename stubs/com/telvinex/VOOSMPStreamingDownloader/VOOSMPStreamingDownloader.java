// Stand-in for the player SDK: the streaming (offline) downloader's interface, the members its callers use.
package com.telvinex.VOOSMPStreamingDownloader;

import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection.VOOSMPAssetProperty;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener.VOOSMPStreamingDownloaderProgressInfo;

public interface VOOSMPStreamingDownloader {
    VO_OSMP_RETURN_CODE init(VOOSMPStreamingDownloaderListener listener, VOOSMPStreamingDownloaderInitParam param);
    VOOSMPType.VO_OSMP_DOWNLOADER_STATE getCurrentState();
    /** option 0 downloads, 2 opens for delete, licence renewal or licence reads. */
    VO_OSMP_RETURN_CODE open(String url, int option, String localDir, VOOSMPStreamingDownloaderOpenParam param);
    VO_OSMP_RETURN_CODE start();
    VO_OSMP_RETURN_CODE stop();
    VO_OSMP_RETURN_CODE pause();
    VO_OSMP_RETURN_CODE resume();
    VO_OSMP_RETURN_CODE close();
    VO_OSMP_RETURN_CODE destroy();
    VO_OSMP_RETURN_CODE deleteContent(String url);
    VO_OSMP_RETURN_CODE renewDRMLicense();
    String getDRMLicenseInfo();
    VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS getDRMKeyExpiredStatus();
    VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info);
    VO_OSMP_RETURN_CODE setDRMUniqueIdentifier(String id);
    String getDRMUniqueIdentifier();
    VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String apiName);
    VO_OSMP_RETURN_CODE setDRMFilePath(String path);
    VO_OSMP_RETURN_CODE addConfiguration(String config);
    VOOSMPStreamingDownloaderProgressInfo getDuration();
    int getVideoCount();
    int getAudioCount();
    int getSubtitleCount();
    VOOSMPAssetProperty getVideoProperty(int index);
    VOOSMPAssetProperty getAudioProperty(int index);
    VOOSMPAssetProperty getSubtitleProperty(int index);
    /** groupType 0 audio, 1 video, 2 subtitle. */
    VO_OSMP_RETURN_CODE selectMultiTracks(int[] indexes, int groupType);
    VO_OSMP_RETURN_CODE commitSelection();
}
