package com.vallenex.android.utils.async

import com.vallenex.android.utils.ItvLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.Callable

/**
 * This enables using suspending calls in Callable functions where
 * coroutines need to stand and go along with callbacks.
 *
 * Using a SuspendCallable will not change how the callback pipeline/executor work.
 * The main use case is to return Promise<T> suspending function calls.
 *
 */
interface SuspendCallable<V> : Callable<V> {

    var shouldCallSuspend: Boolean
    suspend fun suspendCall(): V

    companion object {
        fun <V> create(function: suspend () -> V): SuspendCallable<V> {
            return SuspendCallableImpl(function)
        }

        fun canSuspend(callable: Callable<*>): Boolean {
            // The flag can be turned off on an instance, so call() then takes the blocking path
            // through call(), which the default implementation rejects.
            return callable is SuspendCallable<*> && callable.shouldCallSuspend
        }

        @JvmStatic
        suspend fun <V> call(callable: Callable<V>): V {
            if (canSuspend(callable)) {
                return (callable as SuspendCallable<V>).suspendCall()
            }
            // plain callables run blocking on the IO dispatcher
            return withContext(Dispatchers.IO) { callable.call() }
        }
    }

    private class SuspendCallableImpl<V>(private val suspendFn: suspend () -> V) :
        SuspendCallable<V> {

        override var shouldCallSuspend: Boolean = true

        override suspend fun suspendCall(): V {
            val result = suspendFn()
            ItvLog.d(
                SuspendCallableImpl::class.simpleName,
                "Done suspendCall result: ${result.toString()}"
            )
            return result
        }

        override fun call(): V {
            // This implementation only supports suspendCall; used through a plain executor it
            // always throws.
            throw IllegalStateException("SuspendCallable.call() must NOT be called! Instead use suspendCall().")
        }

    }
}
