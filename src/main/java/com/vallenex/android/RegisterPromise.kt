/*
 * Sends the device's details to the edge backend, then fetches PRM registration info and turns it
 * into a PrmRegistrationObject. That object holds the reply, its session token and the player
 * type. The device call runs first and its reply is discarded.
 */
package com.vallenex.android

import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.session.DeviceFollowData
import com.vallenex.android.constants.PlayerType
import com.vallenex.android.constants.PrmConnectionType
import com.vallenex.android.utils.async.Promise
import com.vallenex.m11.client.sdk.Serializer

@Throws(Exception::class)
internal suspend fun registerPromise(
    playerType: PlayerType,
    device: DeviceFollowData,
    connectionType: PrmConnectionType, edgeManager: ItvEdgeManager, prmNamespace: String
): Promise<PrmRegistrationObject> {
    // Requires an existing session result; without one this throws NullPointerException.
    val sessionResult =  edgeManager.sessionResult!!;
    val udid = sessionResult.vuid
    // An empty vuid is sent as null.
    val deviceCasId = if (!udid.isNullOrEmpty()) udid else null
    val params = mapOf(
        "prmDeviceType" to if (playerType == PlayerType.GooglePlayer) "casting" else device.deviceFollowArgType,
        "networkType" to connectionType.type,
        "playerType" to playerType.name,
        "deviceCasId" to deviceCasId
    )

    edgeManager.suspendRequestCollection<Any?>("client", "device", params);
    val response = edgeManager.suspendRequestCollection(prmNamespace, "registerInfo") as Map<String, Any?>

    // Only an Int 400 matches; a Long or string 400 does not. The serialized reply goes into the
    // exception.
    if (response["errorCode"] == 400) {
        throw PRMManager.RegisterPromise.BadRequest(Serializer.serialize(response))
    }

    // A missing token gives null; a non-string value fails the cast.
    val prmSessionToken = response["prmSessionToken"] as String?
    return Promise.forValue(PrmRegistrationObject(response.toJson(), prmSessionToken,playerType))
}
