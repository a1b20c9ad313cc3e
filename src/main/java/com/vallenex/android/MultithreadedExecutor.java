/*
 * Gives subclasses a shared background pool: every subclass submits to one static
 * ThreadPoolExecutor whose queue orders waiting work by two priority values. Each task is wrapped
 * in a recycled Executable that carries its priorities. Threads run at minimum priority, with a
 * traffic stats tag set before each task runs.
 */
package com.vallenex.android;

import android.net.TrafficStats;

import com.vallenex.android.interfaces.Singleton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class MultithreadedExecutor implements Singleton
{
    private static final String TAG = MultithreadedExecutor.class.getSimpleName();

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * A PriorityBlockingQueue orders elements by compareTo, which is why execute enqueues
     * Executable wrappers rather than plain Runnables.
     */
    private static final BlockingQueue<Runnable> EXECUTOR_QUEUE = new PriorityBlockingQueue<Runnable>();
    private static final ThreadFactory LOW_PRIORITY_THREAD_FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable inputR) {
            Runnable wrapperR = new Runnable() {
                @Override
                public void run() {
                    // Tags network traffic from this thread so that TrafficStats reports it under
                    // this tag.
                    TrafficStats.setThreadStatsTag(3333);
                    inputR.run();
                }
            };
            Thread t = new Thread(wrapperR, "Data Collector " + threadCounter++);
            /*Set the new threads priority to be the lowest priority possible */
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    };
    private static int threadCounter;
    /**
     * Core and maximum size are both twice the CPU count and the queue is unbounded, so no threads
     * are added beyond that size. A task submitted while fewer threads exist starts at once; tasks
     * submitted while all threads are busy wait and are ordered by priority.
     */
    protected static final ThreadPoolExecutor EXECUTOR_POOL =
            new ThreadPoolExecutor(CPU_COUNT * 2,
                                    CPU_COUNT * 2, 30L,
                                    TimeUnit.SECONDS, EXECUTOR_QUEUE,
                                    LOW_PRIORITY_THREAD_FACTORY);

    protected final void execute(Runnable runnable, long priority1, long priority2)
    {
        Executable executable = Executable.from(this, runnable, priority1, priority2);
        EXECUTOR_POOL.execute(executable);
    }

    protected final void execute(Runnable runnable)
    {
        // Both priorities are 0, so this task runs after any queued task with a positive first
        // priority.
        execute(runnable, 0, 0);
    }

    public static void cancelPendingTasks() {
        // Drops the waiting tasks of every subclass, since the queue is shared; tasks already
        // running continue.
        EXECUTOR_QUEUE.clear();
    }

    @Override
    public Class<? extends Singleton> hashClass() {
        return getClass();
    }

    @Override
    public abstract void cleanup();

    private static class Executable implements Runnable, Comparable<Executable>
    {
        private static final String TAG = MultithreadedExecutor.TAG + "." + Executable.class.getSimpleName();
        private static final ArrayList<Executable> pool = new ArrayList<Executable>();
        private static int createdCount = 0;
        private WeakReference<MultithreadedExecutor> executor;
        private Runnable mRunnable;
        private long priority1;
        private long priority2;
        private String hash;
        private boolean executed;

        /**
         * Reuses a recycled wrapper when the pool has one, creates a new one when remove(0) fails
         * on an empty pool, then fills it with the new task.
         */
        private static Executable from(MultithreadedExecutor executor, Runnable task, long priority1, long priority2)
        {
            Executable executable;
            try {
                synchronized (pool) {
                    executable = pool.remove(0);
                }
            } catch (IndexOutOfBoundsException ioobe) {
                executable = new Executable();
                createdCount++;
            }
            executable.executor = new WeakReference<MultithreadedExecutor>(executor);
            executable.mRunnable = task;
            executable.hash = Integer.toHexString(task.hashCode());
            executable.executed = false;
            executable.priority1 = priority1;
            executable.priority2 = priority2;
            return executable;
        }

        private void recycle() {
            mRunnable = null;

            synchronized (pool) {
                pool.add(this);
            }
        }

        @Override
        public void run() {
            if (mRunnable != null) {
                mRunnable.run();
                executed = true;
                // Returns the wrapper to the pool only after a normal run; clearing mRunnable
                // makes a stale run of a recycled wrapper do nothing until from refills it.
                recycle();
            }
        }

        @Override
        public int compareTo(Executable another)
        {
            // Higher priority values come first; never reports equality
            if (priority1 != another.priority1) {
                // Example: (5, 0) compared with (3, 9) gives -1, so the first sorts ahead; when
                // the first values are equal, the larger second value wins.
                return priority1 <= another.priority1 ? 1 : -1;
            } else {
                return priority2 <= another.priority2 ? 1 : -1;
            }
        }
    }

}
