// Stand-in for the player SDK: the engine's enums (return codes, states, decoder flags, options) as its callers use them.
package com.telvinex.OSMPPlayer;

public class VOOSMPType {

    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE(0), VO_OSMP_ERR_OUTMEMORY(0x80000006), VO_OSMP_ERR_POINTER(0x80000007),
        VO_OSMP_ERR_PARAMID(0x80000008), VO_OSMP_ERR_IMPLEMENT(0x8000000A), VO_OSMP_ERR_OUT_OF_TIME(0x8000000C),
        VO_OSMP_ERR_UNKNOWN(0x8000000E), VO_OSMP_ERR_JNI(0x8000000F), VO_OSMP_ERR_LICENSE_FAIL(0x80000011),
        VO_OSMP_ERR_HTTPS_CA_FAIL(0x80000012), VO_OSMP_ERR_ARGUMENT(0x80000013),
        VO_OSMP_ERR_MULTIPLE_INSTANCES_NOT_SUPPORTED(0x80000014), VO_OSMP_ERR_UNINITIALIZE(0x80000101),
        VO_OSMP_SRC_ERR_OPEN_SRC_FAIL(0x81000001), VO_OSMP_SRC_ERR_PLAYMODE_UNSUPPORT(0x81000003),
        VO_OSMP_SRC_ERR_ERROR_DATA(0x81000004), VO_OSMP_SRC_ERR_FORMAT_UNSUPPORT(0x81000006),
        VO_OSMP_SRC_ERR_DIVXUNSUPPORTED(0x81000007), VO_OSMP_SRC_ERR_DRM_FAIL(0x81000008),
        VO_OSMP_SRC_ERR_PLAYLIST_DOWNLOAD_FAIL(0x81000009), VO_OSMP_SRC_ERR_SRC_UNINITIALIZE(0x80001001);
        private final int value;
        VO_OSMP_RETURN_CODE(int value) { this.value = value; }
        public int getValue() { return value; }
        public static VO_OSMP_RETURN_CODE valueOf(int value) {
            for (VO_OSMP_RETURN_CODE c : values()) if (c.value == value) return c;
            return VO_OSMP_ERR_UNKNOWN;
        }
    }

    public enum VO_OSMP_STATE {
        VO_OSMP_STATE_UNINITIALIZED, VO_OSMP_STATE_INITIALIZED, VO_OSMP_STATE_OPENING, VO_OSMP_STATE_OPENED,
        VO_OSMP_STATE_PLAYING, VO_OSMP_STATE_PAUSED, VO_OSMP_STATE_STOPPED, VO_OSMP_STATE_SUSPENDED,
        VO_OSMP_STATE_DESTROYED, VO_OSMP_STATE_MAX;
        public int getValue() { return ordinal(); }
        public static VO_OSMP_STATE valueOf(int value) {
            return value >= 0 && value < VO_OSMP_STATE_MAX.ordinal() ? values()[value] : VO_OSMP_STATE_MAX;
        }
    }

    public enum VO_OSMP_DECODER_TYPE {
        VO_OSMP_DEC_VIDEO_SW(0x1), VO_OSMP_DEC_VIDEO_IOMX(0x2), VO_OSMP_DEC_VIDEO_MEDIACODEC(0x4),
        VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED(0x8), VO_OSMP_DEC_AUDIO_SW(0x10000),
        VO_OSMP_DEC_AUDIO_IOMX(0x20000), VO_OSMP_DEC_AUDIO_MEDIACODEC(0x40000);
        private final int value;
        VO_OSMP_DECODER_TYPE(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum VO_OSMP_SRC_FLAG {
        VO_OSMP_FLAG_SRC_OPEN_SYNC, VO_OSMP_FLAG_SRC_OPEN_ASYNC;
        public int getValue() { return ordinal(); }
    }

    public enum VO_OSMP_SRC_FORMAT {
        VO_OSMP_SRC_AUTO_DETECT;
        public int getValue() { return ordinal(); }
    }

    public enum VO_OSMP_PLAYER_ENGINE {
        VO_OSMP_VOME2_PLAYER;
        public int getValue() { return ordinal(); }
    }

    public enum VO_OSMP_ZOOM_MODE {
        VO_OSMP_ZOOM_LETTERBOX, VO_OSMP_ZOOM_PANSCAN, VO_OSMP_ZOOM_FITWINDOW;
        public int getValue() { return ordinal(); }
    }

    public enum VO_OSMP_ASPECT_RATIO {
        VO_OSMP_RATIO_11, VO_OSMP_RATIO_43, VO_OSMP_RATIO_169, VO_OSMP_RATIO_21, VO_OSMP_RATIO_2331, VO_OSMP_RATIO_AUTO;
        public int getValue() { return ordinal(); }
    }

    public enum VO_OSMP_PREFERENCE {
        VO_OSMP_PREF_NO_SEEK_PRECISE(0x1), VO_OSMP_PREF_DECODE_1ST_FRAME_NORMAL(0x2), VO_OSMP_PREF_BA_LIMIT_BY_VIEW_SIZE(0x4);
        private final int value;
        VO_OSMP_PREFERENCE(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum VO_OSMP_MODULE_TYPE {
        VO_OSMP_MODULE_TYPE_SDK, VO_OSMP_MODULE_TYPE_DRM_VENDOR_A;
        public int getValue() { return ordinal(); }
    }

    public enum VO_OSMP_THUMBNAILS_PREFERENCE {
        VO_OSMP_THUMBNAILS_LEFT_TO_RIGHT;
        public int getValue() { return ordinal(); }
    }

    public enum VO_OSMP_RENDER_TYPE {
        VO_OSMP_RENDER_TYPE_NATIVE_WINDOW;
        public int getValue() { return ordinal(); }
    }

    public enum VO_OSMP_SCREEN_BRIGHTNESS_MODE {
        VO_OSMP_SCREEN_BRIGHTNESS_MODE_MANUAL, VO_OSMP_SCREEN_BRIGHTNESS_MODE_AUTOMATIC, VO_OSMP_SCREEN_BRIGHTNESS_MODE_MAX;
        public int getValue() { return ordinal(); }
        public static VO_OSMP_SCREEN_BRIGHTNESS_MODE valueOf(int value) {
            return value == 0 || value == 1 ? values()[value] : VO_OSMP_SCREEN_BRIGHTNESS_MODE_MAX;
        }
    }

    public enum VO_OSMP_AD_RESUME_MODE {
        VO_OSMP_AD_RESUME_MODE_DEFAULT;
        public int getValue() { return ordinal(); }
    }

    public enum VO_OSMP_STREAMING_ERROR_TYPE {
        VO_OSMP_STREAMING_IO_CONNECTION_FAIL, VO_OSMP_STREAMING_IO_RESPONSE_TOOLARGE,
        VO_OSMP_STREAMING_IO_GET_RESPONSE_TIMEOUT, VO_OSMP_STREAMING_IO_READ_DATA_ERROR,
        VO_OSMP_STREAMING_IO_OUT_OF_MEMORY, VO_OSMP_STREAMING_IO_REDIRECT_BAD_URL,
        VO_OSMP_STREAMING_IO_REDIRECT_URL_MISSING, VO_OSMP_STREAMING_IO_DNS_ERROR, VO_OSMP_STREAMING_IO_HTTP_ERROR,
        VO_OSMP_STREAMING_DRM_NOT_SUPPORTED, VO_OSMP_STREAMING_DRM_NO_SDK_LICENSE,
        VO_OSMP_STREAMING_DRM_HANDLE_NULL_POINTER, VO_OSMP_STREAMING_DRM_VIDEO_OUTPUT_FORBIDDEN,
        VO_OSMP_STREAMING_DRM_INIT_FAIL, VO_OSMP_STREAMING_DRM_KEY_FAIL, VO_OSMP_STREAMING_DRM_DECRYPT_FAIL,
        VO_OSMP_STREAMING_DRM_UNINIT_FAIL, VO_OSMP_STREAMING_ERROR_UNKNOWN;
        public int getValue() { return ordinal(); }
        public static VO_OSMP_STREAMING_ERROR_TYPE valueOf(int value) {
            return value >= 0 && value < values().length ? values()[value] : VO_OSMP_STREAMING_ERROR_UNKNOWN;
        }
    }

    /** The declaration order is the order of the downloader's life; callers compare ordinals. */
    public enum VO_OSMP_DOWNLOADER_STATE {
        VO_OSMP_DOWNLOADER_STATE_UNINITIALIZED, VO_OSMP_DOWNLOADER_STATE_INITIALIZED, VO_OSMP_DOWNLOADER_STATE_OPENING,
        VO_OSMP_DOWNLOADER_STATE_OPENED, VO_OSMP_DOWNLOADER_STATE_DOWNLOADING, VO_OSMP_DOWNLOADER_STATE_PAUSED,
        VO_OSMP_DOWNLOADER_STATE_STOPPED, VO_OSMP_DOWNLOADER_STATE_DESTROYED;
        public int getValue() { return ordinal(); }
    }

    public enum VO_OSMP_DRM_KEY_EXPIRED_STATUS {
        VO_OSMP_DRM_KEY_EXPIRED_NO, VO_OSMP_DRM_KEY_EXPIRED_YES, VO_OSMP_DRM_KEY_EXPIRED_NOT_PREPARE,
        VO_OSMP_DRM_KEY_EXPIRED_ERROR, VO_OSMP_DRM_KEY_NOT_FOUND, VO_OSMP_DRM_KEY_UNSUPPORTED,
        VO_OSMP_DRM_KEY_LIB_NOT_LOADED;
        public int getValue() { return ordinal(); }
    }
}
