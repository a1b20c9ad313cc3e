/*
 * Base for parsed objects whose identity is their uniqueId: equality and hashing use only that id.
 */
package com.vallenex.android

import org.json.JSONObject

abstract class ItvObject {

    protected constructor()

    @Suppress("UNUSED_PARAMETER", "unused")
    constructor(parser: ItvJSONParser<*>?, json: JSONObject?)

    open suspend fun suspendInit() {
        // Do nothing.
    }

    protected abstract val uniqueId: String

    override fun equals(other: Any?): Boolean {
        // An empty id makes an object unequal to everything, itself included.
        return other is ItvObject && uniqueId.isNotEmpty() && uniqueId == other.uniqueId
    }

    override fun hashCode(): Int {
        return uniqueId.hashCode()
    }

    override fun toString(): String {
        return super.toString()
    }

    companion object {
        @JvmStatic
        fun jsonToMap(jsonObject: JSONObject): Map<String, Any?> {
            return jsonObject.toM11Object() 
        }
    }
}
