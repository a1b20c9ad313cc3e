package com.vallenex.android.utils.async

import com.vallenex.android.utils.async.Pipeline.Priority
import java.util.concurrent.Callable

/**
 *
 *
 * A Promise implementation where the outcome is known (<code>result</code>).
 * It provides an easy way to define promises that do solely transformations and pipelining.
 *
 */
class SurePromise<T>(private val result: T) : Promise<T>(null as Callable<Promise<T>>?) {

    /**
     * Resolves at once with the stored value; urgency plays no part because there is nothing to
     * schedule.
     */
    override fun doRequest(urgency: Priority) {
        internalCallback.onFinish(Present<T>(result))
    }

    /**
     * Reads the value directly, with no need to request or subscribe.
     */
    fun get(): T {
        return result
    }
}
