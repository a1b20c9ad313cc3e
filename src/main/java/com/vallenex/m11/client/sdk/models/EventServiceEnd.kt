/*
 * Describes a finished service operation call and flattens its six fields into a keyed map.
 */
package com.vallenex.m11.client.sdk.models

data class EventServiceEnd(
    val service: String,
    val operation: String,
    val colReqId: String?,
    val timestap: Long,
    val status: Int?,
    val success: Boolean
) : BaseExecutionEvent {
    override fun toMap(): Map<String, Any?> {
        // A null status is still written under its key, as a null value.
        return mapOf("service" to service,
            "operation" to operation,
            "colReqId" to colReqId,
            "timestap" to timestap,
            "status" to status,
            "success" to success)
    }
}
