/*
 * Forwards concurrency-check parameters to the edge backend's PRM namespace, taking them from the
 * JSON object in the triple's third slot. The first two slots are not read.
 */
package com.vallenex.android

import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.Triple
import com.vallenex.android.utils.async.Promise
import com.vallenex.m11.client.sdk.Serializer
import org.json.JSONObject

@Throws(Exception::class)
suspend fun concurrencyCheckChromecast(
    concurrencyCheckData: Triple<String, String, JSONObject>,
    manager: PRMManager
): Promise<Void> {
    // The JSON goes through its string form and the Serializer to become the map the request
    // takes.
    val params =
        Serializer.deserialize(concurrencyCheckData.third.toString()) as Map<String, Any?>
    manager.edgeManager.suspendRequestCollection<Any?>(manager.prmNamespace, "concurrencyCheck", params)
    ItvLog.d(PRMManager.TAG, "Chromecast concurrency check succeeded")
    return Promise.VOID
}
