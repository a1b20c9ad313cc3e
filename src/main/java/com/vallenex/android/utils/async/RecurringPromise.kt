package com.vallenex.android.utils.async

import com.vallenex.android.utils.Functions
import com.vallenex.android.utils.async.Pipeline.Priority
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

/**
 * This class models a periodic file in two parts: an initialization part, and a refresh part.
 * The initialization part is executed for the first time.
 * The refresh part is ran afterwards to update the original value ran in the <code>init</code> part.
 */
class RecurringPromise<T, S>(
    private val init: Promise<S>, private val refresh: Promise<S>,
    private val refreshMode: Refresh, private val transformer: Functions.F2<T, S, Boolean>
) : Promise<T>(null as Callable<Promise<T>>?) {
    /**
     * Handle returned by refresh(); it never runs work itself and is only resolved from
     * refreshCallback.
     */
    private val refreshView: Promise<T> = object : Promise<T>(null) {
        override fun doRequest(urgency: Priority) {
            // no-op
        }
    }

    /**
     * Shared by init and refresh: the first failure is swallowed, and from the second failure on,
     * an error is delivered.
     */
    private val errorCount: AtomicInteger = AtomicInteger()

    /**
     * The last urgency used for running the refresh part. Reused when the refresh is
     * subscribed after the initialization
     */
    private var lastRefreshUrgency = Priority.MEDIUM

    /**
     * Used for initial running mostly, to account for possible recurring failure but last-success validity
     */
    private val initCallback: Callback<S> = object : Callback<S> {
        override fun onFinish(value: Future<S>) {
            synchronized(this@RecurringPromise) {
                // Once a result is out, for example from a concurrent refresh, a late init result
                // is dropped.
                if (isFullfilled) {
                    return
                }

                try {
                    value.get()
                    sendResult(value, false)
                } catch (x: Exception) {
                    // A first init failure is ignored, so a refresh can still deliver a value; the
                    // count is not reset on success.
                    if (errorCount.incrementAndGet() > 1) {
                        // error at upper limit => disregard and mark as error
                        sendResult(value, false)
                    }
                }

                if (refreshMode === Refresh.AFTER_INIT) {
                    subscribeForRefresh(lastRefreshUrgency)
                }
            }
        }
    }

    private val refreshCallback: Callback<S> = object : Callback<S> {
        override fun onFinish(value: Future<S>) {
            synchronized(this@RecurringPromise) {
                try {
                    value.get()
                    sendResult(value, true)
                } catch (x: Exception) {
                    if (errorCount.incrementAndGet() > 1) {
                        // A refresh error never replaces a value that was already delivered.
                        if (!isFullfilled) {
                            // error at upper limit and no result delivered yet => mark as error
                            sendResult(value, true)
                        }
                    }
                }
                // refreshView is resolved on every refresh outcome, success or failure, so
                // refresh() callers always get an answer.
                refreshView.resolve(transform(value, true))
            }
        }
    }

    constructor(init: Promise<S>, refresh: Promise<S>) : this(init, refresh, Refresh.CONCURRENT)

    constructor(init: Promise<S>, refresh: Promise<S>, mode: Refresh)
            : this(init, refresh, mode, Functions.F2<T, S, Boolean> { t: S, _: Boolean -> t as T })

    constructor(init: Promise<S>, refresh: Promise<S>, transformer: Functions.F2<T, S, Boolean>) :
            this(init, refresh, Refresh.CONCURRENT, transformer)

    /**
     * Executes a refresh cycle. Has no immediate effect if currently running at the moment.
     * If the init part has not been loaded yet or is still loading, only that part is triggered.
     *
     * @param urgency The priority under which the refresh is executed.
     * @return a promise that represents the updated (if <code>refresh()</code> was called)
     * or current (if <code>refresh()</code> was not called) value.
     */
    fun refresh(urgency: Priority): Promise<T> {
        synchronized(this) {
            // A refresh that is already running is not restarted; the caller gets the same
            // refreshView, which it will resolve.
            if (refresh.status !== Status.RUNNING) {
                // Both are cleared before resubscribing so the refresh promise runs again instead
                // of replaying its cached result.
                refresh.forgetResult(Amnesia.FULL)
                refreshView.forgetResult(Amnesia.FULL)

                when (refreshMode) {
                    Refresh.CONCURRENT -> {
                        subscribeForRefresh(urgency)
                    }
                    else -> when (init.status) {
                        // initial didn't start => run it
                        Status.PENDING -> poke(urgency)
                        // previous initialization completed => run refresh
                        Status.FINISHED -> subscribeForRefresh(urgency)
                        // do nothing, initial one not done yet
                        else -> {
                        }
                    }
                }
            }
            // Stored even when nothing ran, so a later AFTER_INIT subscription uses the most
            // recent urgency.
            lastRefreshUrgency = urgency
        }

        return refreshView
    }

    override fun doRequest(urgency: Priority) {
        init.subscribe(urgency, initCallback)
        if (refreshMode === Refresh.CONCURRENT) {
            subscribeForRefresh(urgency)
        }
        // Kept for initCallback, which subscribes the refresh with this urgency in AFTER_INIT
        // mode.
        lastRefreshUrgency = urgency
    }

    @Synchronized
    override fun forgetResult(mode: Amnesia) {
        // Nothing is forgotten while running, including the error count, so in-flight callbacks
        // still see consistent state.
        if (status !== Status.RUNNING) {
            errorCount.set(0)
            init.forgetResult(mode)
            refresh.forgetResult(mode)
            super.forgetResult(mode)
        }
    }

    @Synchronized
    private fun sendResult(intermediateValue: Future<S>, fromRefresh: Boolean) {
        var deliverEvent: Future<T>
        try {
            // A failed input throws from get() and, like a throwing transformer, becomes a failed
            // result.
            val t: T = transformer.apply(intermediateValue.get(), fromRefresh)
            deliverEvent = Present<T>(t)
        } catch (x: Exception) {
            deliverEvent = HopelessFuture<T>(x)
        }

        // resolve from our subscribe()
        internalCallback.onFinish(deliverEvent)
    }

    private fun transform(intermediateValue: Future<S>, fromRefresh: Boolean): Promise<T> {
        return try {
            forValue(transformer.apply(intermediateValue.get(), fromRefresh))
        } catch (x: Exception) {
            forError(x)
        }
    }

    private fun subscribeForRefresh(urgency: Priority) {
        refresh.subscribe(urgency, refreshCallback)
    }

    enum class Refresh {
        // refreshes concurrently with the initialization
        CONCURRENT,

        // refreshes after the initialization is done
        AFTER_INIT
    }

}
