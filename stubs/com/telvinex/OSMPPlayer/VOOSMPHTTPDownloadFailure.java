// Stand-in for the player SDK: an HTTP download failure reported by the native engine.
package com.telvinex.OSMPPlayer;

public interface VOOSMPHTTPDownloadFailure {
    enum VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON {
        VO_OSMP_HTTP_CONNECT_FAILED, VO_OSMP_HTTP_INVALID_RESPONSE, VO_OSMP_HTTP_CLIENT_ERROR, VO_OSMP_HTTP_SERVER_ERROR;
        public int getValue() { return ordinal(); }
        public static VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON valueOf(int value) {
            return value >= 0 && value < values().length ? values()[value] : VO_OSMP_HTTP_CLIENT_ERROR;
        }
    }
    VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON getReason();
    String getURL();
    String getResponse();
}
