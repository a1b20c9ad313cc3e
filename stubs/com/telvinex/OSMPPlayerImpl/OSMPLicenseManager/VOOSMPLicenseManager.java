// Stand-in for the player SDK: DRM licence manager in front of a licence server that can't be had; every licence request is refused.
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import android.os.Handler;

import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;

import java.util.HashMap;

/**
 * Keeps preferences, extra HTTP headers and listeners in memory but reaches no licence server.
 * open() always returns DRM_FAIL, and when both an event listener and a handler are set it also
 * posts a DRM_FAIL event on that handler. setPlayer and enablePersistentLcs ignore their
 * arguments, and the three-argument factory ignores libPath.
 */
public class VOOSMPLicenseManager implements VOOSMPDrmLicenseManager {
    private final HashMap<String, Object> mPreference = new HashMap<>();
    private final HashMap<String, String> mExtraHeaders = new HashMap<>();
    private final Object mContext;
    private final String mVendorId;
    private OnLicenseResponseListener mResponseListener;
    private VOCommonPlayerListener mEventListener;
    private Handler mEventHandler;

    private VOOSMPLicenseManager(Object context, String vendorId) {
        mContext = context;
        mVendorId = vendorId;
    }

    public static VOOSMPLicenseManager newLicenseManager() {
        return new VOOSMPLicenseManager(null, "");
    }

    public static VOOSMPLicenseManager newLicenseManager(Object context, String libPath, String vendorId) {
        return new VOOSMPLicenseManager(context, vendorId);
    }

    @Override
    public VO_OSMP_RETURN_CODE addPreference(HashMap<String, Object> preference) {
        if (preference != null) {
            mPreference.putAll(preference);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override public HashMap<String, Object> getPreference() { return mPreference; }
    public HashMap<String, Object> getCurrentPref() { return new HashMap<>(mPreference); }
    public String getMultipleID() { return mVendorId; }
    @Override public String getVenderID() { return mVendorId; }
    @Override public Object getContext() { return mContext; }

    @Override
    public VO_OSMP_RETURN_CODE setOnResponseListener(OnLicenseResponseListener listener) {
        mResponseListener = listener;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setExtraHttpHeaders(HashMap<String, String> headers) {
        mExtraHeaders.clear();
        if (headers != null) {
            mExtraHeaders.putAll(headers);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public void setPlayer(VOCommonPlayerImpl player) { }
    public void enablePersistentLcs(boolean enable) { }

    public void setOnEventListener(VOCommonPlayerListener listener, Handler handler) {
        mEventListener = listener;
        mEventHandler = handler;
    }

    /** Asks for the content's licence. The licence server can't be had, so it is refused: DRM_FAIL to the event listener. */
    public VO_OSMP_RETURN_CODE open() {
        VOCommonPlayerListener listener = mEventListener;
        if (listener != null && mEventHandler != null) {
            mEventHandler.post(() -> listener.onVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_FAIL,
                    VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_DRM_FAIL.getValue(), 0, null));
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_DRM_FAIL;
    }

    public VO_OSMP_RETURN_CODE close() { return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE; }

    public VO_OSMP_RETURN_CODE uninit() {
        mEventListener = null;
        mEventHandler = null;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
}
