/*
 * Times each call of a Callable or SuspendCallable with a Stopwatch named by the tag, and stops it
 * in a finally block so timing ends whether the work returns or throws. Subclasses supply doCall
 * and doSuspendCall. wrap adapts an existing Callable: it either calls it directly or passes it to
 * SuspendCallable.call.
 */
package com.vallenex.android.utils.debug

import com.vallenex.android.utils.async.SuspendCallable
import java.util.concurrent.Callable

public abstract class LoggingCallable<V : Any?>(private val tag: String) : Callable<V>, SuspendCallable<V> {

    override fun call(): V {
        val stopwatch: Stopwatch = Stopwatch.start(tag)
        try {
            return doCall()
        } finally {
            stopwatch.stop()
        }
    }

    protected abstract fun doCall(): V

    override suspend fun suspendCall(): V {
        val stopwatch: Stopwatch = Stopwatch.start(tag)
        try {
            return doSuspendCall()
        } finally {
            stopwatch.stop()
        }
    }

    protected abstract suspend fun doSuspendCall(): V

    companion object {
        public fun <V : Any?> wrap(tag: String, callable: Callable<V>): Callable<V> {
            return object : LoggingCallable<V>(tag) {
                override fun doCall(): V {
                    return callable.call()
                }

                override suspend fun doSuspendCall(): V {
                    return SuspendCallable.call(callable)
                }

                /**
                 * Forwards the flag only when the wrapped callable is itself a SuspendCallable;
                 * otherwise it reads false and writes are dropped.
                 */
                override var shouldCallSuspend: Boolean
                    get() = (callable as? SuspendCallable<*>)?.shouldCallSuspend == true
                    set(value) {
                        val suspendCallable: SuspendCallable<*>? = (callable as? SuspendCallable<*>)
                        if (suspendCallable != null) {
                            suspendCallable.shouldCallSuspend = value
                        }
                    }

                /**
                 * Delegates, so the wrapper prints as the callable it wraps.
                 */
                override fun toString(): String = callable.toString()
            }
        }
    }
}
