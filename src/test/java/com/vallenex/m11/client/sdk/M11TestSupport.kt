package com.vallenex.m11.client.sdk

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * Runs [block] off the main thread while the test (main) thread runs the main looper, which the
 * SDK uses for its session state and listeners.
 */
fun <T> runMain(timeoutMs: Long = 20_000, block: suspend CoroutineScope.() -> T): T {
    @Suppress("OPT_IN_USAGE")
    val job = GlobalScope.async(Dispatchers.IO) { block() }
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!job.isCompleted) {
        idleMain()
        Thread.sleep(2)
        if (System.currentTimeMillis() > deadline) {
            // Cancel so the block does not run on into the next test.
            job.cancel()
            throw AssertionError("timed out")
        }
    }
    // The job has already completed; runBlocking only returns its value or rethrows its failure.
    return runBlocking { job.await() }
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Suspends until [condition] holds (checked every 10 ms, at most [timeoutMs]). */
suspend fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("condition not met")
        delay(10)
    }
}

/**
 * appVersion carries a suffix on purpose; the initialize test expects it stripped.
 */
fun newClient(server: M11TestServer) = M11Client(
    SDKOptions(
        device = mapOf("deviceType" to "phone", "appVersion" to "5.1.0-rc_3", "os" to "android"),
        configOptions = SDKConfigOptions(host = server.host, secure = false),
    )
)

/** Collects the events of [names] that the client emits. */
class EventLog(client: M11Client, vararg names: String) {
    val events = java.util.concurrent.CopyOnWriteArrayList<Pair<String, Any?>>()

    init {
        names.forEach { name -> client.on(name) { event, payload, _ -> events += event to payload } }
        // Run pending main-looper work before the test goes on.
        idleMain()
    }

    fun names() = events.map { it.first }
}
