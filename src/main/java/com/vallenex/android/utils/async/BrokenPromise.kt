package com.vallenex.android.utils.async

import com.vallenex.android.utils.async.Pipeline.Priority
import java.util.concurrent.Callable

/**
 *
 *
 * A Promise implementation which is known to fail with <code>error</code>, the counterpart of
 * [SurePromise].
 *
 */
class BrokenPromise<T>(private val error: Exception) : Promise<T>(null as Callable<Promise<T>>?) {

    /**
     * Fails at once with the stored error; urgency plays no part because there is nothing to
     * schedule.
     */
    override fun doRequest(urgency: Priority) {
        // The failure reaches the callback within this call, before doRequest returns, whatever
        // the urgency.
        internalCallback.onFinish(HopelessFuture<T>(error))
    }
}
