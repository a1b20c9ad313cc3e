package com.vallenex.android.utils;

import android.os.Looper;

import com.vallenex.android.throwables.CalledFromWrongThreadException;

import java.util.ArrayDeque;

/**
 * Worker thread that hands queued items to one callback in order; items added with
 * interceptCurrent jump to the front.
 */
public class QueuedThread<E> extends Thread {
    private static final String TAG = "QueuedThread";
    private final ArrayDeque<E> queue;
    private boolean mRunning;
    private Runnable<E> mRunnable;

    /**
     * Must be built on the main thread, otherwise CalledFromWrongThreadException is thrown.
     */
    public QueuedThread(Runnable<E> runnable) throws CalledFromWrongThreadException {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new CalledFromWrongThreadException(TAG + " must be instantiated from main thread");
        }
        this.queue = new ArrayDeque<>();
        mRunnable = runnable;
    }

    @Override
    public void start() {
        // The flag is set before the thread starts so run() does not exit immediately.
        mRunning = true;
        super.start();
    }

    @Override
    public void run() {
        while (mRunning) {
            // The size check happens under the queue lock, so an add cannot notify before the wait;
            // a wakeup can still find the queue empty, and the null check on poll covers that.
            synchronized (queue) {
                if (queue.size() == 0) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        // woken up early; the loop checks the queue again
                    }
                }
            }

            E codeBlock;
            synchronized (this) {
                codeBlock = queue.poll();
            }

            if (codeBlock != null) {
                mRunnable.run(codeBlock);
            }
        }
    }

    public synchronized void add(E object, boolean interceptCurrent) {
        if (interceptCurrent) {
            queue.addFirst(object);
        } else {
            queue.addLast(object);
        }
        unlock();
    }

    public synchronized void add(E object) {
        add(object, false);
    }

    public synchronized void unlock() {
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    /**
     * Pending items are dropped and the thread is woken so it sees the cleared flag and ends.
     */
    public synchronized void stopRunning() {
        queue.clear();
        mRunning = false;
        unlock();
    }

    public interface Runnable<E> {
        void run(E object);
    }
}
