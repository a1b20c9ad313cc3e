/*
 * Connects the edge backend's event streams to the multiscreen listener held in mListenerRef and
 * sends outgoing screen commands back through the "mscs" collection. It is a singleton:
 * instantiate builds it, and the constructor subscribes right away. Without M11, it subscribes to
 * the "mscs" stream; with M11, it subscribes to "changes" and "message". Incoming events become
 * resync, EAS, voice or generic command callbacks. Device presence is kept in step by diffing the
 * server's device list against StbManager's devices and emitting Hello or ByeBye payloads. release
 * unsubscribes, and resync rebuilds the instance when the edge manager's client has changed.
 */
package com.vallenex.android.multiscreen

import android.text.TextUtils

import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.android.multiscreen.StbManager.ResyncCommand
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SuspendCallable
import com.vallenex.m11.client.sdk.Serializer
import com.vallenex.m11.client.sdk.Utils

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import org.json.JSONException
import org.json.JSONObject

class MscsHttpCommunicator private constructor(
    private val sessionDataManager: SessionDataManager,
    private val edgeManager: ItvEdgeManager
) : AbsMseCommunicator() {

    /**
     * Captured once at construction, so resync can tell whether the edge manager has since swapped
     * in a different client.
     */
    private val m11Client = edgeManager.m11Client

    /**
     * Lists the MSCS devices, announces new ones with Hello and gone ones with ByeBye
     */
    private val listDevicesPromise: Promise<Void> by lazy {
        // Built lazily on first use; listDevices pokes this single promise rather than creating a
        // new request each time.
        edgeManager.network.makePromise(SuspendCallable.create {
            val registeredDevices = edgeManager.suspendRequestCollection<List<Map<String, Any?>>>("mscs", "list")

            val existingDevices: MutableList<ItvScreenDevice> = arrayListOf()
            val allDevices = StbManager.instance.getAllDevicesFrom(MscsHttpCommunicator::class.java)
            val newDevices: MutableList<Map<String, Any?>> = arrayListOf()
            for (mscsDevice in registeredDevices) {
                val itvScreenDevice = allDevices
                    .firstOrNull { mscsDevice["deviceId"] == it.identifier }

                // A server device whose deviceId matches a known identifier is kept as existing;
                // any other device's raw map is queued for a Hello. The elvis branch runs only
                // when no match was found, because also returns its non-null receiver.
                itvScreenDevice?.also { existingDevices.add(it) } ?:
                    newDevices.add(mscsDevice)
            }

            // After the matched devices are removed, what remains are devices no longer registered
            // on the server, and each of them is announced with ByeBye.
            allDevices.also {
                it.removeAll(existingDevices)
            }.forEach {
                mListenerRef.get()?.onCommandReceived(null, getByeByePayload(it), MscsHttpCommunicator::class.java)
            }

            newDevices.forEach {
                mListenerRef.get()?.onCommandReceived(null, getHelloPayload(it), MscsHttpCommunicator::class.java)
            }
            Promise.VOID
        }).also { it.isAutoForget = true }
    }

    /**
     * Subscriptions open as soon as the instance is constructed, so calling instantiate is enough
     * to start event delivery.
     */
    init {
        startRegister()
    }

    private var subscription: Job? = null
    private fun startRegister() {
        ItvLog.d(TAG, "startRegister()")

        // hasM10MSCS requires that M11 is off, so this branch and the M11 branch below never both
        // run.
        if (hasM10MSCS()) {
            subscription = m11Client?.on("mscs") { _, obj, _ ->
                val events = obj as List<Map<String, Any?>>
                // Within one batch only the first code-350 event is dispatched, because each one
                // would only re-list devices. For example, codes [350, 200, 350] dispatch 350 and
                // 200.
                var hasRegister = false
                for (event in events) {
                    // The code arrives as a JSON number decoded as Double and is truncated to Int
                    // for the comparisons in onMessage.
                    val code = (event["code"] as Double).toInt()
                    if (code == 350) {
                        if (hasRegister) continue
                        hasRegister = true
                    }
                    // onMessage is a suspend function, so each event runs in its own coroutine on
                    // the Default dispatcher.
                    m11Client?.launchWithCallback(Dispatchers.Default, CoroutineStart.DEFAULT, "startRegister", {
                        onMessage(event, code)
                    }, null)
                }
            }
            listDevices()
        }

        if (ItvEdgeManager.isM11) {
            subscriptionM11Changes = m11Client?.on("changes") { _, obj, _ ->
                val entity = Utils.getByKey(obj, "entity")
                // The changed entity's name picks the resync type; an unlisted entity yields null,
                // and no callback is made.
                val type = when (entity) {
                    "Bookmark"         -> ResyncCommand.Type.BOOKMARKS
                    "Favorite"         -> ResyncCommand.Type.VOD_FAVORITES
                    "Profile"          -> ResyncCommand.Type.ACCOUNT
                    "Recording"        -> ResyncCommand.Type.RECORDINGS
                    "RecordingSchedule"-> ResyncCommand.Type.RECORDING_SCHEDULES
                    "User"             -> ResyncCommand.Type.ACCOUNT
                    "UserDevice"       -> {
                        val deviceId = Utils.getByKey(obj, "entityId")
                        // A change to this device's own UserDevice triggers a DEVICE resync. A
                        // change to any other device only refreshes the device list.
                        if (deviceId == sessionDataManager.deviceId) {
                            ResyncCommand.Type.DEVICE
                        } else {
                            listDevices()
                            null
                        }
                    }
                    else               -> null
                }

                type?.also {
                    mListenerRef.get()?.onResyncCommandReceived(createResyncCommandStringWithData(type, obj))
                }
            }

            subscriptionM11Messages = m11Client?.on("message") { _, obj, _ ->
                val name = Utils.getByKey(obj, "name")
                when {
                    // The renewed token replaces imagesCacheTimestamp only when it is non-null and
                    // non-empty.
                    name == "IMAGES_CACHE_TOKEN_RENEW" -> {
                        val payload = Utils.getByKey(obj, "payload")
                        val token = Utils.getByKey(payload, "token")?.toString()
                        if (token.isNullOrEmpty().not()) {
                            edgeManager.sessionResult?.imagesCacheTimestamp = token
                        }
                    }
                    name == "clientReload"             -> {
                        mListenerRef.get()?.onResyncCommandReceived(
                            createResyncCommandStringWithData(
                                ResyncCommand.Type.CUSTOMER_MIGRATED_M11,
                                Utils.getByKey(obj, "payload")
                            )
                        )
                    }
                    // A connect or disconnect of any device is handled by reconciling the whole
                    // device list again.
                    name == "connected" || name == "disconnected"  -> listDevices()
                    name == "message"                  -> {
                        (Utils.getByKey(obj, "payload") as? Map<String, Any?>)?.also { event ->
                            if (event["type"] == "MultiScreen") {
                                m11Client?.launchWithCallback(Dispatchers.Default, CoroutineStart.DEFAULT, "MultiScreen.onMessage", {
                                    val code = (event["code"] as Number).toInt()
                                    onMessage(event, code)
                                }, null)
                            }
                        }
                    }
                }
            }

            // Runs the first device reconciliation once the M11 subscriptions are in place.
            listDevices()
        }
    }

    private var subscriptionM11Changes: Job? = null
    private var subscriptionM11Messages: Job? = null

    /**
     * Each stream is detached with the Job returned when subscribing. Without M11, the server is
     * also asked to unregister, and the result is only logged.
     */
    private fun unsubscribe() {
        m11Client?.also {
            subscription?.also { subscription -> it.off("mscs", subscription) }
            subscriptionM11Changes?.also { subscriptionM11Changes -> it.off("changes", subscriptionM11Changes) }
            subscriptionM11Messages?.also { subscriptionM11Messages -> it.off("message", subscriptionM11Messages) }
            if (hasM10MSCS()) {
                edgeManager.requestCollectionAsync("mscs", "unregister") { result ->
                    ItvLog.d(TAG, "Unregister from MSCS result: " + (result.getOrNull() ?: result.exceptionOrNull()))
                }
            }
        }
    }

    override fun cleanup() {}

    /**
     * The message type is checked before the code: Resync, EAS and VOICEGATEWAY commands are
     * routed regardless of code. Otherwise, 200 forwards the payload as a generic command, 350
     * re-lists devices, and any other code is logged.
     */
    internal suspend fun onMessage(msg: Map<String, Any?>, code: Int) {
        val type = msg["type"]
        var payload = Serializer.serialize(msg["payload"])
        if ("Resync" == type) {
            if (TextUtils.isEmpty(payload)) {
                // An empty Resync payload falls back to resyncType 0, so the listener always
                // receives a JSON object.
                payload = "{\"resyncType\":0}"
            }
            mListenerRef.get()?.onResyncCommandReceived(payload)
        } else if ("EAS" == type) {
            mListenerRef.get()?.onEASCommandReceived(payload)
        } else if ("command" == type && "VOICEGATEWAY" == msg["serviceId"]) {
            mListenerRef.get()?.onVoiceCommandReceived(payload)
        } else {
            when (code) {
                200 -> {
                    mListenerRef.get()?.onCommandReceived(null, payload, MscsHttpCommunicator::class.java)
                }

                350 -> {
                    listDevices()
                }

                else -> {
                    ItvLog.w(TAG, "MSCS returned unknown code $code")
                }
            }
        }
    }

    private inner class MSEMessage(val mRecipient: ItvScreenDevice, val mPayload: String)

    /**
     * The command string goes as the payload of an mscs.write addressed to the recipient's
     * identifier. A failure is only logged, and the caller is not told.
     */
    override fun sendCommandDelayed(recipient: ItvScreenDevice, command: String, waitForResponse: Boolean, delay: Int) {
        val query = hashMapOf<String, Any?>(
            "payload" to command,
            "receiverDeviceId" to recipient.identifier
        )
        edgeManager.requestCollectionAsync("mscs", "write", query) { result ->
            if (result.isFailure) {
                ItvLog.w(TAG, "Failed mscs.write", result.exceptionOrNull()!!)
            }
        }
    }

    /**
     * Device reconciliation is skipped entirely when the session has no multiscreen support.
     */
    private fun listDevices() {
        if (sessionDataManager.hasMultiScreen()) {
            listDevicesPromise.poke()
        }
    }

    @Throws(JSONException::class)
    internal fun getByeByePayload(device: ItvScreenDevice): String {
        // Gives a payload such as
        // {"Command":"ByeBye","CustomerID":…,"DeviceID":"abc","ProtocolVersion":"2.0"} for a
        // device whose identifier is abc.
        return JSONObject().apply {
            put("Command", "ByeBye")
            put("CustomerID", sessionDataManager.getCustomerId())
            put("DeviceID", device.identifier)
            put("ProtocolVersion", "2.0")
        }.toString()
    }

    @Throws(JSONException::class)
    internal fun getHelloPayload(device: Map<String, Any?>): String {
        // Fields are copied from the raw server map; with org.json, putting a null value drops the
        // key, so a device without deviceName yields no DeviceName field.
        return JSONObject().apply {
            put("Command", "Hello")
            put("CustomerID", sessionDataManager.getCustomerId())
            put("Type", device["deviceType"])
            put("DeviceID", device["deviceId"])
            put("DeviceName", device["deviceName"])
            put("ProtocolVersion", "2.0")
        }.toString()
    }

    private fun hasM10MSCS(): Boolean {
        return sessionDataManager.hasResync() && ItvEdgeManager.isM11.not()
    }

    companion object {
        private var mInstance: MscsHttpCommunicator? = null

        fun isInstantiated(): Boolean {
            return mInstance != null
        }

        const val TAG = "MscsHttpCommunicator"

        @Throws(InstantiationException::class)
        @JvmStatic
        fun instantiate(sessionDataManager: SessionDataManager, edgeManager: ItvEdgeManager) {
            mInstance = MscsHttpCommunicator(sessionDataManager, edgeManager)
        }

        @Throws(InstantiationException::class)
        @JvmStatic
        fun getInstance(): MscsHttpCommunicator {
            // This throws both before the first instantiate and after release has cleared the
            // instance.
            if (mInstance == null) throw InstantiationException(TAG + " not instantiated")
            return mInstance!!
        }

        @JvmStatic
        fun release() {
            mInstance?.also { mscsHttpCommunicator ->
                mscsHttpCommunicator.unsubscribe()
                mInstance = null
            }
        }

        @JvmStatic
        fun resync() {
            mInstance?.also { mscsHttpCommunicator ->
                mscsHttpCommunicator.takeIf { it.m11Client != it.edgeManager.m11Client }?.also {
                    release()
                    instantiate(mscsHttpCommunicator.sessionDataManager, mscsHttpCommunicator.edgeManager)
                }
            }
        }

        /**
         * Wraps the type's resyncType and, when present, the raw event as resyncData. For example,
         * a null resyncData serializes to just {"resyncType":n}.
         */
        private fun createResyncCommandStringWithData(type: ResyncCommand.Type, resyncData: Any?): String {
            return Serializer.serialize(mutableMapOf<String, Any?>(
                "resyncType" to type.resyncType
            ).also { payload ->
                resyncData
                    ?.also { payload["resyncData"] = it }
            }).also {
                ItvLog.d(TAG, "createResyncCommandJsonString(): %s", it)
            }
        }

    }
}
