package com.vallenex.android.utils.async

import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.utils.ItvLog
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * Utility class for synchronously obtaining a value from a promise.
 *
 */
class SyncAdapter<V> internal constructor(private val promise: Promise<V>) : Future<V> {

    @Volatile
    private var value: Future<V>? = null

    @Throws(ExecutionException::class, InterruptedException::class)
    override fun get(): V? {
        try {
            // Passes an effectively infinite timeout with CRITICAL priority.
            return get(Long.MAX_VALUE, TimeUnit.MILLISECONDS)
        } catch (te: TimeoutException) {
            // Rewraps the checked timeout so this overload declares only ExecutionException and
            // InterruptedException.
            throw IllegalStateException("WTF infinite wait timed out! That's impossible", te)
        }

    }

    @Throws(ExecutionException::class, InterruptedException::class, TimeoutException::class)
    override fun get(timeout: Long, unit: TimeUnit): V? {
        return get(timeout, unit, Pipeline.Priority.CRITICAL)
    }

    @Throws(ExecutionException::class, InterruptedException::class, TimeoutException::class)
    operator fun get(timeout: Long, unit: TimeUnit, urgency: Pipeline.Priority?): V? {
        val tag = promise.tag
        if (tag == null || tag.isEmpty()) {
            // The Exception is passed only so the log carries the caller's stack trace.
            ItvLog.d(TAG, "SyncAdapter with empty promise tag called", Exception())
        }
        // subscribe to sync the value once evaluation is done
        val callback = object : Promise.Callback<V> {
            override fun onFinish(what: Future<V>) {
                value = what
            }
        }
        // The callback may run on another thread, so value is volatile; subscribe may also call it
        // at once when the promise has already finished, which is why value is checked only
        // afterwards.
        promise.subscribe(urgency!!, callback)
        // if still null, start coroutine and suspend current thread
        if (value == null) {
            try {
                // A timeout or failure here is swallowed on purpose: a null value then ends in the
                // TimeoutException below. The promise completes its awaiters before it calls its
                // subscribers, so a value that arrived is returned here, not read from the callback.
                runBlocking {
                    suspendValueForPromise(promise, timeout, unit, "runBlocking")
                }?.let { return it }
            } catch (t: Throwable) {
                // swallow
            }
        }

        // Future.get() can throw ExecutionException for a failed evaluation; a null result also
        // falls through to the TimeoutException.
        value?.apply {
            get()?.let { return it }
        }

        // timed out!
        throw TimeoutException("Timeout of ${unit.toMillis(timeout)} millis expired for $promise")
    }

    fun getWithDefaultTimeout(): V? {
        return get(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
    }

    override fun isDone(): Boolean {
        // True once onFinish has stored a result, whether it succeeded or failed.
        return if (value != null) {
            true
        } else {
            false
        }

    }

    override fun cancel(arg0: Boolean): Boolean {
        // Cancellation is not supported; this always returns false.
        return false
    }

    override fun isCancelled(): Boolean {
        return false
    }

    companion object {

        private const val LOCAL_DEBUG = false
        private const val TAG = "SyncAdapter"

        private const val DEFAULT_TIMEOUT_SECONDS = 20L

        private val BAD_TASK = Regex(".*runBlocking.*Dispatcher.*")

        /**
         * This operation blocks the calling thread and must never be called on main/UI/system thread!
         */
        @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
        @Deprecated("Use Kotlin coroutines.", ReplaceWith("suspendValueForPromise()", "com.vallenex.android.utils.async.SyncAdapter"))
        @JvmStatic
        fun <V> valueForPromise(wanted: Promise<V>): V? {
            return SyncAdapter(wanted).getWithDefaultTimeout()
        }

        /**
         * This is a suspended method which cancels itself after the timeout.
         *
         */
        @Throws(TimeoutException::class)
        suspend fun <V> suspendValueForPromise(wanted: Promise<V>, timeout: Long = TimeUnit.SECONDS.toMillis(DEFAULT_TIMEOUT_SECONDS), unit: TimeUnit = TimeUnit.MILLISECONDS, taskName: String? = null): V? {
            ItvEdgeManager.debugId("SyncAdapter.${taskName ?: "suspend"}.$wanted")

            val now = System.currentTimeMillis()

            var status = "Ok"
            try {
                // The timeout is converted to millis, e.g. the default of 20 seconds becomes
                // 20000.
                return withTimeout(unit.toMillis(timeout)) {
                    wanted.await()
                }
            } catch (te: TimeoutCancellationException) {
                status = "ERROR:${te.javaClass.kotlin.simpleName}"
                // Converts the coroutine timeout into the java.util.concurrent one so Future-style
                // callers can catch it.
                throw TimeoutException(te.message)
            } catch (t: Throwable) {
                status = "ERROR:${t.javaClass.kotlin.simpleName}"
                throw t
            }
        }
    }
}
