/*
 * Builds a concurrency-check request from playback state and the content source's ids, and posts
 * it to the registration's concurrency check URL through the manager. The status code, the
 * source's stop-on-error flag, the registration and the reply body are wrapped in a
 * ConcurrencyCheckResponse. Status is always sent, even when null. Position, duration, session id
 * and token are added only when present.
 */
package com.vallenex.android

import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.Promise
import org.json.JSONObject

@Throws(Exception::class)
suspend fun concurrencyCheck(
    status: String?,
    playbackPositionSec: Int?,
    playbackDurationSec: Int?,
    playbackSessionId: String?,
    source: PRMManager.PRMContentSource,
    playbackSessionToken: String?,
    manager: PRMManager,
    register: PrmRegistrationObject
): Promise<PRMManager.ConcurrencyCheckResponse> {
    val params = mutableMapOf<String, Any?>()
    ItvLog.d(PRMManager.TAG, "concurrencyCheck: ")
    params["status"] = status
    if (playbackPositionSec != null) {
        params["position"] = playbackPositionSec
    }
    if (playbackDurationSec != null) {
        params["playbackDuration"] = playbackDurationSec
    }
    // An empty session id is treated like null and left out; the token below follows the same
    // rule.
    if (!playbackSessionId.isNullOrEmpty()) {
        params["playbackSessionId"] = playbackSessionId
        ItvLog.d(PRMManager.TAG, "playbackSessionId: $playbackSessionId")
    }
    PRMManager.fillContentSourceIds(params, source)
    if (!playbackSessionToken.isNullOrEmpty()) {
        params["playbackSessionToken"] = playbackSessionToken
        ItvLog.d(PRMManager.TAG, "playbackSessionToken: <redacted>")
    }
    val concurrencyCheckUrl = register.hosts.concurrencyCheckUrl
    val response =
        manager.makePostOnOutageCallAccessError(register, concurrencyCheckUrl, params)

    //no statusCode is considered as HTTP 200 success
    val statusCode = if (response.has("statusCode")) response.optInt("statusCode") else 200
    val shouldStopPlaybackOnConcurrencyError = source.stopPlaybackOnConcurrencyError
    // getJSONObject throws JSONException when body is missing or is not an object, so every reply
    // must carry one.
    val body = response.getJSONObject("body")
    val concurrencyCheckResponse =
        PRMManager.ConcurrencyCheckResponse(
            statusCode,
            shouldStopPlaybackOnConcurrencyError,
            register,
            body
        )
    return Promise.forValue(concurrencyCheckResponse)
}
