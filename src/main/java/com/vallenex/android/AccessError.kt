/*
 * Reports a failed access to a PRM URL to the edge backend under the manager's PRM namespace. It
 * then drops the cached registration promise and replaces the registration's hosts with ones built
 * from the backend's reply.
 */
package com.vallenex.android

import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.utils.async.Promise

@Throws(EdgeCommException::class)
suspend fun accessError(
    url: String,
    manager: PRMManager,
    responseCode: Int,
    register: PrmRegistrationObject
): Promise<Void> {
    val params: MutableMap<String, Any?> = LinkedHashMap()
    params["prmUrl"] = url
    params["appVersion"] = manager.edgeManager.deviceData!!.version
    val errorInfo: MutableMap<String, Any?> = LinkedHashMap()
    // Each call reports retries as 0 and stamps the first failure with the current time in
    // milliseconds.
    errorInfo["retries"] = 0
    errorInfo["error"] = responseCode
    errorInfo["firstFailureTimestamp"] = System.currentTimeMillis()
    params["errorInfo"] = errorInfo

    val suspendRequestCollection = manager.edgeManager.suspendRequestCollection<Any?>(
        manager.prmNamespace,
        "accessError",
        params
    )
    // A reply that is not a map fails this cast before the cached promise is forgotten or the
    // hosts are changed.
    val response = suspendRequestCollection as Map<String, Any?>
    manager.forgetRegistrationPromise(Promise.Amnesia.FULL)
    register.hosts = PrmRegistrationObject.Hosts(response.toJson())
    return Promise.VOID
}
