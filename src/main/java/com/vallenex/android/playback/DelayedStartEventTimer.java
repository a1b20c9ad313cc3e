/*
 * Delays a start notification until a seek has completed. start arms a 15000 ms fallback on the
 * main looper. checkStart notifies early once more than 150 ms have passed and the seek is
 * complete. setSeekCompleted notifies at once when the timer is no longer active. For unterminated
 * streams the runnable is posted 300 ms later instead of being run directly.
 */
package com.vallenex.android.playback;

import android.os.Handler;
import android.os.Looper;

public class DelayedStartEventTimer {
	private static long MAX_NOTIFY_TIME = 15000;
	private static long MIN_NOTIFY_TIME = 150;
	private Handler delayedStartHandler = new Handler(Looper.getMainLooper());
	private long startTime = System.currentTimeMillis();
	private boolean isUnterminatedStream;
	private boolean isActive;
	private boolean isSeekCompleted;
	private Runnable runnable;

	public void start(boolean isUnterminatedStream, Runnable runnable) {
		// Clears any fallback or delayed runnable left from an earlier start before the new one is
		// armed.
		stop();
		this.isUnterminatedStream = isUnterminatedStream;
		startTime = System.currentTimeMillis();
		this.runnable = runnable;
		isActive = true;
		delayedStartHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				stop();
				if (isSeekCompleted) notifyStart();
			}
		}, MAX_NOTIFY_TIME);
	}

	public void stop() {
		isActive = false;
		// Passing null removes every pending post on this handler, including a 300 ms runnable
		// queued by notifyStart.
		delayedStartHandler.removeCallbacksAndMessages(null);
	}

	private void notifyStart() {
		if (null != runnable) {
			if (isUnterminatedStream) {
				// unterminated stream: wait a little longer before notifying
				delayedStartHandler.postDelayed(runnable, 300);
			} else {
				runnable.run();
			}
		}
	}

	public void checkStart() {
		if (System.currentTimeMillis() - startTime > MIN_NOTIFY_TIME) {
			if (isActive && isSeekCompleted) {
				stop();
				notifyStart();
			}
		}
	}

	public void setSeekCompleted(boolean seekCompleted) {
		isSeekCompleted = seekCompleted;
		if (!isActive && seekCompleted) notifyStart();
	}
}
