/*
 * Implements a named-event publish/subscribe hub on top of one shared flow. Emitted events go into
 * that flow, and each listener runs its own coroutine that collects only the events matching its
 * name. A per-name listener count is kept in a state flow: addListener increments it and off
 * decrements it. A once-listener calls off on its own job after its first event.
 */
package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.connector.ktor.isFrozenNative
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlin.math.max

private const val LOCAL_DEBUG = false

/**
 * The message lambda is only evaluated when LOCAL_DEBUG is true, so disabled logging builds no
 * strings.
 */
private inline fun debug(logMessage: () -> String) {
    if (LOCAL_DEBUG) {
        println("Ankor: " + logMessage())
    }
}

typealias EventConsumer = (String, Any?, Any?) -> Unit

open class EventEmitter(val scope: CoroutineScope) {

    /**
     * With no replay or buffer, emit suspends until every current collector takes the event, and
     * events sent while nobody collects are lost.
     */
    private val _events = MutableSharedFlow<Event>()

    /**
     * Keeps the Job of scope, so cancelling scope also cancels every listener launched here, while
     * blocks run on the main dispatcher.
     */
    private val consumerScope = CoroutineScope(this.scope.coroutineContext + Dispatchers.Main)

    private val _listenersCountByEvent = MutableStateFlow(mutableMapOf<String, Int>())

    private suspend fun suspendEmit(event: Event) = _events.emit(event)

    internal suspend fun suspendEmit(event: String, args: Any? = null, opts: Any? = null) {
        Logger.d { "[EventEmitter] Emit '$event'" }
        suspendEmit(Event(event, args, opts))
    }

    /**
     * Returns at once; the emit runs in a new coroutine in scope, so the caller never waits for
     * slow collectors.
     */
    internal fun emit(event: String, args: Any? = null, opts: Any? = null) {
        scope.launch {
            suspendEmit(event, args, opts)
        }
    }

    @Suppress("RedundantVisibilityModifier")
    fun on(event: String, block: (String, Any?, Any?) -> Unit): Job {
        return addListener(event, block, false)
    }

    fun once(event: String, block: (String, Any?, Any?) -> Unit): Job {
        return addListener(event, block, true)
    }

    private fun addListener(event: String, block: (String, Any?, Any?) -> Unit, once: Boolean): Job {
        return addListener(event, EE(once, block))
    }

    internal fun addListener(eventName: String, ee: AbstractEE): Job {
        var listeners = _listenersCountByEvent.value
        // When isFrozenNative reports the map, a mutable copy is made, written and published back
        // instead.
        if (isFrozenNative(listeners)) {
            listeners = listeners.toMutableMap()
        }
        // For example, the first listener for "x" sets the count to 1, and a second one sets it to
        // 2.
        listeners[eventName] = (listeners[eventName] ?: 0) + 1
        _listenersCountByEvent.value = listeners
        val listenerId = "${listeners[eventName]}.${ee::class.simpleName}@${ee.hashCode()}"
        debug { "addListener: $listenerId" }
        // Lets the collect block reach its own job so a once-listener can pass it to off.
        val eeJobRef = MutableStateFlow<Job?>(null)

        eeJobRef.value = (ee.scope ?: consumerScope).launch {
            _events
                .filter { it.event == eventName }
                .collect { event ->
                    debug { "Process event: ${event.event} in $listenerId" }

                    // a once-listener is removed even when eval throws
                    try {
                        ee.eval(event)
                    } finally {
                        if (ee.once) {
                            off(eventName, eeJobRef.value)
                            eeJobRef.value = null
                        }
                    }
                }
        }
        return eeJobRef.value!!
    }

    @Suppress("unused")
    fun off(event: String, listenerJob: Job?) {
        listenerJob?.also {
            // Cancelling sets isActive to false, so a second off on the same job leaves the count
            // unchanged.
            if (it.isActive) {
                it.cancel()
                var listeners = _listenersCountByEvent.value
                if (isFrozenNative(listeners)) {
                    listeners = listeners.toMutableMap()
                }
                // max keeps the count from going below 0.
                listeners[event] = max(0, listenerCount(event) - 1)
                _listenersCountByEvent.value = listeners
                debug { "off: Remove listener ($listenerJob)" }
            }
        }
    }

    /**
     * Returns a copy that still contains names whose count has dropped to 0.
     */
    val eventNames: Collection<String>
        get() = HashSet<String>(_listenersCountByEvent.value.keys)

    fun listenerCount(event: String): Int = _listenersCountByEvent.value[event] ?: 0
}
