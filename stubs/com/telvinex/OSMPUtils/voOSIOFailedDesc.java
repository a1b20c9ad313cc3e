// Stand-in for the player SDK: an HTTP download failure as the native engine reports it.
package com.telvinex.OSMPUtils;

public interface voOSIOFailedDesc {
    enum VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON {
        VOOSMP_SRC_HTTP_CONNECT_FAILED, VOOSMP_SRC_HTTP_INVALID_RESPONSE, VOOSMP_SRC_HTTP_CLIENT_ERROR, VOOSMP_SRC_HTTP_SERVER_ERROR;
        public int getValue() { return ordinal(); }
    }

    VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON getReason();
    String getResponse();
    String getURL();
}
