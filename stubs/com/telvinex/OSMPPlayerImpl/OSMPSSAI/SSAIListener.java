// Stand-in for the player SDK: told of each server-side ad insertion request; may return a rewritten one.
package com.telvinex.OSMPPlayerImpl.OSMPSSAI;

public interface SSAIListener {
    HttpRequest onSSAIEvent(HttpRequest request, HttpRequestType type);
}
