/*
 * Runs several child promises and combines their outcomes into one result with a reducer function.
 * When the group is requested, it subscribes a ChildCallback to each child that has not yet
 * reported. Each callback stores its child's future in the matching slot and counts down, and the
 * callback that reaches zero runs the reducer and finishes the group. Forgetting or cancelling the
 * group does the same to every child.
 */
package com.vallenex.android.utils.async

import com.vallenex.android.utils.Functions
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.Pipeline.Priority
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

/**
 *  models an enterprise composed of multiple future tasks that execute in parallel. Upon completion the results get transformed
 *  into one entity (using the reducer function).
 *
 */
class PromiseGroup<O, I>(
    private val reducer: Functions.FN<Future<O>?, Future<I>?>, private vararg val children: Promise<I>
) : Promise<O>(null as Callable<Promise<O>>?) {

    /**
     * One slot per child, in the children's order; a null slot means that child has not reported
     * yet.
     */
    private val results: Array<Future<I>?> = arrayOfNulls<Future<I>>(children.size)

    /**
     * Starts at children.size: with three children it goes 3, 2, 1, 0. With no children it starts
     * at 0, so doRequest runs the reducer at once.
     */
    private val countdown: AtomicInteger = AtomicInteger(children.size)

    constructor(reducer: Functions.FN<Future<O>?, Future<I>?>, children: List<Promise<I>>)
            : this(reducer, *children.toTypedArray<Promise<I>>())

    override fun request(urgency: Priority) {
        super.request(urgency)
        val pokeChildren: Boolean
        // Only the status check runs under the group's lock; the children are poked outside it.
        synchronized(this) { pokeChildren = allowPokeChildrenOnRequest() }

        if (pokeChildren) {
            for (child in children) {
                child.poke(urgency, false)
            }
        }
    }

    /**
     * Whether the children may be poked on request; only while this group is running.
     */
    protected fun allowPokeChildrenOnRequest(): Boolean {
        return status === Status.RUNNING
    }

    override fun doRequest(urgency: Priority) {
        if (countdown.get() == 0) {
            applyReducer()
        } else {
            // results left as null indicate incomplete promise.
            for (i in children.indices) {
                if (results[i] == null) {
                    children[i].subscribe(urgency, ChildCallback(i))
                }
            }
        }
    }

    private fun applyReducer() {
        var resultFuture: Future<O>?
        try {
            resultFuture = reducer.apply(*results)
        } catch (e: Exception) {
            ItvLog.w(TAG, this.toString() + ": Error applying reducer: ", e)
            // A throwing reducer still finishes the group, as a failed future, so subscribers are
            // not left waiting.
            resultFuture = HopelessFuture(Promise.unwrap(e))
        }

        internalCallback.onFinish(resultFuture!!)
    }

    @Synchronized
    override fun forgetResult(mode: Amnesia) {
        // Slots and countdown are reset together, so the next doRequest subscribes every child
        // again.
        if (status !== Status.RUNNING) {
            for (i in children.indices) {
                children[i].forgetResult(mode)
                results[i] = null
            }

            countdown.set(children.size)
        }

        super.forgetResult(mode)
    }

    private inner class ChildCallback(private val index: Int) : Callback<I> {

        override fun onFinish(what: Future<I>) {
            results[index] = what
            // decrementAndGet is atomic, so only one callback sees zero and runs the reducer.
            if (countdown.decrementAndGet() == 0) {
                applyReducer()
            }
        }
    }

    override fun doCancel() {
        ItvLog.d(TAG, "doCancel()")
        for (child in children) {
            child.cancel()
        }
    }

    companion object {

        private const val TAG = "PromiseGroup"
    }
}
