// Stand-in for the player SDK: track (asset) selection of the engine, with the key/value track properties.
package com.telvinex.OSMPPlayer;

public interface VOCommonPlayerAssetSelection {

    interface VOOSMPAssetProperty {
        int getPropertyCount();
        String getKey(int index);
        Object getValue(int index);
    }

    interface VOOSMPAssetIndex {
        int getVideoIndex();
        int getAudioIndex();
        int getSubtitleIndex();
    }

    int getVideoCount();
    int getAudioCount();
    int getSubtitleCount();
    VOOSMPAssetProperty getVideoProperty(int index);
    VOOSMPAssetProperty getAudioProperty(int index);
    VOOSMPAssetProperty getSubtitleProperty(int index);
    boolean isVideoAvailable(int index);
    boolean isAudioAvailable(int index);
    boolean isSubtitleAvailable(int index);
    VOOSMPType.VO_OSMP_RETURN_CODE selectVideo(int index);
    VOOSMPType.VO_OSMP_RETURN_CODE selectAudio(int index);
    VOOSMPType.VO_OSMP_RETURN_CODE selectSubtitle(int index);
    VOOSMPType.VO_OSMP_RETURN_CODE selectMultiTracks(int[] indexes, int groupType);
    VOOSMPType.VO_OSMP_RETURN_CODE commitSelection();
    VOOSMPType.VO_OSMP_RETURN_CODE clearSelection();
    VOOSMPAssetIndex getPlayingAsset();
    VOOSMPAssetIndex getCurrentSelection();
    VOOSMPType.VO_OSMP_RETURN_CODE setPreferredAudioLanguage(String[] languages);
    VOOSMPType.VO_OSMP_RETURN_CODE setPreferredSubtitleLanguage(String[] languages);
}
