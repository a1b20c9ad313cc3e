/*
 * Polls configured requests for events that have listeners, emitting each response through the
 * emitter and scheduling the next poll one second later. The config maps event names to request
 * names. run starts one async request per event. On success it schedules a timer that calls run
 * again; on failure handleError schedules a retry with backoff. Two state flows hold the in-flight
 * request and the pending timer for each event, and stop cancels and removes both. Map edits run
 * on Dispatchers.Main, and a map is copied first when isFrozenNative reports it frozen.
 */
package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.connector.ktor.isFrozenNative

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class Subscriptions internal constructor(
    private val m11Context: M11Context,
    private val config: Map<String, String>,
    val emitter: EventEmitter
) : EventEmitter(m11Context.scope) {

    /**
     * Holds the pending delayed re-run for each event, either the one-second poll or a backoff
     * retry; an existing entry is cancelled before it is replaced, so each event keeps at most one
     * timer.
     */
    private val _timers = MutableStateFlow<MutableMap<String, Deferred<Any>>>(mutableMapOf())
    private val _runningSubscriptions = MutableStateFlow<MutableMap<String, Job>>(mutableMapOf())

    /**
     * Calls stop for every configured event name, whether or not it is running.
     */
    suspend fun stopAll() {
        config.keys.map { stop(it) }
    }

    suspend fun start(event: String) = run(event)

    suspend fun stop(event: String) {
        withContext(Dispatchers.Main) {
            // A frozen map is copied so it can be edited; otherwise the same map is changed in
            // place and emitted again.
            val subs = _runningSubscriptions.value.let { if (isFrozenNative(it)) it.toMutableMap() else it }
            val sub = subs.remove(event)
            sub?.cancel()

            setSubscriptions(subs)

            val timers = _timers.value.let { if (isFrozenNative(it)) it.toMutableMap() else it }

            val timer = timers.remove(event)

            timer?.cancel()
            _timers.emit(timers)
        }
    }

    /**
     * backoff carries retry state between failed attempts. The success path calls run(event)
     * without it, so a later failure begins with a new Backoff.
     */
    private suspend fun run(event: String, backoff: Backoff? = null) {
        withContext(Dispatchers.Main) {
            // No subscription defined for this event name
            val subName = config[event] ?: return@withContext

            // No-one is listening
            if (emitter.listenerCount(event) == 0) {
                return@withContext
            }

            // Already subscribed to this event
            if (_runningSubscriptions.value[event] != null) {
                return@withContext
            }

            // No collection exists for this event
            m11Context.getCollection(subName) ?: return@withContext

            val subs = _runningSubscriptions.value.let { if (isFrozenNative(it)) it.toMutableMap() else it }

            // The finally block removes this entry once the request ends, so the entry marks only
            // an in-flight request; the next poll is driven by the timer.
            subs[event] = scope.async {
                try {
                    val response = m11Context.suspendRequest(subName, emptyMap(), null, false)
                    emitter.emit(event, response)

                    val timers = _timers.value.let { if (isFrozenNative(it)) it.toMutableMap() else it }
                    timers[event]?.cancel()
                    timers[event] = m11Context.scope.async {
                        // Example: if a response arrives at time t, the next request starts near t
                        // plus 1000 ms, but only if the event still has listeners.
                        delay(1000)
                        run(event)
                    }
                    _timers.emit(timers)
                } catch (e: Throwable) {
                    handleError(event, subName, e, backoff)
                } finally {
                    withContext(Dispatchers.Main) {
                        val subs = _runningSubscriptions.value.let { if (isFrozenNative(it)) it.toMutableMap() else it }
                        subs.remove(event)

                        setSubscriptions(subs)
                    }
                }
            }

            setSubscriptions(subs)
        }
    }

    private suspend fun setSubscriptions(subs: MutableMap<String, Job>) {
        _runningSubscriptions.emit(subs)
    }

    private suspend fun handleError(
        event: String,
        key: String,
        error: Throwable,
        _backoff: Backoff?
    ) {
        // If the job was cancelled stop the retry loop
        if (Errors.isCancel(error)) {
            return
        }

        // Session errors are not retried here
        if (Errors.isSession(error)) {
            return
        }

        Logger.e { "$key: failed with ${error.message}" to error }

        emitter.emit("error", error, mapOf("event" to event))

        // The first failure creates a Backoff from 1000 to 60000 ms with 0.5 jitter; run passes
        // the same instance back here on later failures.
        val backoff = _backoff ?: Backoff(1000L, 60000L, jitter = 0.5)
        if (backoff.attempts < 10) {
            val delay = backoff.duration()

            // delay / 1000 is integer division, so a 1500 ms delay is logged as 1 second.
            Logger.i {
                "Subscriptions backoff for '$event' retry ${(backoff.attempts + 1)} of 10 after ${delay / 1000} seconds"
            }

            val timers = _timers.value.let { if (isFrozenNative(it)) it.toMutableMap() else it }
            timers[event]?.cancel()
            timers[event] = m11Context.scope.async {
                delay(delay)
                run(event, backoff)
            }

            _timers.emit(timers)
        } else {
            Logger.i { "Subscriptions backoff for '$event' give up after 10 retries" }
        }
    }
}
