/*
 * Reports a DRM proxy error for a playable to the edge backend. The outcome goes to the manager's
 * drmErrorHandler: the reply map on success, or the EdgeCommException when the request or the
 * handling of the reply throws.
 */
package com.vallenex.android

import com.vallenex.android.interfaces.Playable
import com.vallenex.android.interfaces.TvRecording
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.utils.async.Promise

suspend fun createDRMProxyError(
    playable: Playable?,
    manager: PRMManager,
    source: PRMManager.PRMContentSource
): Promise<Void> {
    val contentType = PRMManager.getPrmContentType(playable!!.type).name
    // When the manager says the recording source applies, the playable must be a TvRecording,
    // since it is cast to one for its id.
    val contentId = if (manager.shouldUseRecordingSource(
            source.registration,
            playable
        )
    ) (playable as TvRecording).id else PRMManager.getPrmContentId(playable)
    val params = mapOf(
        "contentType" to contentType,
        "contentId" to contentId
    )

    val response = try {
        manager.edgeManager.suspendRequestCollection(manager.prmNamespace, "drmProxyError", params)
    } catch (throwable: EdgeCommException) {
        manager.drmErrorHandler(source, null, throwable, manager.sessionDataManager)
        return Promise.VOID
    }
    // An EdgeCommException thrown while handling the reply is passed back to the same handler with
    // no reply, so such failures still end in VOID.
    try {
        manager.drmErrorHandler(
            source,
            response as Map<String, Any>,
            null,
            manager.sessionDataManager
        )
    } catch (e: EdgeCommException) {
        manager.drmErrorHandler(source, null, e, manager.sessionDataManager)
        return Promise.VOID
    }
    return Promise.VOID
}
