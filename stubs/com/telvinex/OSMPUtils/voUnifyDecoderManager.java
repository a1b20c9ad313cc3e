// Stand-in for the player SDK: the native engine's decoder manager; it keeps the settings it is given, decodes nothing.
package com.telvinex.OSMPUtils;

import java.util.EnumMap;

public class voUnifyDecoderManager {
    public enum VARSKEY {
        VARSKEY_DISABLE_FORCE_OPENGL, VARSKEY_CONTEXT, VARSKEY_VIEW_CONTROL, VARSKEY_RENDER_TYPE,
        VARSKEY_ENABLE_SEI_POST_PROCESS_VIDEO, VARSKEY_VERIMATRIX, VARSKEY_ADAPTIVE_PLAYBACK
    }

    public interface onUnifyDecoderListener {
        int onUnifyDecoderSetParam(long id, Object param);
        void onUnifyDecoderEvent(int eventID, int param1, int param2, Object obj);
    }

    private final EnumMap<VARSKEY, Object> mParams = new EnumMap<>(VARSKEY.class);
    private onUnifyDecoderListener mListener;

    public void setListener(onUnifyDecoderListener listener) { mListener = listener; }

    public int setParam(VARSKEY key, Object value) {
        mParams.put(key, value);
        return 0;
    }

    public int setCodeType(int video, int audio) { return 0; }
    public int setSmoothBAWhiteListFile(String fileName) { return 0; }
    public void enableCardBoardVideo(boolean enable) { }
    public void enableSphericalVideo(boolean enable) { }
    public void enableCubemapVideo(boolean enable) { }
}
