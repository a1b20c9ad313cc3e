/*
 * Periodically checks network reachability by opening an HTTP connection to the logged-in server
 * or a fallback host, and tells a listener when the online state flips. Everything runs through a
 * main-looper Handler. A created request finishes by result, error or a ResultRunnable timeout,
 * then calls scheduleNextCheck, which posts a CheckRunnable that creates the next request. A
 * recent signalOnline call lets a check be skipped while the state is online. mRequester marks the
 * check in flight, stop cancels it together with all posted callbacks, and an inactive watchdog
 * reports online.
 */
package com.vallenex.android;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.SharedUtils;
import com.vallenex.android.utils.async.Promise;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Online watchdog.
 */
public class OnlineWatchdog {

    private static final String TAG = "OnlineWatchdog";

    private static final String KNOWN_HTTP_HOST = "http://www.google.com";
    private static final int MINIMUM_CHECKING_INTERVAL = 20 * 1000;

    /**
     * All delayed callbacks go through this handler, so cancelRunnables can drop both pending
     * checks and timeouts with one call.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final OnlineStatusListener mListener;
    /**
     * mOnline holds the last reported state and starts true; mActive is true between start and
     * stop.
     */
    private boolean mOnline, mActive;
    private String mServer;
    private final int mCheckingIntervalTimeout, mHttpConnectionTimeout, mWatchResultTimeout;
    private final long mFreshOnlineThreshold;
    /**
     * Uptime of the last signalOnline call; zero until one is made.
     */
    private long mLastOnlineMillis;

    /**
     * The check in flight, or null when none is pending; ResultRunnable and finishRequest rely on
     * this.
     */
    private Requester mRequester;

    public OnlineWatchdog(OnlineStatusListener listener, int checkingIntervalSeconds) {
        mListener = listener;
        mOnline = true;
        // Timings derive from the interval: 30 seconds gives 30000 ms between checks, a 25000 ms
        // HTTP timeout, a 26000 ms result deadline and a 15000 ms freshness window; anything under
        // 20 seconds is raised to 20000 ms.
        mCheckingIntervalTimeout = Math.max(checkingIntervalSeconds * 1000, MINIMUM_CHECKING_INTERVAL);
        mHttpConnectionTimeout = mCheckingIntervalTimeout - 5 * 1000;
        mWatchResultTimeout = mHttpConnectionTimeout + 1000;
        mFreshOnlineThreshold = mCheckingIntervalTimeout / 2;
        ItvLog.d(TAG, "OnlineWatchdog(), checking interval: %d ms", mCheckingIntervalTimeout);
    }

    /**
     * API call to OnlineWatchdog if particular request has been successful.  OnlineWatchdog uses this
     * to know it is online and does not need to make new network check.
     */
    public void signalOnline() {
        // Uses uptime rather than wall-clock time, matching createRequest, so clock changes don't
        // shift the freshness window.
        mLastOnlineMillis = SystemClock.uptimeMillis();
    }

    public boolean isOnline() {
        boolean isConnected = SharedUtils.isConnectedOrConnectingToInternet(ItvFusionApp.getInstance());
        ItvLog.d(TAG, "isOnline(), isConnected=" + isConnected);
        // While inactive the result is true regardless of the last check; the connectivity lookup
        // above only feeds the log.
        boolean result = !mActive || mOnline;
        ItvLog.d(TAG, String.format("isOnline(), mActive=%s, mOnline=%s, result=%s", mActive, mOnline, result));
        return result;
    }

    public boolean isActive() {
        return mActive;
    }

    public void start() {
        ItvLog.d(TAG, "start");
        // Stopping first clears any earlier cycle's callbacks and request so two check loops never
        // run at once.
        stop();
        ItvLog.d(TAG, "start, continue");
        mActive = true;
        createRequest();
    }

    public void stop() {
        ItvLog.d(TAG, "stop");
        // Reset to online so that after a later start a change is reported only if a check finds
        // the network down.
        mOnline = true;
        mActive = false;
        cancelRunnables();
        finishRequest();
    }

    // private
    private void createRequest() {
        ItvLog.d(TAG, "createRequest(), mOnline=" + mOnline);

        long freshMillis = SystemClock.uptimeMillis() - mLastOnlineMillis;
        // A check is skipped only when online and a success was signalled within half the
        // interval; with a 15000 ms threshold, a signal 4000 ms ago skips and one 16000 ms ago
        // does not. When offline every cycle probes, so recovery is detected.
        if (freshMillis >= mFreshOnlineThreshold || !mOnline) {
            ItvLog.d(TAG, "create a request");
            mRequester = new Requester();
            mRequester.run();
            // If the request hasn't completed by this deadline, ResultRunnable reports offline.
            mHandler.postDelayed(new ResultRunnable(), mWatchResultTimeout);
        } else {
            ItvLog.d(TAG, "Skipping this request, fresh millis: " + freshMillis);
            scheduleNextCheck();
        }
    }

    private void finishRequest() {
        if (mRequester != null) {
            ItvLog.d(TAG, "finishRequest");
            // The flag stops the pending callbacks from acting on a result that arrives after
            // cancellation.
            mRequester.cancelled = true;
            mRequester = null;
        }
    }

    private void scheduleNextCheck() {
        ItvLog.d(TAG, "scheduleNextCheck, mCheckingIntervalTimeout=" + mCheckingIntervalTimeout);
        // Clears the result timeout and the current request before posting, so only one
        // CheckRunnable is queued at a time.
        cancelRunnables();
        finishRequest();
        mHandler.postDelayed(new CheckRunnable(), mCheckingIntervalTimeout);
    }

    private void cancelRunnables() {
        ItvLog.d(TAG, "cancelRunnables");
        mHandler.removeCallbacksAndMessages(null);
    }

    private void onOnlineResult(boolean online) {
        // avoid extra updates
        if (online != mOnline) {
            ItvLog.d(TAG, "onOnlineResult: " + online);
            mOnline = online;
            mListener.onStatusChange(mOnline);
        }
    }

    /**
     * Blocking request to the current check server.
     *
     * @return true if the server answered with a response code.
     */
    private boolean isOnlineByHttp() {
        boolean result = true;
        HttpURLConnection urlc = null;
        try {
            // Any HTTP response code, including error codes, counts as reachable; only an
            // exception such as a timeout or refused connection gives false.
            urlc = (HttpURLConnection) (new URL(mServer).openConnection());
            urlc.setConnectTimeout(mHttpConnectionTimeout);
            urlc.setReadTimeout(mHttpConnectionTimeout);
            urlc.connect();
            int response = urlc.getResponseCode();
            ItvLog.d(TAG, "isOnlineByHttp response code:" + response);
        } catch (Exception ex) {
            ItvLog.d(TAG, " * isOnlineByHttp, exception:" + ex);
            result = false;
        } finally {
            if (urlc != null) {
                try {
                    urlc.disconnect();
                } catch (Throwable t) {
                    // ignored
                }
            }
        }
        return result;
    }

    // nested
    public interface OnlineStatusListener {
        void onStatusChange(boolean online);
    }

    private class Requester  {
        boolean cancelled;
        long ticks;

        public void run() {
            ItvSession.LoginData  ld = ItvSession.getInstance().getSavedLoginData();
            if (ld != null) {
                // The server is re-read from saved login data on each check, so it follows the
                // current login; without one the fallback host is used.
                mServer = ItvEdgeManager.makeAddress(ld.address, ld.port, ld.https);
            } else {
                mServer = KNOWN_HTTP_HOST;
            }

            ticks = SystemClock.uptimeMillis();
            ItvLog.d(TAG, "checkOnlineStatus: start a request to: " + mServer);

            ItvSession.getInstance().makePromise("checkOnlineStatus", new Callable<Promise<Boolean>>() {
                @Override
                public Promise<Boolean> call() throws Exception {
                    return Promise.forValue(isOnlineByHttp());
                }
            }).subscribe(new Promise.AbstractCallback<Boolean>() {
                @Override
                protected void onArrival(Boolean available) {
                    ItvLog.d(TAG, "checkOnlineStatus onArrival, cancelled=" + cancelled);
                    if (!cancelled) {
                        ticks = SystemClock.uptimeMillis() - ticks;
                        ItvLog.d(TAG, "checkOnlineStatus done in %d ms, online: %s", ticks, available);
                        // Reached only for a non-cancelled request; the result updates state, then
                        // the next check is scheduled, which also clears the timeout.
                        onOnlineResult(available);
                        scheduleNextCheck();
                    }
                }

                @Override
                protected void onError(Exception ex) {
                    ItvLog.e(TAG, "checkOnlineStatus, error: " + ex);
                    if (!cancelled) {
                        // An error leaves the online state unchanged and just continues the cycle.
                        scheduleNextCheck();
                    }
                }
            });
        }

    }

    private class CheckRunnable implements Runnable {
        @Override
        public void run() {
            createRequest();
        }
    }

    private class ResultRunnable implements Runnable {
        @Override
        public void run() {
            // A null requester means the check already completed or was cancelled, so the timeout
            // does nothing.
            if (mRequester != null) {
                ItvLog.d(TAG, "Long request, signal offline state");
                onOnlineResult(false);
                scheduleNextCheck();
            }
        }
    }
}
