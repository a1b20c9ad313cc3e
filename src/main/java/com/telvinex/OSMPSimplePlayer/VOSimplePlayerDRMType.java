package com.telvinex.OSMPSimplePlayer;

/**
 * DRM types for VO OSMP Simple Player
 */
public enum VOSimplePlayerDRMType {
    /**
     * Selects the content protection scheme for a media item.
     */
    PLAY_READY,
    WIDE_WINE,
    WIDEVINE_NATIVE,
    IS_AES_128
}
