package com.vallenex.android.utils.async

import android.app.Activity
import android.app.Service
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.work.Worker
import com.vallenex.android.utils.Functions
import com.vallenex.android.utils.ItvLog
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

abstract class Promise<T>(
    protected var producer: Callable<Promise<T>>?
) : Pokeable {

    protected var finishDetail: FinishDetail? = null

    /**
     * Future which produces the result when its request has arrived. It is kept
     * until [forgetResult] is called.
     */
    @JvmField
    var future: Future<T>? = null

    /**
     * When [true], the result of this promise is forgotten right after it
     * finished and its subscribers were collected.
     */
    @Volatile
    @set:Synchronized
    @get:Synchronized
    var isAutoForget = false

    /**
     * Tag that will be printed for each request (to aid with debugging)
     */
    open var tag: String? = null

    /**
     * The maximum priority to use for future pokes after request has been
     * called
     */
    @JvmField
    protected var maxPriority = Pipeline.Priority.OFFLINE

    var status = Status.PENDING
        @Synchronized get
        protected set

    private val deferred = MutableStateFlow<CompletableDeferred<T>?>(null)

    init {
        reset()
    }

    /**
     * As long as this callback is assigned, it will hold on to all of the
     * pending subscribers in order to return the value later.
     */
    private val subscribers: MutableSet<Callback<T>> = HashSet()

    /**
     * A set of callbacks for subscribers that want to be notified only in case
     * of successful completion of this promise.
     */
    private val subscribersForFulfillment: MutableSet<Callback<T>> =
        HashSet()

    /**
     * A set of callbacks for subscribers that want to be notified each time the
     * promise finishes.
     */
    private val subscribersRecurring: MutableSet<Callback<T>> = HashSet()

    /** The internally assigned callback used when doing a request() */
    protected var internalCallback: InternalCallback = InternalCallback()

    /** Promise cache, null unless set through [setCache] **/
    @Volatile private var cache: PromiseCache<Any, T>? = null

    protected val content: T?
        get() {
            // Only a Present future yields content; any other future, or a failing get(), gives
            // null.
            try {
                val future: Future<T>? = future
                return (future as? Present<T>)?.get()
            } catch (ignored: Exception) {

            }
            return null
        }

    protected val bestPriority: Pipeline.Priority
        get() {
            val priority = maxPriority
            // OFFLINE means no request was made yet, so a fresh poke uses MEDIUM; otherwise the
            // most urgent priority already requested is reused.
            return if (priority == Pipeline.Priority.OFFLINE) {
                Pipeline.Priority.MEDIUM
            } else priority
        }

    @get:Synchronized
    val isFullfilled: Boolean
        get() {
            val detail = finishDetail
            return detail == FinishDetail.FULFILLED
        }

    @get:Synchronized
    val isFinished: Boolean
        get() = status == Status.FINISHED

    @get:Synchronized
    val isRunning: Boolean
        get() = status == Status.RUNNING

    val isCancelled: Boolean
        get() = finishDetail == FinishDetail.CANCELLED

    /** Bring this promise back to its initial, pending state. */
    protected open fun reset() {
        // Any still active deferred is cancelled, so coroutines awaiting the old run get a
        // cancellation instead of hanging.
        status = Status.PENDING
        finishDetail = FinishDetail.NA
        future = null
        maxPriority = Pipeline.Priority.OFFLINE
        val value = deferred.value
        if (value != null) {
            if (value.isActive) {
                ItvLog.d(TAG, "reset (Promise: $this) cancel: $value")
                value.cancel()
            }
            deferred.value = null
        }
    }

    fun setCache(cache: PromiseCache<Any, T>?) {
        this.cache = cache
    }

    fun subscribe(callback: Callback<T>) {
        subscribe(Pipeline.Priority.MEDIUM, callback)
    }

    fun subscribe(urgency: Pipeline.Priority, callback: Callback<T>) {
        subscribe(callback, urgency, subscribers, Functions.BooleanSupplier { isFinished })
    }

    fun subscribe(callback: (Future<T>) -> Unit) {
        subscribe(object : Callback<T> {
            override fun onFinish(what: Future<T>) {
                callback(what)
            }
        })
    }

    /**
     * Add the callback to the given set, or notify it right away when
     * [notifyDirectly] says the result is already there.
     */
    private fun subscribe(
        callback: Callback<T>,
        urgency: Pipeline.Priority,
        subscribers: MutableSet<Callback<T>>,
        notifyDirectly: Functions.BooleanSupplier
    ) {
        // Poking first starts the request if needed; with forgetFailures false a finished failure
        // is not retried here, so a subscriber to a failed promise gets that failure.
        poke(urgency, false)
        val waiting: Boolean
        synchronized(this) {
            waiting = !notifyDirectly.getAsBoolean()
            // Recurring subscribers are always kept in the set, even when they are also notified
            // immediately because the promise already finished, so later finishes reach them too.
            if (waiting || subscribers === subscribersRecurring) {
                subscribers.add(callback)
            }
        }
        // Direct notification happens outside the lock; future is read after it, so a concurrent
        // reset could pass null and make notifySubscriber fail on the non-null assertion, which is
        // caught and logged.
        if (!waiting) {
            notifySubscriber(callback, future)
        }
    }

    fun subscribeForFulfillment(callback: Callback<T>, urgency: Pipeline.Priority) {
        subscribe(callback, urgency, subscribersForFulfillment, Functions.BooleanSupplier { isFullfilled })
    }

    fun subscribeRecurring(callback: Callback<T>) {
        subscribe(callback, Pipeline.Priority.MEDIUM, subscribersRecurring, Functions.BooleanSupplier { isFinished })
    }

    @Synchronized
    fun unsubscribe(activity: Activity) {
        unsubscribe(Fragile.from(activity))
    }

    @Synchronized
    fun unsubscribe(fragment: Fragment) {
        unsubscribe(Fragile.from(fragment))
    }

    @Synchronized
    fun unsubscribe(fragment: android.app.Fragment) {
        unsubscribe(Fragile.from(fragment))
    }

    @Synchronized
    fun unsubscribe(fragile: Fragile) {
        filterFragile(subscribers, fragile)
        filterFragile(subscribersForFulfillment, fragile)
        filterFragile(subscribersRecurring, fragile)
    }

    @Synchronized
    fun unsubscribe(callback: Callback<T>) {
        filter(subscribers, callback)
        filter(subscribersForFulfillment, callback)
        filter(subscribersRecurring, callback)
    }

    @Synchronized
    fun unsubscribe(context: Service) {
        // Recurring subscribers are left in place for a service.
        filterFragile(subscribers, context, true)
        filterFragile(subscribersForFulfillment, context, true)
    }

    private fun filterFragile(set: MutableSet<Callback<T>>, fragile: Fragile) {
        val isActivity = fragile is ActivityFragile
        val iterator = set.iterator()
        while (iterator.hasNext()) {
            val callback = iterator.next()
            if (callback is UICallback<*>) {
                // For an activity, callbacks of fragments inside that activity are removed too,
                // because their context is the same activity.
                if (callback.fragile.match(fragile) || isActivity && fragile.getContext() === callback.getContext()) {
                    iterator.remove()
                }
            }
        }
    }

    private fun filterFragile(
        set: MutableSet<Callback<T>>, fragile: Any,
        removeFragmentCallbacks: Boolean
    ) {
        val iterator = set.iterator()
        while (iterator.hasNext()) {
            val callback = iterator.next()
            if (callback is UICallback<*>) {
                // A service match also removes any UI callback whose context is that service.
                if (callback.fragile.match(fragile) || removeFragmentCallbacks && callback.getContext() === fragile) {
                    iterator.remove()
                }
            }
        }
    }

    private fun filter(set: MutableSet<Callback<T>>, callback: Callback<*>) {
        val iterator = set.iterator()
        while (iterator.hasNext()) {
            if (iterator.next() === callback) {
                iterator.remove()
            }
        }
    }

    override fun poke(urgency: Pipeline.Priority) {
        poke(urgency, true)
    }

    /**
     * Request this promise unless it is already running or fulfilled.
     *
     * @param urgency
     * the maximum priority that this pipeline, and it's pipeline
     * dependencies, can handle.
     * @param forgetFailures
     * whether to forget broken results and request again.
     */
    open fun poke(urgency: Pipeline.Priority, forgetFailures: Boolean) {
        val tag = tag
        if (tag != null && tag.isNotEmpty()) {
            ItvLog.d(TAG, "$tag poke (urgency: $urgency) status: $status, finishDetail:$finishDetail")
        }
        val needsRequest: Boolean
        synchronized(this) {
            // A running or fulfilled promise needs no new request; a pending one, or a finished
            // one with error or cancellation, does.
            needsRequest = !(status == Status.RUNNING || finishDetail == FinishDetail.FULFILLED)
        }
        if (needsRequest) {
            // Only failed results are forgotten here; forgetResult does nothing unless the promise
            // is FINISHED and not fulfilled, so a fulfilled one is never reset by a poke.
            if (forgetFailures) {
                forgetResult(Amnesia.FAILURES_ONLY)
            }
            request(urgency)
        }
    }

    override fun poke() {
        poke(bestPriority)
    }

    protected open fun request(urgency: Pipeline.Priority) {
        // Lower Priority values are treated as more urgent; maxPriority only ever decreases until
        // reset, and the raised urgency is passed on to any continuation currently awaited.
        if (urgency < maxPriority) {
            maxPriority = urgency
            internalCallback.poke(urgency)
        }
        val start: Boolean
        synchronized(this) {
            // Only the PENDING to RUNNING transition starts doRequest, so concurrent pokes lead to
            // a single request.
            if (status == Status.PENDING) {
                status = Status.RUNNING
                start = true
            } else {
                start = false
            }
        }
        if (start) {
            doRequest(urgency)
        }
    }

    protected open fun scheduleFinish(synchronousFinish: Boolean) {
        // A synchronous finish runs inline only on the main thread; every other finish is posted
        // to the main handler, so subscribers are always called on the main thread.
        if (synchronousFinish && isOnUIThread) {
            internalCallback.run()
        } else {
            HANDLER.post(internalCallback)
        }
    }

    private fun notifySubscriber(subscriber: Callback<T>, future: Future<T>?) {
        try {
            subscriber.onFinish(future!!)
        } catch (e: Exception) {
            ItvLog.e(TAG, "Promise subscriber failed at handling callback", e)
        }
        notifyCacheForAccess()
    }

    private fun notifySubscribers(
        future: Future<T>,
        subscribers: Array<Callback<T>>,
        finishDetail: FinishDetail?,
        subscribersForFulfillment: Array<Callback<T>>?,
        subscribersRecurring: Array<Callback<T>>
    ) {
        for (callback in subscribers) {
            notifySubscriber(callback, future)
        }
        if (finishDetail == FinishDetail.FULFILLED) {
            for (callback in subscribersForFulfillment!!) {
                notifySubscriber(callback, future)
            }
        }
        for (callback in subscribersRecurring) {
            notifySubscriber(callback, future)
        }
    }

    private fun notifyCacheForFulfill() {
        val cache = this.cache ?: return
        cache.resultAppeared(this)
    }

    private fun notifyCacheForForget() {
        val cache = this.cache ?: return
        cache.resultDisappeared(this)
    }

    private fun notifyCacheForAccess() {
        val cache = this.cache ?: return
        cache.resultAccessed(this)
    }

    @Synchronized
    open fun forgetResult(mode: Amnesia) {
        // FULL forgets any finished result; FAILURES_ONLY forgets only ones not fulfilled.
        // Unfinished promises are never reset.
        if (status == Status.FINISHED && (mode == Amnesia.FULL || mode == Amnesia.FAILURES_ONLY && !isFullfilled)) {
            notifyCacheForForget()
            reset()
        }
    }

    /**
     * Cancel this promise if it is running. Subscribers receive a cancelled
     * future and the continuation, if any, gets cancelled as well.
     */
    fun cancel() {
        val message = "Cancelled $this"
        val cancelledCallback: InternalCallback
        synchronized(this) {
            if (status != Status.RUNNING) {
                return
            }
            // The old callback is marked cancelled and replaced under the lock, so any result it
            // still receives is ignored by internalFinish.
            cancelledCallback = internalCallback
            cancelledCallback.cancel()
            internalCallback = InternalCallback()
        }
        // The fresh callback finishes the promise with a cancelled future; onFinish treats a
        // CancellationException as synchronous, so on the main thread subscribers see CANCELLED
        // before cancel() returns.
        internalCallback.onFinish(HopelessFuture<T>(CancellationException()))
        doCancel()
        // The continuation is cancelled after the promise itself so that its own finish reaches
        // only the discarded callback.
        cancelledCallback.cancelContinuation()
        ItvLog.d(TAG, message)
    }

    protected open fun onFinish() {
        // Clearing the deferred after syncDeferred lets the next await after a reset or re-run
        // create a fresh one instead of reading a stale result.
        deferred.value = null
    }

    /** Complete or cancel the pending deferred according to the finished result. */
    protected fun syncDeferred() {
        if (isFinished) {
            val value = deferred.value
            if (value != null) {
                when (finishDetail) {
                    // For a fulfilled promise future holds the value, so get() does not throw
                    // here.
                    FinishDetail.FULFILLED -> value.complete(future?.get() as T)
                    FinishDetail.CANCELLED, FinishDetail.INTERRUPTED -> value.cancel()
                    else -> try {
                        future?.get()
                        value.completeExceptionally(Error("Unknown error"))
                    } catch (e: Throwable) {
                        value.completeExceptionally(e)
                    }
                }
            }
        }
    }

    /**
     * Resolve this promise with the outcome of the given promise.
     */
    fun <Result> resolve(value: Promise<Result>) {
        // The given promise is wrapped as a value; inspect sees it is a promise and waits for it,
        // so this promise finishes with that promise's outcome.
        internalCallback.onFinish(Present<Any?>(value) as Future<T>)
    }

    fun <Result> then(
        pipeline: Pipeline,
        transformer: Functions.F1<Result, T>
    ): Promise<Result> {
        return then(pipeline, transformer, null)
    }

    fun <Result> then(
        pipeline: Pipeline,
        transformer: Functions.F1<Result, T>,
        errorContinuation: Promise<Result>?
    ): Promise<Result> {
        return alsoPromise(Functions.F1<Promise<Result>, T> { o ->
            pipeline.makePromise(Callable { forValue(transformer.apply(o)) })
        }, errorContinuation)
    }

    fun <Result> alsoPromise(transformer: Functions.F1<Promise<Result>, T>): Promise<Result> {
        return alsoPromise(transformer, null)
    }

    fun <Result> alsoPromise(
        transformer: Functions.F1<Promise<Result>, T>,
        errorContinuation: Promise<Result>?
    ): Promise<Result> {
        // the promise produced by the transformer is unwrapped by InternalCallback.inspect
        return then(transformer as Functions.F1<Result, T>, errorContinuation)
    }

    fun <Result> also2(
        transformer: Functions.F1<Promise<Result>, T>,
        errorTransformer: Functions.F1<Promise<Result>, Exception>?
    ): Promise<Result> {
        return then(transformer as Functions.F1<Result, T>, errorTransformer)
    }

    fun <Result> alsoPromise(
        nextPromise: Promise<Result>,
        errorContinuation: Promise<Result>?
    ): Promise<Result> {
        return alsoPromise(Functions.F1<Promise<Result>, T> { nextPromise }, errorContinuation)
    }

    fun <Result> then(transformer: Functions.F1<Result, T>): Promise<Result> {
        return then(transformer, null as Functions.F1<Promise<Result>, Exception>?)
    }

    /** Continues with the promise that the eventual makes from this promise's value. */
    fun <Result> then(eventual: Eventual<T, Result>): Promise<Result> {
        return alsoPromise(eventual)
    }

    /** Makes the next promise of a chain from the value that arrived. */
    abstract class Eventual<Value, Result> : Functions.F1<Promise<Result>, Value> {
        abstract fun event(value: Value): Promise<Result>

        override fun apply(param: Value): Promise<Result> = event(param)
    }

    fun <Result> then(
        transformer: Functions.F1<Result, T>,
        errorContinuation: Promise<Result>?
    ): Promise<Result> {
        return then(
            transformer,
            if (errorContinuation != null) Functions.F1<Promise<Result>, Exception> { errorContinuation } else null
        )
    }

    fun catch_(errorTransformer: Functions.F1<Promise<T>, Exception>): Promise<T> {
        return then(identity(), errorTransformer)
    }

    fun <Result> then(
        transformer: Functions.F1<Result, T>,
        errorTransformer: Functions.F1<Promise<Result>, Exception>?
    ): Promise<Result> {
        val reducer = simple(transformer)
        val finalReducer = if (errorTransformer != null) {
            // Route failures (except cancellations) through the error transformer
            object : Functions.FN<Future<Result>, Future<T>> {
                override fun apply(vararg args: Future<T>): Future<Result> {
                    try {
                        // Errors from the transformer or the source go to the catch below. A
                        // transformer that returns a promise is chained with the error transformer
                        // too, so failures of the inner promise are also routed through it.
                        var future = reducer.apply(*args)
                        val result = future.get()
                        if (result is Promise<*>) {
                            val promise = (result as Promise<Any?>).then(
                                identity(),
                                errorTransformer as Functions.F1<Promise<Any?>, Exception>
                            )
                            future = Present<Any?>(promise) as Future<Result>
                        }
                        return future
                    } catch (e: Exception) {
                        val cause = unwrap(e)
                        // Cancellations are passed on unchanged and never reach the error
                        // transformer.
                        if (cause is CancellationException) {
                            return HopelessFuture(cause)
                        }
                        return try {
                            // The error transformer returns a promise; wrapping it in Present lets
                            // InternalCallback.inspect unwrap it as a continuation.
                            Present<Any?>(errorTransformer.apply(cause)) as Future<Result>
                        } catch (e2: Exception) {
                            HopelessFuture(unwrap(e2))
                        }
                    }
                }
            }
        } else reducer
        return PromiseGroup<Result, T>(finalReducer as Functions.FN<Future<Result>?, Future<T>?>, this)
    }

    override fun toString(): String {
        return super.toString()
    }

    protected open fun log(cause: Exception) {
        ItvLog.w(TAG, "Failed promise (tag: $tag): $cause", cause)
    }

    suspend fun await(): T {
        ItvLog.d(TAG, "[START] $tag await value: ${deferred.value}")
        // The deferred is shared: concurrent awaiters reuse the same one, and only the first
        // creates it and pokes the request.
        var created = false
        // Set under the lock that a finish holds from its syncDeferred to onFinish's clear, so
        // that clear cannot drop a deferred set in between, which nothing would complete.
        val value = synchronized(this) {
            deferred.value ?: CompletableDeferred<T>().also {
                deferred.value = it
                created = true
            }
        }
        if (created) {
            poke(bestPriority, false)
            // If the promise had already finished before the deferred existed, nothing would
            // complete it later, so it is synchronised here right away.
            syncDeferred()
        }
        val result = value.await()
        ItvLog.d(TAG, "[DONE] $tag await value: $result")
        return result
    }

    protected open fun doCancel() {
    }

    protected abstract fun doRequest(urgency: Pipeline.Priority)

    private class ActivityFragile(context: Activity) : Fragile() {
        var weakRef = WeakReference(context)

        override fun isActive(): Boolean {
            val ref = weakRef.get()
            return ref != null && !ref!!.isFinishing()
        }

        override fun getRef(): Any? {
            return weakRef.get()
        }

        override fun getContext(): Context? {
            return weakRef.get()
        }
    }

    enum class Amnesia {
        FULL, FAILURES_ONLY
    }

    private class AppFragmentFragile(fragment: android.app.Fragment) : Fragile() {
        @Volatile
        var weakRef = WeakReference(fragment)

        override fun isActive(): Boolean {
            val ref = weakRef.get()
            return ref != null && ref!!.isAdded() && ref!!.getView() != null && ref!!.getActivity() != null && !ref!!.getActivity()!!.isFinishing()
        }

        override fun getRef(): Any? {
            return weakRef.get()
        }

        override fun getContext(): Context? {
            val ref = weakRef.get()
            return ref?.getActivity()
        }
    }

    interface Callback<T> {
        fun onFinish(what: Future<T>)
    }

    abstract class Fragile {
        /**
         * @param obj reference to test the identity for
         * @return whether the underlying ref (weak) is the same as the given parameter
         */
        fun match(obj: Any): Boolean {
            // Matches the referenced object itself by identity, or another Fragile wrapping the
            // same object.
            return getRef() === obj || equals(obj)
        }

        override fun equals(o: Any?): Boolean {
            return if (o === this) {
                true
            } else if (o is Fragile) {
                // Two Fragile objects are equal when they wrap the same object, which is how
                // unsubscribe with a newly made Fragile finds existing callbacks. hashCode is not
                // overridden.
                getRef() === o.getRef()
            } else {
                super.equals(o)
            }
        }

        /**
         * @return the ref that was passed here, in other words: the activity or the fragment
         */
        protected abstract fun getRef(): Any?

        /**
         * @return true if the underlying ref is still active (eg. not null and not finishing
         */
        abstract fun isActive(): Boolean

        /**
         * @return a "Context" that the client can use, but never hold a permanent reference for this
         */
        abstract fun getContext(): Context?

        companion object {
            @JvmStatic
            fun from(activity: Activity): Fragile {
                return ActivityFragile(activity)
            }

            @JvmStatic
            fun from(fragment: Fragment): Fragile {
                return FragmentFragile(fragment)
            }

            @JvmStatic
            fun from(fragment: android.app.Fragment): Fragile {
                return AppFragmentFragile(fragment)
            }

            @JvmStatic
            fun from(service: Service): Fragile {
                return ServiceFragile(service)
            }

            @JvmStatic
            fun from(worker: Worker): Fragile {
                return WorkerFragile(worker)
            }
        }
    }

    private class FragmentFragile(fragment: Fragment) : Fragile() {
        @Volatile
        var weakRef = WeakReference(fragment)

        override fun isActive(): Boolean {
            val fragment = weakRef.get()
            // Active means added, with a view, attached to an activity that is not finishing; any
            // failing check is logged with the reason.
            val isActive = (fragment != null && fragment.isAdded() && fragment.getView() != null && fragment.getActivity() != null
                    && !fragment.requireActivity().isFinishing())
            if (!isActive) {
                val reason = StringBuilder()
                reason.append("The fragment for this callback is not active: ")
                if (fragment == null) {
                    reason.append("the fragment is null.")
                } else {
                    reason.append("(isAdded: ").append(fragment.isAdded()).append(") ")
                            .append("(hasView: ").append(fragment.getView() != null).append(") ")
                            .append("(hasActivity: ").append(fragment.getActivity() != null).append(") ")
                            .append("(isActivityFinishing: ").append(fragment.getActivity()?.isFinishing()).append(") ")
                            .append("(fragment: ").append(fragment).append(')')
                }
                ItvLog.e(TAG, reason.toString())
            }
            return isActive
        }

        override fun getRef(): Any? {
            return weakRef.get()
        }

        override fun getContext(): Context? {
            val ref = weakRef.get()
            return ref?.getActivity()
        }
    }

    /**
     * Callback which has to be informed of some specific internal communication
     * between a UI container (e.g. Activity) and a Promise.
     */
    interface Hopeful {
        /**
         * Add weak reference to the promise, so that when
         * [Holder.drop] is called, all promises become
         * unsubscribed.
         *
         * @param promise
         * the promise to hold onto.
         * @return the promise that was provided here (for chaining)
         */
        fun <T, P : Promise<T>> hope(promise: P): P
    }

    /**
     * Internal callback which implements event propagations from an intermediary
     * Future forward to subscribers. If the result of the intermediary Future is a
     * Promise itself, then we have to wait for that promise to finish before
     * notifying the subscribers.
     */
    inner class InternalCallback : AbstractCallback<T>(), Runnable {
        /**
         * Internal flag for noting when an internal promise was already
         * cancelled.
         */
        private var cancelled = false

        /**
         * For when a request is made and results of the given promise will be
         * put into the given {@code promise}.
         */
        private var continuation: Promise<T>? = null

        /** Eventual result once this internal promise was resolved. */
        private var eventualWhat: Future<T>? = null

        /** Final result once this internal promise was finished. */
        private var finalWhat: Future<T>? = null

        /**
         * Whether the given future should be further inspected.
         *
         * @param what
         * the future to inspect.
         * @return true if the `onFinish` should continue processing the
         * future, otherwise it should exit immediately.
         */
        protected fun inspect(what: Future<T>): Boolean {
            val result: Any?
            try {
                result = what.get()
            } catch (e: Exception) {
                return true
            }

            // A SurePromise already holds its value, so it is unwrapped right away by re-entering
            // onFinish with that value instead of subscribing and waiting for a second pass.
            if (result is SurePromise<*>) {
                onFinish(Present<Any?>(result.get()) as Future<T>)
                return false
            }

            // A result that is itself a promise is not the final value: it becomes the
            // continuation and this callback subscribes to it, so internalFinish runs again once
            // the sub promise finishes. Subscribing at maxPriority keeps the urgency already
            // granted to this promise.
            if (result is Promise<*>) {
                val subPromise = result as Promise<T>
                continuation = subPromise
                subPromise.subscribe(maxPriority, this)
                return false
            }

            return true
        }

        private fun finish(detail: FinishDetail) {
            future = finalWhat
            finalWhat = null
            status = Status.FINISHED
            finishDetail = detail

            syncDeferred()
            this@Promise.onFinish()
        }

        override fun onFinish(what: Future<T>) {
            var synchronous = true
            try {
                what.get()
                synchronous = false
            } catch (cancelled: CancellationException) {
                // A cancelled future is finished synchronously.
            } catch (ignored: Exception) {
                synchronous = false
            }

            onFinish(what, synchronous)
        }

        /**
         * Finish this internal promise with the given future.
         *
         * @param what
         * the future to finish with.
         * @param synchronousFinish
         * when true and called on the UI thread, the outcome of the given
         * future is passed further synchronously.
         */
        fun onFinish(what: Future<T>, synchronousFinish: Boolean) {
            synchronized(this@Promise) { eventualWhat = what }
            scheduleFinish(synchronousFinish)
        }

        /**
         * Perform the necessary internal processing for finishing this promise
         * and notifying all subscribers.
         */
        private fun internalFinish() {
            val result: Future<T>?
            val subs: Array<Callback<T>>
            val fulfillments: Array<Callback<T>>?
            val recurringSubs: Array<Callback<T>>
            val fulfilled: Boolean
            val finalDetail: FinishDetail?
            val promise = this@Promise
            synchronized(promise) {
                result = eventualWhat
                if (result == null) {
                    return
                }
                eventualWhat = null
                // After cancel() swaps in a fresh InternalCallback, the old one may still be
                // posted on the handler; this flag makes that late run a no-op, so subscribers are
                // not notified twice.
                if (cancelled) {
                    return
                }
                // inspect runs under the promise lock and may subscribe to a sub promise; if that
                // sub promise is already finished it can call back into this callback on the same
                // thread, which works only because the lock is reentrant.
                if (!inspect(result!!)) {
                    // we have a sub promise and we'll wait for it to notify us
                    // when it's done
                    // and on that notification it will recall {@link
                    // #internalFinish()}
                    return
                }
                continuation = null
                finalWhat = result
                // super.onFinish dispatches to onArrival, onError, onCancel or onInterrupt, which
                // call finish(); that sets future, status and finishDetail before the subscriber
                // sets are copied below.
                super.onFinish(result!!)

                // Subscribers are copied and cleared inside the lock but notified outside it, so a
                // callback may subscribe or unsubscribe without deadlocking and without changing
                // the set being iterated.
                subs = promise.subscribers.toTypedArray()
                promise.subscribers.clear()
                finalDetail = promise.finishDetail
                fulfilled = finalDetail == FinishDetail.FULFILLED
                if (fulfilled) {
                    fulfillments = promise.subscribersForFulfillment.toTypedArray()
                    promise.subscribersForFulfillment.clear()
                } else {
                    fulfillments = null
                }
                // Recurring subscribers are copied but never cleared, so they are notified again
                // each time the promise finishes after a reset.
                recurringSubs = promise.subscribersRecurring.toTypedArray()

                // Auto forget runs after finalDetail and the copies were taken, so this round of
                // subscribers still sees the result even though the promise is reset to PENDING
                // right away.
                if (promise.isAutoForget) {
                    promise.forgetResult(Amnesia.FULL)
                }
            }
            // The cache is told about the result outside the lock, as are the subscribers below.
            if (fulfilled) {
                notifyCacheForFulfill()
            }
            notifySubscribers(
                result!!,
                subs,
                finalDetail,
                fulfillments,
                recurringSubs
            )
        }

        override fun onArrival(value: T?) {
            finish(FinishDetail.FULFILLED)
        }

        public override fun onError(cause: Exception) {
            finish(FinishDetail.ERROR)
        }

        public override fun onCancel(cause: Exception) {
            finish(FinishDetail.CANCELLED)
        }

        public override fun onInterrupt(cause: Exception) {
            ItvLog.w(TAG, "Interrupted promise", cause)
            finish(FinishDetail.INTERRUPTED)
        }

        /**
         * Poke through to the continuation
         */
        fun poke(urgency: Pipeline.Priority) {
            var continuation: Promise<T>?
            synchronized(this@Promise) { continuation = this.continuation }
            if (continuation != null) {
                continuation!!.poke(urgency, false)
            }
        }

        /**
         * Mark internal callback as cancelled. onFinish will no longer be
         * called.
         */
        fun cancel() {
            cancelled = true
        }

        /**
         * When cancelling the containing promise, call this method to also continue
         * cancelling the underlying promise.
         */
        fun cancelContinuation() {
            var continuation: Promise<T>?
            synchronized(this@Promise) { continuation = this.continuation }
            continuation?.cancel()
        }

        override fun run() {
            internalFinish()
        }
    }

    /**
     * Helper class which keeps track of promises and when drop() is called, it
     * unsubscribes the parent container from all of them. This is useful for
     * when you want to subscribe on a Promise which outlives the lifecycle of
     * its parent (the parent UI container) without leaking the parent.
     */
    class Holder
    /**
     * Construct a new instance of this class for the given containing parent.
     *
     * @param fragile
     * the parent container (Activity or Fragment).
     */(
        val fragile: Fragile
    ) {
        companion object {
            private val DUMMY = Any()
        }

        /** Table of currently tracked promises in this Holder. */
        private val hopes = WeakHashMap<Promise<*>, Any>()

        /**
         * Hold the given promise so that it can be unsubscribed later.
         *
         * @param promise
         * the promise to keep.
         * @return the promise that was provided here (for chaining)
         */
        @Synchronized
        fun <T, P : Promise<T>> hold(promise: P): P {
            // The weak map keys keep no promise alive; the value is only a marker.
            hopes[promise] = DUMMY
            return promise
        }

        /** Drop all references to this activity and fragment. */
        @Synchronized
        fun drop() {
            // Unsubscribing by Fragile removes only UI callbacks bound to this container; promises
            // already collected by the weak map are skipped.
            for (promise in hopes.keys) {
                promise.unsubscribe(fragile)
            }
            hopes.clear()
        }

        /**
         * Remove the given promise from this holder.
         *
         * @param promise
         * the promise to remove from this holder table.
         * @return true if the promise was removed (it was previously being
         * held by this holder), otherwise false.
         */
        @Synchronized
        fun <T> remove(promise: Promise<T>): Boolean {
            return hopes.remove(promise) != null
        }
    }

    private class ServiceFragile(context: Service) : Fragile() {
        @Volatile
        var weakRef = WeakReference(context)

        override fun isActive(): Boolean {
            return weakRef.get() != null
        }

        override fun getRef(): Any? {
            return weakRef.get()
        }

        override fun getContext(): Context? {
            return weakRef.get()
        }
    }

    /** Current state of this promise */
    enum class Status {
        PENDING,  // Initial state
        RUNNING,  // Request of deferred object has been made
        FINISHED // Request completed (either ok or failed)
    }

    enum class FinishDetail {
        NA, FULFILLED, ERROR, CANCELLED, INTERRUPTED
    }

    abstract class UICallback<T>(var fragile: Fragile) : AbstractCallback<T>() {

        constructor(activity: Activity) : this(Fragile.from(activity))

        constructor(fragment: Fragment) : this(Fragile.from(fragment))

        constructor(fragment: android.app.Fragment) : this(Fragile.from(fragment))

        constructor(service: Service) : this(Fragile.from(service))

        constructor(worker: Worker) : this(Fragile.from(worker))

        fun getContext(): Context? {
            return fragile.getContext()
        }

        /**
         * Results for an activity or fragment that is gone or finishing are dropped, so UI code is
         * never called on a dead screen.
         */
        override fun onFinish(what: Future<T>) {
            if (fragile.isActive()) {
                super.onFinish(what)
            } else {
                ItvLog.w(TAG, "No activity or fragment currently attached, ignoring this callback. Fragile: $fragile")
            }
        }

        companion object {
            private const val TAG = "UICallback"
        }
    }

    private class WorkerFragile(context: Worker) : Fragile() {
        @Volatile
        var weakRef = WeakReference(context)

        override fun isActive(): Boolean {
            return weakRef.get() != null
        }

        override fun getRef(): Any? {
            return weakRef.get()
        }

        override fun getContext(): Context? {
            val ref = weakRef.get()
            return ref?.getApplicationContext()
        }
    }

    /**
     * Runtime exception that wraps an execution failure.
     */
    class RuntimeExecutionException : RuntimeException {
        constructor(cause: Throwable) : super(cause) {
        }

        constructor(detailMessage: String, cause: Throwable) : super(detailMessage, cause) {}
    }

    /**
     * A callback which dispatches the outcome of a future to the matching
     * handler: arrival, error, cancellation or interruption.
     *
     * @param <T>
     * the type of content for the callback result.
     */
    abstract class AbstractCallback<T> : Callback<T> {
        /**
         * Every outcome of get() goes to exactly one handler; other runtime exceptions from get()
         * are not caught and reach the caller.
         */
        override fun onFinish(what: Future<T>) {
            try {
                onArrival(what.get())
            } catch (e: ExecutionException) {
                onError(unwrap(e))
            } catch (e: RuntimeExecutionException) {
                onError(unwrap(e))
            } catch (e: CancellationException) {
                onCancel(e)
            } catch (e: InterruptedException) {
                onInterrupt(e)
            }
        }

        /**
         * When this callback receives a value.
         *
         * @param value
         * the value that was resolved.
         */
        protected abstract fun onArrival(value: T?)

        /**
         * When this callback receives an execution error.
         *
         * @param cause
         * the error exception.
         */
        protected abstract fun onError(cause: Exception)

        /**
         * When this callback receives a cancellation error.
         *
         * @param cause
         * the execution exception.
         */
        protected open fun onCancel(cause: Exception) {
            // Use the same interrupt logic in this default implementation
            onInterrupt(cause)
        }

        /**
         * When this callback gets interrupted.
         *
         * @param cause
         * the interruption.
         */
        protected open fun onInterrupt(cause: Exception) {
        }
    }

    companion object {
        private const val TAG = "Promise"

        const val LOCAL_DEBUG = true

        /**
         * Special promise which is resolved with a null value for whichever
         * result type the client asks for.
         */
        val VOID: Promise<Void> = forValue<Void?>(null) as Promise<Void>

        /**
         * The [VOID] promise typed for any result.
         */
        val ANY: Promise<Any?> = VOID as Promise<Any?>

        /**
         * Main thread handler for processing callbacks.
         */
        @JvmField
        val HANDLER: Handler = Handler(Looper.getMainLooper())

        /**
         * Identity function which returns its input unchanged, similar to
         * {@link com.vallenex.android.utils.Functions#identity()}.
         */
        @JvmField
        val IDENTITY_TRANSFORMER: Functions.F1<Any?, Any?> = Functions.F1<Any?, Any?> { input -> input }

        val FAIL_TRANSFORMER: Functions.F1<Any?, Any?> = Functions.F1<Any?, Any?> { forError<Any?>(RuntimeException("FAIL_TRANSFORMER")) }

        /**
         * Reducer which wraps the given futures into a [Present].
         */
        val IDENTITY_REDUCER: Functions.FN<Future<Any?>, Future<Any?>> =
            Functions.FN<Future<Any?>, Future<Any?>> { args -> Present<Any?>(args) }

        /**
         * Simple promise which has a known result before ever requesting it.
         *
         * @param value
         * the value that will be placed in this future, or as the resolution of
         * the promise.
         */
        @JvmStatic
        fun <Result> forValue(
            value: Result
        ): Promise<Result> {
            return SurePromise(value)
        }

        /**
         * Construct a Promise which is already broken.
         *
         * @param error
         * the execution error to propagate to subscribers.
         * @return the newly constructed promise.
         */
        @JvmStatic
        fun <Result> forError(
            error: Exception
        ): Promise<Result> {
            return BrokenPromise(error)
        }

        /**
         * Construct a promise that will yield to the given promise.
         *
         * @param promise
         * the promise to wrap.
         * @return the wrapped promise.
         */
        @JvmStatic
        fun <Result> forPromise(
            promise: Promise<Result>
        ): Promise<Result> {
            return object : Promise<Result>(null) {
                override fun doRequest(urgency: Pipeline.Priority) {
                    // The wrapper finishes with the outcome of the given promise, through this
                    // wrapper's internal callback.
                    promise.subscribe(urgency, internalCallback)
                }
            }
        }

        /**
         * Construct a Promise that will have a resolved object in the future.
         * It stays pending until it is resolved from outside, e.g. with
         * [Promise.resolve].
         *
         * @return the newly constructed promise.
         */
        @JvmStatic
        fun <Result> forLater(): Promise<Result> {
            // doRequest does nothing, so the promise stays RUNNING until resolve() or cancel()
            // finishes it.
            return object : Promise<Result>(null) {
                override fun doRequest(urgency: Pipeline.Priority) {
                }
            }
        }

        private fun <Result, T> simple(
            transformer: Functions.F1<Result, T>
        ): Functions.FN<Future<Result>, Future<T>> {
            return Functions.FN<Future<Result>, Future<T>> { futures ->
                val future: Future<T> = futures[0]
                try {
                    Present(transformer.apply(future.get()))
                } catch (e: Exception) {
                    HopelessFuture(e)
                }
            }
        }

        /**
         * Return an identity transformer which when called forwards the input to
         * the output.
         *
         * @return the identity transformer.
         */
        fun <Result> identity(): Functions.F1<Result, Result> {
            return IDENTITY_TRANSFORMER as Functions.F1<Result, Result>
        }

        /**
         * Wrap a plain producer so that it yields a resolved promise of its
         * result.
         *
         * @param producer
         * the producer that is wrapped.
         * @return the promise producer.
         */
        fun <Result> wrap(producer: Callable<Result>): Callable<Promise<Result>> {
            return Callable { forValue(producer.call()) }
        }

        /**
         * Check if the current thread is the UI thread.
         *
         * @return true if thread is the UI thread, otherwise false.
         */
        private val isOnUIThread: Boolean
            get() {
                val looper = Looper.myLooper()
                return looper != null && looper == Looper.getMainLooper()
            }

        /**
         * Unwrap an execution error from a nested exception.
         *
         * @param parent
         * the exception containing an execution error.
         * @return the unwrapped exception.
         */
        @JvmStatic
        fun unwrap(parent: Exception): Exception {
            var cause: Throwable = parent
            // Nested ExecutionException and RuntimeExecutionException layers are peeled off only
            // while the cause is itself an Exception; a non-Exception throwable is wrapped in a
            // new ExecutionException so the result is always an Exception.
            while ((cause is ExecutionException || cause is RuntimeExecutionException) && cause.cause is Exception) {
                cause = cause.cause!!
            }
            return if (cause is Exception) {
                cause
            } else {
                ExecutionException(cause)
            }
        }

        /**
         * Get a pair of promises.
         *
         * @param p1
         * the first promise.
         * @param p2
         * the second promise.
         * @return the promise of pair <[X], [Y]>
         */
        fun <X, Y> pair(
            p1: Promise<X>,
            p2: Promise<Y>
        ): Promise<Pair<X, Y>> {
            // p2 is requested only after p1 fulfils, so the two run one after the other and a
            // failure of p1 skips p2.
            return p1.alsoPromise(Functions.F1<Promise<Pair<X, Y>>, X> { a: X ->
                p2.then(Functions.F1<Pair<X, Y>, Y> { b: Y -> Pair(a, b) })
            })
        }

        @JvmStatic
        fun <T> upcast(
            promise: Promise<T>
        ): Promise<Any?> {
            return promise as Promise<Any?>
        }

        @JvmStatic
        fun <T> upcast(
            producer: Callable<Promise<T>>
        ): Callable<Any?> {
            return producer as Callable<Any?>
        }

        @JvmStatic
        fun <T> upcast(
            value: Future<T>
        ): Future<Any?> {
            return value as Future<Any?>
        }
    }
}
