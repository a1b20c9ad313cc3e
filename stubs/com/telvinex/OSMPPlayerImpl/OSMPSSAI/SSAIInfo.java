// Stand-in for the player SDK: one server-side ad insertion request as handed back to the native engine.
package com.telvinex.OSMPPlayerImpl.OSMPSSAI;

public class SSAIInfo {
    private final HttpRequest mRequest;
    private final HttpRequestType mType;

    public SSAIInfo(HttpRequest request, HttpRequestType type) {
        mRequest = request;
        mType = type;
    }
}
