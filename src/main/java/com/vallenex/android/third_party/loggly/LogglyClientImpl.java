/*
 * Posts LogglyModel error reports as JSON to an endpoint whose URL is built once from a prefix and
 * a tag. send first checks that sending is enabled, then wraps the HTTP post in a promise from the
 * bus's network helper. The outcome is only logged; nothing is retried or returned to the caller.
 */
package com.vallenex.android.third_party.loggly;

import android.text.TextUtils;

import com.vallenex.android.Bus;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Loggly is used for remote error logging
 */
public class LogglyClientImpl implements LogglyClient {

    private static final String TAG = "LogglyClientImpl";


    private String url;

    private String tag;

    private Bus bus;


    public LogglyClientImpl(String urlPrefix, String tag, Bus bus) {
        // Every {TAG} in the prefix is replaced with the tag. For example, a prefix ending in
        // /inputs/{TAG} with tag android ends in /inputs/android.
        this.url = (urlPrefix + "").replace("{TAG}", tag);
        this.tag = tag;
        this.bus = bus;

        ItvLog.d(TAG, "LogglyClient initialized with url=" + this.url);
    }


    private boolean isEnabled() {
        SessionDataManager dataManager = ItvSession.getInstance().getSessionData();
        // Sending needs a non-empty URL, session data and remote error logging switched on in that
        // data. This is checked on every send, so it follows the current session.
        return !TextUtils.isEmpty(url) && dataManager != null && dataManager.hasRemoteErrorLogging();
    }

    /**
     * Returns false when bus is null or when building the JSON body or posting it throws.
     */
    private boolean sendRequest(LogglyModel logData) {
        boolean success = false;
        if (bus != null) {
            int statusCode = -1;
            try {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                String body = logData.toJson().toString();

                ItvLog.d(TAG, "sendRequest json=" + body);

                statusCode = bus.http.post(new URL(url), headers, body).code;

            } catch (IOException e) {
                e.printStackTrace();
                return success;

            } catch (JSONException e) {
                e.printStackTrace();
                return success;
            }

            // Any status below 400 counts as success. For example, 200 or 302 gives true, and 404
            // or 500 gives false.
            success = statusCode < 400;
        }

        return success;
    }

    private Promise<Boolean> getSendPromise(LogglyModel logData) {
        if (bus != null) {
            // sendRequest runs inside the promise made by bus.network, so its boolean arrives
            // through the subscribed callback rather than as a return value.
            return bus.network.makePromise(() -> Promise.forValue(sendRequest(logData)));
        }

        return Promise.forError(new RuntimeException("bus is null"));
    }


    @Override
    public void send(LogglyModel model) {
        if (!isEnabled()) {
            ItvLog.d(TAG, "send - client NOT Enabled!");
            return;
        }

        getSendPromise(model).subscribe(new Promise.AbstractCallback<Boolean>() {
            @Override
            protected void onArrival(Boolean result) {
                ItvLog.d(TAG, "send - onArrive - " + result);
            }

            @Override
            protected void onError(Exception error) {
                ItvLog.d(TAG, "send - onError - " + error);
            }
        });
    }

    @Override
    public boolean isOwnUrl(String url) {
        // Returns true when the given URL contains the configured one as a substring, so the
        // endpoint URL with extra query parameters still matches. Returns false if either URL is
        // empty.
        return !TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(url) && url.contains(this.url);
    }

}
