// Stand-in for the player SDK: an HTTP download failure handed to the app's listener.
package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPPlayer.VOOSMPHTTPDownloadFailure;

class VOOSMPHTTPDownloadFailureImpl implements VOOSMPHTTPDownloadFailure {
    private final VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON mReason;
    private final String mResponse;
    private final String mUrl;

    VOOSMPHTTPDownloadFailureImpl(VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON reason, String response, String url, String payload) {
        mReason = reason;
        mResponse = response;
        mUrl = url;
    }

    @Override public VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON getReason() { return mReason; }
    @Override public String getURL() { return mUrl; }
    @Override public String getResponse() { return mResponse; }

    /** The status code of the response's status line ("HTTP/1.1 404 ..."), or 0. */
    int getResponseStatusCode() {
        String[] parts = mResponse == null ? new String[0] : mResponse.trim().split("\\s+");
        try {
            return parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
