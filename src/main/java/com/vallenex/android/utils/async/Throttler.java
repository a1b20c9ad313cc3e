package com.vallenex.android.utils.async;

import java.util.concurrent.TimeUnit;

/**
 * Collapses bursts of poke calls into one run of the Runnable, timeout after the last poke.
 */
public class Throttler {

    private static final String TAG = "Throttler";

    private final Runnable mRunnable;           // user-supplied Runnable to be executed
    private final long mTimeout;                // timeout in millis
    private final String mTag;                  // object tag

    /**
     * The timeout is converted to millis once; with 2 and SECONDS the delay is 2000.
     */
    public Throttler(final String tag, final Runnable r, final int timeout, final TimeUnit unit) {
        mRunnable = r;
        mTimeout = unit.toMillis(timeout);
        mTag = tag;
    }

    /**
     * Every poke restarts the delay; a steady stream of pokes closer than the timeout keeps the
     * Runnable from running.
     */
    public void poke() {
        // simple trick: remove any awaiting tasks, hence preventing user-supplied Runnable from execution
        // as by default executor only executes last notified Runnable
        Promise.HANDLER.removeCallbacks(mRunnable);

        // and set new Runnable
        Promise.HANDLER.postDelayed(mRunnable, mTimeout);
    }
}
