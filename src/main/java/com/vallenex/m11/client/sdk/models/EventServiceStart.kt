/*
 * Describes a started service operation; its map has the end event's keys except status and
 * success.
 */
package com.vallenex.m11.client.sdk.models

data class EventServiceStart(
    val service: String,
    val operation: String,
    val colReqId: String?,
    val timestap: Long
) : BaseExecutionEvent {
    override fun toMap(): Map<String, Any?> {
        return mapOf("service" to service,
            "operation" to operation,
            "colReqId" to colReqId,
            "timestap" to timestap)
    }
}
