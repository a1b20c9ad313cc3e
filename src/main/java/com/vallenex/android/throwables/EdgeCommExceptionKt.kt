/*
 * Converts an SDK ResponseError into an EdgeCommException built from its response map, keeping the
 * ResponseError as the cause.
 */
package com.vallenex.android.throwables

import android.text.TextUtils
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.m11.client.sdk.ResponseError
import com.vallenex.m11.client.sdk.Serializer
import com.vallenex.m11.client.sdk.Utils

fun ResponseError.toEdgeCommException(): EdgeCommException {
	val body = response?.get("body") ?: response?.get("data")
	// The code is status, else code, else -2; statusText is serialized instead of body when both
	// emptiness checks pass.
	return EdgeCommException(
		ItvEdgeManager.makeError((response?.get("status") as? Number)?.toInt() ?: (response?.get("code") as? Number)?.toInt() ?: -2, Serializer.serialize(if (TextUtils.isEmpty(
				body as? CharSequence) && Utils.isEmpty(body)) response?.get("statusText") else body)), this)
}
