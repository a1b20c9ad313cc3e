/*
 * Describes a started collection run; unlike the end event, it carries no success flag.
 */
package com.vallenex.m11.client.sdk.models

data class EventCollectionStart(
    val collection: String,
    val colReqId: String?,
    val timestap: Long
) : BaseExecutionEvent {
    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "collection" to collection,
            "colReqId" to colReqId,
            "timestap" to timestap
        )
    }
}
