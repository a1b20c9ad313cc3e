/*
 * Converts between maps and org.json objects by passing text through the client SDK Serializer;
 * null inputs give empty JSON.
 */
@file:JvmName("ItvObjectKt")

package com.vallenex.android

import com.vallenex.m11.client.sdk.Serializer

import org.json.JSONArray
import org.json.JSONObject

fun Map<String, Any?>?.toJson(): JSONObject {
    return if (this != null) JSONObject(Serializer.serialize(this)) else JSONObject()
}

fun List<Map<String, Any?>>?.toJsonArray(): JSONArray {
    return if (this != null) JSONArray(Serializer.serialize(this)) else JSONArray()
}

fun JSONObject.toM11Object(): Map<String, Any?> {
    return Serializer.deserialize(this.toString()) as Map<String, Any?>
}
