/*
 * Contract for sending an error model to a remote log endpoint and for recognizing URLs that
 * belong to that endpoint.
 */
package com.vallenex.android.third_party.loggly;

public interface LogglyClient {

    void send(LogglyModel model);

    boolean isOwnUrl(String url);
}
