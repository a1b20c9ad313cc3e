// Stand-in for the player SDK: an HTTP download failure read from the native engine's Parcel.
package com.telvinex.OSMPUtils;

import android.os.Parcel;

public class voOSIOFailedDescImpl implements voOSIOFailedDesc {
    private VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON mReason = VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON.VOOSMP_SRC_HTTP_CONNECT_FAILED;
    private String mResponse;
    private String mUrl;
    private String mPayload;

    public boolean parse(Parcel p) {
        p.setDataPosition(0);
        int reason = p.readInt();
        VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON[] reasons = VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON.values();
        mReason = reason >= 0 && reason < reasons.length ? reasons[reason] : mReason;
        mResponse = p.readString();
        mUrl = p.readString();
        mPayload = p.readString();
        return true;
    }

    @Override public VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON getReason() { return mReason; }
    @Override public String getResponse() { return mResponse; }
    @Override public String getURL() { return mUrl; }
    public String getResponsePayload() { return mPayload; }
}
