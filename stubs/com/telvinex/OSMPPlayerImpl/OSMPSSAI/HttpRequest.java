// Stand-in for the player SDK: an HTTP request of server-side ad insertion, which the app's SSAI listener may rewrite.
package com.telvinex.OSMPPlayerImpl.OSMPSSAI;

import java.util.Map;

public class HttpRequest {
    private final String mUrl;
    private final String mMethod;
    private final Map<String, String> mHeaders;
    private final byte[] mBody;

    public HttpRequest(String url, String method, Map<String, String> headers, byte[] body) {
        mUrl = url;
        mMethod = method;
        mHeaders = headers;
        mBody = body;
    }

    public String getUrl() { return mUrl; }
}
