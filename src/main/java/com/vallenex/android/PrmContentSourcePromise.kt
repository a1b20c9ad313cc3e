package com.vallenex.android

import com.vallenex.android.constants.PlayerType
import com.vallenex.android.interfaces.Playable
import com.vallenex.android.utils.async.Promise
import kotlin.coroutines.cancellation.CancellationException

/**
 * Resolves a Promise that yields a [PRMManager.PRMContentSource] for [playable] in [registration].
 *
 * Behaviour, in order:
 *
 * 1. **Source lookup** — if [cached] carries an error that is not itself cached, the source is
 *    built through [getContentError]; otherwise through [getContentSource].
 * 2. **Google player short-circuit** — when the active player is [PlayerType.GooglePlayer], the
 *    source is returned as is.
 * 3. **PCA** — the PCA is requested with the edge manager's device data. Without a response the
 *    source is returned as is; with one, the source is rebuilt via [PRMManager.PRMContentSource.clone].
 * 4. **DRM proxy hookup** — when [useDrmProxy] returns true, either the player headers are created
 *    with the service session id (if the license URL is on the PRM license server) or the source is
 *    flagged as not on the PRM license server; then the PCA's header params and license URL are
 *    copied onto the source.
 *
 * Any exception other than cancellation is rethrown wrapped in [Promise.RuntimeExecutionException].
 */
internal suspend fun PRMManager.prmContentSourcePromise(
    cached: PRMManager.PRMContentSource?,
    registration: PrmRegistrationObject,
    playable: Playable,
    cacheId: String,
): Promise<PRMManager.PRMContentSource> = try {
    // 1. Error source for an uncached error, fresh source otherwise.
    val baseSource = if (cached != null && cached.hasError() && !cached.isErrorCached) {
        getContentError(registration, playable, cached)
    } else {
        getContentSource(registration, playable, cacheId)
    }

    // 2. No further changes for the Google player.
    if (playerType == PlayerType.GooglePlayer) return Promise.forValue(baseSource)

    // 3. PCA path.
    val deviceData = edgeManager.deviceData
    // The source may be an error source; the PCA request still runs on it, and a null result ends
    // the chain here.
    val pca = requestPCAIfNeeded(baseSource, deviceData)
    val (source, protocolData) = if (pca != null) {
        val upgraded = PRMManager.PRMContentSource.clone(baseSource, pca)
        upgraded to pca.protocolData
    } else {
        // No PCA — return the source unchanged.
        return Promise.forValue(baseSource)
    }

    // 4. DRM proxy hookup.
    if (!useDrmProxy(registration)) return Promise.forValue(source)

    val licenseUrl = protocolData.licenseUrl
    // Both branches fall through to the header copy below, so PCA header params are added even
    // when headers were not created here.
    if (!isPRMLicenseServer(registration, licenseUrl)) {
        source.setPRMLicenseServer(false)
    } else {
        val serviceSessionId = getServiceSessionId(registration)
        createPlayerHeaders(source, registration, serviceSessionId, playable)
    }

    // Header params from the PCA are added after the player headers, so a key set by both ends up
    // with whatever addHeaderParam does on a repeat.
    for ((k, v) in pca.headerParams) source.addHeaderParam(k, v)
    // The source keeps the PCA's license URL, even when it was found not to be on the PRM license
    // server.
    source.setProtocolData(
        "PROTOCOL_DATA_LICENSE_URL",
        protocolData.licenseUrl
    )
    Promise.forValue(source)
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // Cancellation is rethrown unwrapped above; any other failure is wrapped.
    throw Promise.RuntimeExecutionException(e)
}
