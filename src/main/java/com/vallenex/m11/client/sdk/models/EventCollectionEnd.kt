/*
 * Describes a finished collection run and flattens its four fields into a keyed map.
 */
package com.vallenex.m11.client.sdk.models

data class EventCollectionEnd(
    val collection: String,
    val colReqId: String?,
    val timestap: Long,
    val success: Boolean
) : BaseExecutionEvent {
    override fun toMap(): Map<String, Any?> {
        // A null colReqId stays in the map as a null entry.
        return mapOf("collection" to collection,
            "colReqId" to colReqId,
            "timestap" to timestap,
            "success" to success)
    }
}
