package com.vallenex.android.multiscreen

import android.content.Context
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.vallenex.android.ItvFusionApp
import com.vallenex.android.ItvSession
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.android.backoffice.tv.EpgDataManager
import com.vallenex.android.constants.ExternalSourceType
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.constants.ItvScreenRemoteKey
import com.vallenex.android.constants.ItvScreenType
import com.vallenex.android.constants.PlayStatus
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.OnCommandReceivedListener
import com.vallenex.android.interfaces.OnEASCommandReceivedListener
import com.vallenex.android.interfaces.OnItvScreenChangeListener
import com.vallenex.android.interfaces.OnResyncCommandReceivedListener
import com.vallenex.android.interfaces.OnVoiceCommandReceivedListener
import com.vallenex.android.interfaces.PlayerCommunicator
import com.vallenex.android.interfaces.RemoteKeyEmulator
import com.vallenex.android.interfaces.Singleton
import com.vallenex.android.interfaces.TvChannel
import com.vallenex.android.multiscreen.ItvScreenDevice.ItvScreenCapability
import com.vallenex.android.multiscreen.capabilities.Capability
import com.vallenex.android.multiscreen.capabilities.CapabilityFactory
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.PlaybackUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.net.InterfaceAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.util.Collections
import java.util.Locale
import java.util.Random
import java.util.StringTokenizer
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Built only through the companion instantiate(). The session data manager decides in start()
 * whether the HTTP communicator is created, and the edge manager receives the bookmark and
 * watch-list timestamps when resync commands are handled.
 */
class StbManager private constructor(private val sessionDataManager: SessionDataManager, internal val edgeManager: ItvEdgeManager) : Singleton {
    /**
     * Stored by setPlayerCommunicator and nowhere read in this class; internal visibility lets
     * other classes in the module read it.
     */
    internal var playerCommunicator: PlayerCommunicator? = null

    /**
     * The remote, resync, EAS and voice listeners are held through WeakReference, so registering
     * one does not keep it alive. Once the referent is collected, dispatch finds get() returning
     * null and drops the message, except for resync, which is stored for replay.
     */
    var remoteEmulator: WeakReference<RemoteKeyEmulator>? = null
    var resyncCommandReceivedListener: WeakReference<OnResyncCommandReceivedListener>? = null
    var easCommandReceivedListener: WeakReference<OnEASCommandReceivedListener>? = null
    var voiceCommandReceivedListener: WeakReference<OnVoiceCommandReceivedListener>? = null
    /**
     * The add and remove paths change this list only inside runnables posted to the main looper,
     * which is the same thread MseHandler runs on, so list changes and handler messages never
     * overlap with each other.
     */
    internal val itvScreenList: ArrayList<ItvScreenDevice> = ArrayList()
    private var mContext: Context? = null
    private var mCertRes: Int = 0

    /**
     * Unlike the other listeners these are held strongly and stay registered until
     * removeOnItvScreenChangeListener is called with the same instance.
     */
    private val itvScreenListenerList = ArrayList<OnItvScreenChangeListener>()

    /**
     * Carries hellos, outgoing commands, resync, EAS and voice messages, plus one device-timeout
     * message per local device, keyed by the device hash.
     */
    internal val mseHandler = MseHandler(this)
    /**
     * Main-looper handler used only to move list changes (add, remove, clear) onto the thread
     * where MseHandler reads the list.
     */
    private val async = Handler(Looper.getMainLooper())

    /**
     * Registered on AbsMseCommunicator in start() and registered again on every hello tick.
     */
    private val defaultCommandListener: OnCommandReceivedListener = StbManagerDefaultCommandListener(this)

    /**
     * Holds only the most recent resync that arrived while no resync listener was reachable; a
     * later one overwrites it, and setting a listener replays and clears it.
     */
    var lastReceivedResyncCommand: ResyncCommand? = null

    /**
     * Timing after a successful start: first hello at 3000 ms and then every SEND_HELLO_INTERVAL
     * (60000 ms); JSON discovery right away and pipe discovery 2000 ms later. Any exception is
     * only logged, so startup can stop part-way, for example with the communicator started but no
     * discovery sent.
     */
    fun start(context: Context, certificateRes: Int) {
        try {
            // Keeps the application context when there is one, so the manager does not hold on to
            // an Activity.
            mContext = context.applicationContext ?: context
            mCertRes = certificateRes
            AbsMseCommunicator.setOnCommandReceivedListener(defaultCommandListener)
            LocalMseCommunicator.instantiate()
            // Only the first hello is scheduled here; the SEND_HELLO branch of MseHandler
            // schedules each next one.
            mseHandler.sendEmptyMessageDelayed(MseHandler.SEND_HELLO, 3000L)

            // getBroadcastFor returns null when wifi is not available, no device address is known
            // or no interface owns that address; an exception is handled the same way, as a
            // missing local network.
            val broadcastAddress = try {
                getBroadcastFor(deviceAddress)
            } catch (e: Exception) {
                ItvLog.w(TAG, "Getting broadcast address failed, presuming no local network available for MSE")
                null
            }

            if (broadcastAddress != null) {
                val broadcastDevice = ItvDummyDevice()
                // dummyBroadcast lives in the companion object, so the hello ticks,
                // sendDiscoverCommand and cleanup all send to this same broadcast target.
                dummyBroadcast = broadcastDevice
                broadcastDevice.setIdentifier(broadcastAddress)
                try {
                    // Both protocol forms of discovery go out, the pipe one 2000 ms after the JSON
                    // one. If the local communicator has no instance, the InstantiationException
                    // is swallowed and discovery is skipped without a log.
                    LocalMseCommunicator.getInstance().sendCommand(broadcastDevice, jSONDiscoveryCommand, false)
                    LocalMseCommunicator.getInstance().sendCommandDelayed(broadcastDevice, pipeDiscoveryCommand, false, 2000)
                } catch (e: InstantiationException) {
                }
            } else {
                // With no broadcast target, later hello, discovery and bye sends are all skipped
                // by their null checks.
                dummyBroadcast = null
            }

            // The HTTP communicator is created only for sessions that report resync support;
            // cleanup releases it either way.
            if (sessionDataManager.hasResync()) {
                MscsHttpCommunicator.instantiate(sessionDataManager, edgeManager)
            }
            // Lets screen listeners add a companion device right away, without waiting for
            // discovery replies.
            mseHandler.sendEmptyMessage(MseHandler.CHECK_IF_COMPANION_DEVICE_PRESENTED)
        } catch (e: Exception) {
            ItvLog.e(TAG, e.toString())
        }
    }

    /**
     * Returns the runtime class of this instance, as the Singleton interface asks for.
     */
    override fun hashClass(): Class<out Singleton> {
        return javaClass
    }

    /**
     * A null emulator still gives a non-null WeakReference whose get() returns null.
     */
    fun setRemoteEmulator(emulator: RemoteKeyEmulator?) {
        remoteEmulator = WeakReference(emulator)
    }

    /**
     * A non-null listener replaces the previous one, and a stored resync command is replayed. The
     * stored field is cleared before the replay, and the replay goes through MseHandler, so the
     * per-type side effects of that command (bookmark times, invalidations) run a second time
     * before the listener gets it. A null listener removes the current one.
     */
    fun setOnResyncCommandReceivedListener(listener: OnResyncCommandReceivedListener?) {
        if (listener != null) {
            ItvLog.d(TAG, "setOnResyncCommandReceivedListener(): $listener")
            resyncCommandReceivedListener = WeakReference(listener)

            lastReceivedResyncCommand?.let {
                lastReceivedResyncCommand = null
                dispatchResyncCommand(it)
            }
        } else {
            removeOnResyncCommandReceivedListener()
        }
    }

    /**
     * After this call, incoming resync commands are kept in lastReceivedResyncCommand until a new
     * listener is set.
     */
    fun removeOnResyncCommandReceivedListener() {
        ItvLog.d(TAG, "removeOnResyncCommandReceivedListener(): $resyncCommandReceivedListener")
        resyncCommandReceivedListener = null
    }

    /**
     * Builds a command of the given type locally and sends it through the same handler path as
     * received ones after delayMillis, so both the local side effects and the listener callback
     * happen.
     */
    fun sendResync(resyncType: ResyncCommand.Type, delayMillis: Long) {
        dispatchResyncCommand(ResyncCommand.createResyncCommand(resyncType), delayMillis)
    }

    /**
     * Passing null stores a reference to null, so EAS messages are dropped until a real listener
     * is set.
     */
    fun setOnEASCommandReceivedListener(listener: OnEASCommandReceivedListener?) {
        easCommandReceivedListener = WeakReference(listener)
    }

    fun removeOnEASCommandReceivedListener() {
        easCommandReceivedListener = null
    }

    fun setOnVoiceCommandReceivedListener(listener: OnVoiceCommandReceivedListener?) {
        voiceCommandReceivedListener = WeakReference(listener)
    }

    fun removeOnVoiceCommandReceivedListener() {
        voiceCommandReceivedListener = null
    }

    /**
     * No duplicate check: adding the same listener twice gives it every callback twice.
     */
    fun addOnItvScreenChangeListener(listener: OnItvScreenChangeListener) {
        itvScreenListenerList.add(listener)
        ItvLog.d(TAG, "Listener added$listener")
    }

    /**
     * Removes only the first matching registration.
     */
    fun removeOnItvScreenChangeListener(listener: OnItvScreenChangeListener) {
        itvScreenListenerList.remove(listener)
        ItvLog.d(TAG, "Listener removed$listener")
    }

    /**
     * Removal is posted to the main looper and does not happen before this method returns.
     */
    internal fun clearAllDevices(communicator: Class<out AbsMseCommunicator>) {
        async.post { clearAllDevicesSync(communicator) }
    }

    /**
     * Matching devices are collected first and removed afterwards, because removing from
     * itvScreenList while iterating it would throw ConcurrentModificationException. A device
     * matches only when its communicator has exactly the given class; a subclass does not match.
     */
    private fun clearAllDevicesSync(communicator: Class<out AbsMseCommunicator>) {
        val clearList = ArrayList<ItvScreenDevice>()

        for (device in itvScreenList) {
            try {
                // Reading the communicator can throw InstantiationException; that device is then
                // logged and kept in the list.
                if (device.communicator.javaClass == communicator) {
                    clearList.add(device)
                }
            } catch (e: InstantiationException) {
                ItvLog.d(TAG, "Failed to remove device $e")
            }

        }

        ItvLog.d(TAG, "Removing ${clearList.size} devices from ${communicator.simpleName}")

        if (clearList.size > 0) {
            for (device in clearList) {
                // Each removal notifies the listeners on its own, so clearing three devices gives
                // three itvScreenRemoved and three list-updated callbacks, each with the list as
                // it is at that moment.
                val removedFromBackend = itvScreenList.remove(device)
                ItvLog.d(TAG, "Device $device removed from backend $removedFromBackend")
                notifyScreenRemoved(device)
            }
        }
    }

    /**
     * The snapshot is taken once before the loop, so every listener receives the same array even
     * if a listener changes the list.
     */
    private fun notifyScreenRemoved(device: ItvScreenDevice) {
        var itvScreenArray = itvScreenList.toTypedArray()
        for (listener in itvScreenListenerList) {
            listener.itvScreenRemoved(device)
            listener.itvScreenListUpdated(itvScreenArray)
            ItvLog.i(TAG, "Removing device $device from listView")
        }
    }

    /**
     * Drops every entry that matches the new device and that the new device is preferred over.
     * Removal goes by hash through removeDeviceWithHashSync, so each drop also notifies listeners.
     * Returns whether anything was removed.
     */
    private fun removeInferiorDevices(newDevice: ItvScreenDevice): Boolean {
        var clearList = ArrayList<ItvScreenDevice>()

        for (stbEntry in itvScreenList) {
            if (newDevice.matches(stbEntry)) {
                if (newDevice.isPreferredOver(stbEntry)) {
                    clearList.add(stbEntry)
                }
            }
        }

        val size = clearList.size

        ItvLog.d(TAG, "Removing $size inferior devices")

        if (size > 0)
            for (device in clearList) {
                removeDeviceWithHashSync(device.hashCode())
            }

        return size > 0
    }

    fun add(device: ItvScreenDevice) {
        async.post { addSync(device) }
    }

    /**
     * Every add first cancels the pending timeout for this device hash. A local device then gets a
     * new timeout of DEVICE_TIMEOUT_INTERVAL (180500 ms), so each repeated add, for example from a
     * hello reply, restarts its timer; when the timer fires, MseHandler removes the device.
     * Non-local devices get no timeout. Returns true only when the device was appended.
     */
    private fun addSync(device: ItvScreenDevice): Boolean {
        var knownDeviceIndex: Int
        val mseHandler = mseHandler
        mseHandler.removeMessages(device.hashCode())
        if (device.isLocal) {
            mseHandler.sendEmptyMessageDelayed(device.hashCode(), DEVICE_TIMEOUT_INTERVAL)
        }
        // Inferior entries are removed before the lookup, so a worse copy already in the list is
        // replaced rather than counted as known.
        removeInferiorDevices(device)

        knownDeviceIndex = findSameOrBetter(device)

        // -1 means no entry is equal to the device or preferred over it, so it is appended and
        // listeners get itvScreenAdded plus the new list.
        if (knownDeviceIndex == -1) {
            ItvLog.d(TAG, "list does not contain $device")

            itvScreenList.add(device)
            notifyDeviceAdded(device)
            ItvLog.d(TAG, "New device added. Device count: " + itvScreenList.size)
            return true
        } else {
            ItvLog.d(TAG, "list already contains $device")
            // For a device already known, only its transcoding capability is merged into the
            // existing entry; every other field of the new instance is discarded, and listeners
            // hear about it only if the merge reports a change.
            val newTranscodingCapability = device.getCapability(ItvScreenCapability.TRANSCODING)

            val knownDevice = itvScreenList[knownDeviceIndex]

            if (newTranscodingCapability != null) {
                val updated = knownDevice.updateCapability(newTranscodingCapability)
                if (updated) {
                    notifyListUpdated()
                }
            }

            return false
        }
    }

    /**
     * Sends each listener the same snapshot array rather than the live list.
     */
    private fun notifyListUpdated() {
        val listCopy = itvScreenList.toTypedArray()

        for (listener in itvScreenListenerList) {
            listener.itvScreenListUpdated(listCopy)
        }
    }

    private fun notifyDeviceAdded(device: ItvScreenDevice) {
        val listCopy = itvScreenList.toTypedArray()

        for (listener in itvScreenListenerList) {
            listener.itvScreenAdded(device)
            listener.itvScreenListUpdated(listCopy)
        }
    }

    /**
     * Chooses the list entry used to reach a device. The first matching local entry that supports
     * JSON wins at once; otherwise the last matching local entry; otherwise the last matching
     * remote entry. Example: with [remote A, local A without JSON, local A with JSON] the third is
     * returned; with only [remote A] that one is returned. Throws DeviceNotFoundException when
     * nothing matches.
     */
    @Throws(DeviceNotFoundException::class)
    private fun optLocalNetworkDevice(device: ItvScreenDevice): ItvScreenDevice {
        var foundDevice: ItvScreenDevice? = null
        var remoteDevice: ItvScreenDevice? = null
        for (listDevice in itvScreenList) {
            if ((listDevice.matches(device) && listDevice.isLocal)) {
                if (listDevice.supportsJSON()) {
                    foundDevice = listDevice
                    break
                } else {
                    foundDevice = listDevice
                }
            } else if ((listDevice.matches(device) && !listDevice.isLocal)) {
                remoteDevice = listDevice
            }
        }

        if (foundDevice == null) {
            if (remoteDevice == null) {
                throw DeviceNotFoundException(device)
            }

            foundDevice = remoteDevice
        }

        return foundDevice
    }

    /**
     * Returns the index of the first entry that equals the device or is preferred over it, or -1.
     * addSync uses it to decide between appending and merging.
     */
    private fun findSameOrBetter(device: ItvScreenDevice): Int {
        for (i in itvScreenList.indices) {
            val current = itvScreenList[i]
            if (current == device || current.isPreferredOver(device)) {
                ItvLog.d(
                    TAG,
                    "\n                        Same of better found: $current\n                        like $device\n                        equal \n                        ".trimIndent()
                )
                return i
            }
        }
        return -1
    }

    /**
     * Each of the three capability filters returns a new list in list order; changing the result
     * does not change itvScreenList.
     */
    fun getDevicesWithCapability(capability: ItvScreenCapability): ArrayList<ItvScreenDevice> {
        val devices = ArrayList<ItvScreenDevice>()

        for (screen in itvScreenList) {
            if (screen.hasCapability(capability)) {
                devices.add(screen)
            }
        }

        return devices
    }

    fun getDevicesWithAnyCapability(vararg capability: ItvScreenCapability): ArrayList<ItvScreenDevice> {
        val devices = ArrayList<ItvScreenDevice>()

        for (screen in itvScreenList) {
            if (screen.hasAnyCapability(*capability)) {
                devices.add(screen)
            }
        }

        return devices
    }

    fun getDevicesWithEveryCapability(vararg capability: ItvScreenCapability): ArrayList<ItvScreenDevice> {
        val devices = ArrayList<ItvScreenDevice>()

        for (screen in itvScreenList) {
            if (screen.hasEveryCapability(*capability)) {
                devices.add(screen)
            }
        }

        return devices
    }

    fun getCount(): Int {
        return itvScreenList.size
    }

    /**
     * A null id returns null without searching; otherwise the first entry with an equal
     * identifier, or null.
     */
    internal fun getDeviceWithId(deviceId: String?): ItvScreenDevice? {
        if (deviceId != null) {
            val size = itvScreenList.size
            for (i in 0 until size) {
                val itvScreen = itvScreenList[i]
                if (itvScreen.identifier == deviceId) {
                    return itvScreen
                }
            }
        }
        return null
    }

    /**
     * Uses Kotlin ==, so a null address returns the first screen whose address is also null.
     */
    internal fun getDeviceWithAddress(address: InetAddress?): ItvScreenDevice? {
        for (screen in itvScreenList) {
            if (address == screen.address) {
                return screen
            }
        }
        return null
    }

    /**
     * Only the upper bound is checked: an index of -1 from findItvScreenWithHash reaches
     * ArrayList.get and throws IndexOutOfBoundsException, which nfcCommandReceived catches and
     * logs.
     */
    private fun getStb(index: Int): ItvScreenDevice? {
        return if (index < itvScreenList.size) itvScreenList[index] else null

    }

    /**
     * Linear search for the first entry with the given hashCode; -1 when none. Device timeouts and
     * NFC lookups both find devices this way.
     */
    internal fun findItvScreenWithHash(hash: Int): Int {
        var itvScreenIndex = -1
        val listSize = itvScreenList.size
        for (i in 0 until listSize) {
            if (itvScreenList[i].hashCode() == hash) {
                itvScreenIndex = i
                break
            }
        }
        return itvScreenIndex
    }

    fun logList() {
        ItvLog.d(TAG, "Device count: " + itvScreenList.size)
        for (i in itvScreenList.indices) {
            ItvLog.d(TAG, "Device $i: ${itvScreenList[i]}")
        }
    }

    @JvmOverloads
    fun dispatchResyncCommand(resyncCommand: ResyncCommand?, delayMillis: Long = 0L) {
        mseHandler.sendMessageDelayed(mseHandler.obtainMessage(MseHandler.SEND_RESYNC_COMMAND, resyncCommand), delayMillis)
    }

    /**
     * Compares communicatorClass for exact equality and returns a new list; the manager's list is
     * not changed.
     */
    fun getAllDevicesFrom(communicator: Class<out AbsMseCommunicator>): ArrayList<ItvScreenDevice> {
        val communicatorDevices = ArrayList<ItvScreenDevice>()

        for (subItem in itvScreenList) {
            if (subItem.communicatorClass == communicator) {
                communicatorDevices.add(subItem)
            }
        }

        return communicatorDevices
    }

    /**
     * Posted, so the removal and its listener callbacks happen later on the main looper.
     */
    internal fun removeDeviceWithHash(hash: Int) {
        async.post { removeDeviceWithHashSync(hash) }
    }

    /**
     * Removes only the first entry with that hash and notifies listeners. Returns false and logs
     * when no entry has it, for example when a timeout fires after the device was already removed.
     */
    private fun removeDeviceWithHashSync(hash: Int): Boolean {
        val itvScreenIndex = findItvScreenWithHash(hash)
        if (itvScreenIndex != -1) {
            ItvLog.d(
                TAG,
                "Removing device " + itvScreenList[itvScreenIndex].name + itvScreenList[itvScreenIndex].identifier + " presumed dead"
            )
            val removed = itvScreenList.removeAt(itvScreenIndex)
            notifyScreenRemoved(removed)
            return true
        } else {
            ItvLog.d(TAG, "Device not found, ignoring remove command")
            return false
        }
    }

    fun setPlayerCommunicator(listener: PlayerCommunicator?) {
        playerCommunicator = listener
    }

    @Throws(SocketException::class)
    private fun getBroadcastFor(clientAddress: InetAddress?): InetAddress? {
        if (!wifiEnabled) {
            return null
        }
        if (clientAddress == null) {
            return null
        }

        val networkInterface = NetworkInterface.getByInetAddress(clientAddress) ?: return null

        val interfaceAddresses = networkInterface.interfaceAddresses
        var interfaceAddr: InterfaceAddress? = null
        for (i in interfaceAddresses.indices) {
            if (interfaceAddresses[i].address == clientAddress) {
                interfaceAddr = interfaceAddresses[i]
                break
            }
        }
        return interfaceAddr!!.broadcast
    }

    /**
     * Accepts either format. Text that parses as a JSON object is returned as is. Otherwise it
     * must contain '|' and is split into tokens whose first token picks the field names:
     * "MSE_cmd_RemoteKey|c1|19" becomes {"Command":"RemoteKey","CustomerID":"c1","KeyCode":"19"}.
     * A header outside the six handled ones gives an empty JSON object. Too few fields cause an
     * index error that is rethrown as PipeParseException.
     */
    @Throws(PipeParseException::class)
    internal fun parseCommand(command: String): JSONObject {
        var jsonCommand: JSONObject? = null
        try {
            jsonCommand = JSONObject(command)
        } catch (e: JSONException) {
        }

        // Not JSON: convert the pipe-delimited format into its JSON form
        if (jsonCommand == null) {
            if (!command.contains("|")) {
                throw PipeParseException("$command is not a valid MSE command")
            }
            // StringTokenizer skips empty tokens, so "a||b" gives two arguments and every later
            // field moves one place forward.
            val tokens = StringTokenizer(command, "|")
            val args = arrayOfNulls<String>(tokens.countTokens())
            for (i in args.indices) {
                args[i] = tokens.nextToken()
            }
            val commandType = args[0]
            try {
                jsonCommand = JSONObject()
                when (commandType) {
                    MseHeader.HELLO_CMD.msg -> {
                        jsonCommand.put("Command", "Hello")
                        jsonCommand.put("CustomerID", args[1])
                        jsonCommand.put("DeviceName", args[2])
                        jsonCommand.put("Type", args[3])
                    }
                    MseHeader.PUSH_CMD.msg -> {
                        jsonCommand.put("Command", "PushContent")
                        jsonCommand.put("CustomerID", args[1])
                        jsonCommand.put("URI", args[2])
                        jsonCommand.put("Position", args[3])
                        jsonCommand.put("RandomNum", args[4])
                    }
                    MseHeader.PULL_CMD.msg -> {
                        jsonCommand.put("Command", "PullContent")
                        jsonCommand.put("CustomerID", args[1])
                        jsonCommand.put("RandomNum", args[2])
                    }
                    MseHeader.REMOTE_KEY_CMD.msg -> {
                        jsonCommand.put("Command", "RemoteKey")
                        jsonCommand.put("CustomerID", args[1])
                        jsonCommand.put("KeyCode", args[2])
                    }
                    MseHeader.DISCOVER_CMD.msg -> {
                        jsonCommand.put("Command", "Discover")
                        jsonCommand.put("CustomerID", args[1])
                    }
                    MseHeader.BYE_MSG.msg -> {
                        jsonCommand.put("Command", "ByeBye")
                        jsonCommand.put("CustomerID", args[1])
                    }
                }
            } catch (e: Exception) {
                throw PipeParseException("$command is not a valid MSE command")
            }

        }

        return jsonCommand
    }

    /**
     * Pipe-format acknowledgement, e.g. id 4711 and result true give
     * "MSE_cmd_Notification|<customerId>|4711|true"; a null customerId is printed as the text
     * "null".
     */
    internal fun getAckMessage(commandIdNumber: Int, result: Boolean): String {
        return "$ACK_MSG|$customerId|$commandIdNumber|$result"
    }

    /**
     * Needs deviceType to have been set by initialize; it is read with !!, so a null type throws.
     */
    internal val pipeHelloCommand: String
        get() = "$HELLO_CMD|$customerId|$deviceName|" + deviceType!!.name

    /**
     * The pipe discovery and bye messages hold only the header and the customer id.
     */
    private val pipeDiscoveryCommand: String
        get() = "$DISCOVER_CMD|$customerId"

    private val pipeByeMessage: String
        get() = "$BYE_MSG|$customerId"

    /**
     * Uses a fresh random id and returns it, so the caller knows which id the push carries.
     */
    @Throws(DeviceNotFoundException::class)
    fun sendPushCommand(device: ItvScreenDevice, playable: CommonInfo, position: Int): Int {
        return sendPushCommand(device, playable, position, getRandomCommandId())
    }

    /**
     * Turns the playable into an external device URL and a content-type string before building the
     * command.
     */
    @Throws(DeviceNotFoundException::class)
    internal fun sendPushCommand(device: ItvScreenDevice, playable: CommonInfo, position: Int, commandId: Int): Int {
        val mediaUrl = PlaybackUtils.generaExternalDeviceUrl(playable)
        val contentType = playable.getExternalSourceType().type
        return sendPushCommand(device, mediaUrl, position, commandId, contentType)
    }

    /**
     * Resolves the closest list entry for the device, lets that entry build the push body, and
     * queues it for the handler. The id returned is the one passed to createPushCommand; the send
     * itself happens later on the main looper.
     */
    @Throws(DeviceNotFoundException::class)
    private fun sendPushCommand(device: ItvScreenDevice, uri: String, position: Int, commandId: Int, contentSource: String): Int {
        var device = device
        device = optLocalNetworkDevice(device)
        ItvLog.d(TAG, "sendPushCommand() Closest device: $device")
        val commandIdNumber = commandId.toString()
        val commandBody = device.createPushCommand(uri, position, commandId, contentSource)
        val command = Command(device, commandIdNumber, commandBody)
        mseHandler.sendMessage(mseHandler.obtainMessage(MseHandler.SEND_MSE_COMMAND, command))
        return commandId
    }

    /**
     * Same flow as push: random id, closest entry, body from the device, queued on the handler, id
     * returned.
     */
    @Throws(DeviceNotFoundException::class)
    fun sendTranscodeCommand(device: ItvScreenDevice, uri: String?, contentSource: ExternalSourceType?): Int {
        val commandId = getRandomCommandId()
        var device = device
        device = optLocalNetworkDevice(device)
        ItvLog.d(TAG, "sendTranscodeCommand() Closest device: $device")
        val commandIdNumber = commandId.toString()
        val commandBody = device.createTranscodeCommand(uri, contentSource, commandId)
        val command = Command(device, commandIdNumber, commandBody)
        mseHandler.sendMessage(mseHandler.obtainMessage(MseHandler.SEND_MSE_COMMAND, command))
        return commandId
    }

    /**
     * Pull carries only the command id; the returned id is the one embedded in the queued body.
     */
    @Throws(DeviceNotFoundException::class)
    fun sendPullCommand(device: ItvScreenDevice): Int {
        val commandId = getRandomCommandId()
        var device = device
        device = optLocalNetworkDevice(device)
        ItvLog.d(TAG, "sendPullCommand() Closest device: $device")

        val commandIdNumber = commandId.toString()
        val commandBody = device.createPullCommand(commandId)

        val command = Command(device, commandIdNumber, commandBody)
        mseHandler.sendMessage(mseHandler.obtainMessage(MseHandler.SEND_MSE_COMMAND, command))

        return commandId
    }

    /**
     * The queued Command has a null id and nothing is returned, so a key press cannot be matched
     * to a reply by id.
     */
    @Throws(DeviceNotFoundException::class)
    fun sendKeyCommand(device: ItvScreenDevice, key: ItvScreenRemoteKey?) {
        val commandId = getRandomCommandId()
        var device = device
        device = optLocalNetworkDevice(device)
        ItvLog.d(TAG, "sendKeyCommand() Closest device: $device")

        val commandBody = device.createRemoteKeyCommand(key, commandId)

        val command = Command(device, null, commandBody)
        mseHandler.sendMessage(mseHandler.obtainMessage(MseHandler.SEND_MSE_COMMAND, command))
    }

    /**
     * Unlike start(), both discovery forms are sent at once, and nothing is sent while there is no
     * broadcast target.
     */
    fun sendDiscoverCommand() {
        if (null != dummyBroadcast) {
            try {
                LocalMseCommunicator.getInstance().sendCommand(dummyBroadcast!!, jSONDiscoveryCommand, false)
                LocalMseCommunicator.getInstance().sendCommand(dummyBroadcast!!, pipeDiscoveryCommand, false)
            } catch (e: InstantiationException) {
            }
        }

    }

    /**
     * Sends a notification carrying the status code and the caller's command id, usually the id of
     * the command being answered.
     */
    @Throws(DeviceNotFoundException::class)
    fun sendStatusUpdate(device: ItvScreenDevice, statusCode: Int, commandId: Int) {
        var device = device
        device = optLocalNetworkDevice(device)
        ItvLog.d(TAG, "sendStatusUpdate() Closest device: $device")
        val commandIdNumber = commandId.toString()
        val commandBody = device.createNotificationMessage(statusCode, commandId)

        val command = Command(device, commandIdNumber, commandBody)
        mseHandler.sendMessage(mseHandler.obtainMessage(MseHandler.SEND_MSE_COMMAND, command))
    }

    /**
     * Random.nextInt(0xffff) returns 0 to 65534; the upper bound is excluded.
     */
    private fun getRandomCommandId(): Int = Random().nextInt(0xffff)

    /**
     * Builds a pipe push string, e.g. uri u and position 120 give
     * "MSE_cmd_PushContent|<customerId>|u|120|<id>", with the field order that parseCommand reads
     * for PUSH_CMD.
     */
    fun getNfcPushCommand(uri: String, position: Int): String {
        val commandId = getRandomCommandId()
        return "${MseHeader.PUSH_CMD.msg}|" +
                customerId + "|" +
                uri + "|" +
                position + "|" +
                commandId
    }

    /**
     * Finds the list entry whose hashCode equals the hash of the address string and passes the
     * command to the default listener as if its communicator had received it. A missing entry or
     * any other exception is logged as an NFC failure.
     */
    fun nfcCommandReceived(address: String, command: String?) {
        try {
            val hash = address.hashCode()
            val device = getStb(findItvScreenWithHash(hash))

            defaultCommandListener.onCommandReceived(device!!.address, command, device.communicator.javaClass)
        } catch (e: Exception) {
            ItvLog.w(TAG, "NFC failed: $e")
        }

    }

    /**
     * Sends bye in pipe and then JSON form while the local communicator still exists, then stops
     * the handler, which drops queued commands, hellos and device timeouts, and only then releases
     * both communicators.
     */
    override fun cleanup() {
        if (null != dummyBroadcast) {
            try {
                LocalMseCommunicator.getInstance().sendCommand(dummyBroadcast!!, pipeByeMessage, false)
                LocalMseCommunicator.getInstance().sendCommand(dummyBroadcast!!, jSONByeMessage, false)
            } catch (e: InstantiationException) {
            }

        }

        mseHandler.stop()

        LocalMseCommunicator.release()
        MscsHttpCommunicator.release()
    }

    /**
     * Emergency alert parsed from JSON; instances come only from create(). The channel and type
     * fields are marked transient, so serializers that honour Java transient skip them.
     */
    class EASCommand private constructor() {
        var content: String? = null
            private set
        var easCode: String? = null
            private set
        var easInfo: String? = null
            private set
        var expire: Long = 0
            private set
        @field:Transient
        var easChannel: TvChannel? = null
            private set
        @field:Transient
        var easType: EasType? = null
            private set

        enum class EasType {
            SIGNAL, SWITCH, STOP, IGNORE
        }

        override fun toString(): String {
            return super.toString()
        }

        companion object {
            /**
             * Returns null for null or empty text. Parse, network and reflection failures of the
             * listed kinds are logged and also give null; IllegalArgumentException covers an
             * easType that names no EasType constant.
             */
            suspend fun create(jsonStr: String?, edgeManager: ItvEdgeManager?): EASCommand? {
                try {
                    if (TextUtils.isEmpty(jsonStr)) {
                        return null
                    }

                    return parse(jsonStr!!, edgeManager)
                } catch (e: JSONException) {
                    ItvLog.e(TAG, "Unable to parse EASCommand", e)
                } catch (e: EdgeCommException) {
                    ItvLog.e(TAG, "Unable to parse EASCommand", e)
                } catch (e: IOException) {
                    ItvLog.e(TAG, "Unable to parse EASCommand", e)
                } catch (e: InstantiationException) {
                    ItvLog.e(TAG, "Unable to parse EASCommand", e)
                } catch (e: NoSuchMethodException) {
                    ItvLog.e(TAG, "Unable to parse EASCommand", e)
                } catch (e: IllegalAccessException) {
                    ItvLog.e(TAG, "Unable to parse EASCommand", e)
                } catch (e: InvocationTargetException) {
                    ItvLog.e(TAG, "Unable to parse EASCommand", e)
                } catch (e: IllegalArgumentException) {
                    ItvLog.e(TAG, "Unable to parse EASCommand", e)
                }

                return null
            }

            /**
             * content, easCode, easInfo, expire and easType are required, and easType must match a
             * constant name exactly, including case. The channel is looked up in the session EPG's
             * EAS lineup when an EPG exists, otherwise fetched through the edge manager once it
             * has a session result. When neither yields a channel, a JSONException is thrown.
             */
            @Throws(
                JSONException::class,
                EdgeCommException::class,
                IOException::class,
                NoSuchMethodException::class,
                InstantiationException::class,
                IllegalAccessException::class,
                InvocationTargetException::class
            )
            private suspend fun parse(jsonStr: String, edgeManager: ItvEdgeManager?): EASCommand {
                val instance = EASCommand()

                val jsonObject = JSONObject(jsonStr)

                instance.content = jsonObject.getString("content")
                instance.easCode = jsonObject.getString("easCode")
                instance.easInfo = jsonObject.getString("easInfo")
                instance.expire = jsonObject.getLong("expire")
                val easType = jsonObject.getString("easType")
                instance.easType = EasType.valueOf(easType)

                val CHANNEL_ID = "channelId"

                val epg = ItvSession.getInstance().epg

                val channelId = jsonObject.getJSONObject("easChannel").getString(CHANNEL_ID)

                if (epg != null) {
                    val easLineup = epg.getEasChannelLineup()
                    instance.easChannel = EpgDataManager.findChannelById(channelId, easLineup)
                } else if (edgeManager != null && edgeManager.sessionResult != null) {
                    // The item path depends on the backend generation reported by ItvEdgeManager.isM11.
                    val path = "/" + (if (ItvEdgeManager.isM11) "Channel" else "api/content/item/tv_channel") + "/$channelId"
                    // For channelId 42 the path is "/Channel/42" on the first branch and
                    // "/api/content/item/tv_channel/42" on the second.
                    instance.easChannel = TvChannel.fromJSON(edgeManager.parseUri(path))
                }

                if (instance.easChannel == null) {
                    throw JSONException("Can not fetch EAS channel")
                }

                return instance
            }
        }
    }

    /**
     * Holds the manager only weakly, so delayed messages such as hellos and device timeouts do not
     * keep it alive; after the manager is collected or stop() runs, messages are ignored.
     */
    internal class MseHandler constructor(manager: StbManager) : Handler(Looper.getMainLooper()) {
        private val stbManager: WeakReference<StbManager>

        init {
            stbManager = WeakReference(manager)
        }

        override fun handleMessage(msg: Message) {
            val manager = stbManager.get() ?: return

            when {
                // Each tick registers the default command listener again, sends the JSON and pipe
                // hello to the broadcast target and schedules the next tick after 60000 ms, so
                // hellos repeat until stop().
                SEND_HELLO == msg.what -> {
                    AbsMseCommunicator.setOnCommandReceivedListener(manager.defaultCommandListener)
                    if (null != dummyBroadcast) {
                        try {
                            LocalMseCommunicator.getInstance().sendCommand(dummyBroadcast!!, jSONHelloCommand, false)
                            LocalMseCommunicator.getInstance().sendCommand(dummyBroadcast!!, manager.pipeHelloCommand, false)
                        } catch (e: InstantiationException) {
                        }

                    }
                    sendEmptyMessageDelayed(SEND_HELLO, SEND_HELLO_INTERVAL)
                }
                SEND_MSE_COMMAND == msg.what -> {
                    // The safe cast gives null for an object of any other type, and the command is
                    // then dropped by the check below.
                    val command = msg.obj as? Command

                    try {
                        // Commands with an empty or missing body (a message the device's factory
                        // lacks) are dropped silently. A failure to reach the communicator only logs
                        // a warning.
                        if (null != command && !command.body.isNullOrEmpty()) {
                            val childCommunicator = command.recipient.communicator
                            childCommunicator.sendCommand(command.recipient, command.body, false)
                        }
                    } catch (e: InstantiationException) {

                        ItvLog.w(TAG, e.toString())
                    }

                }
                // The per-type local effects run first: bookmark times reset, recordings or
                // schedules invalidated, the watch-list time set, or the payload passed to the PPV
                // controller. GENERAL, DEVICE, ACCOUNT, CHANNELS and CUSTOMER_MIGRATED_M11 have no
                // local effect. The command then goes to the listener, or is stored for replay
                // when none is reachable.
                SEND_RESYNC_COMMAND == msg.what -> {
                    val resyncCommand = msg.obj as ResyncCommand
                    val recordings = ItvSession.getInstance().recordings_v3

                    when (resyncCommand.type) {
                        ResyncCommand.Type.BOOKMARKS -> {
                            manager.edgeManager.setVodBookmarkTimeNow()
                            manager.edgeManager.setCuTVBookmarkTimeNow()
                        }
                        ResyncCommand.Type.RECORDINGS -> recordings?.invalidateRecordings()
                        ResyncCommand.Type.VOD_FAVORITES -> manager.edgeManager.lastWatchListTime = System.currentTimeMillis()
                        ResyncCommand.Type.RECORDING_SCHEDULES -> recordings?.invalidateSchedules()
                        // Each step is null-safe, so a missing controller or a null result skips
                        // the poke.
                        ResyncCommand.Type.PPV -> ItvSession.getInstance().ppvController?.processPpvResyncCommand(resyncCommand.payLoad)?.poke()
                        else -> {
                        }
                    }

                    val listener = manager.resyncCommandReceivedListener?.get()

                    if (listener != null) {
                        listener.onResyncCommandReceived(resyncCommand)
                    } else {
                        manager.lastReceivedResyncCommand = resyncCommand
                    }
                }
                // EAS and voice messages are dropped when no listener is reachable; unlike resync
                // they are not stored.
                SEND_EAS_COMMAND == msg.what -> {
                    val command = msg.obj as EASCommand
                    manager.easCommandReceivedListener?.get()?.onEASCommandReceived(command)
                }
                SEND_VOICE_COMMAND == msg.what -> {
                    val command = msg.obj as VoiceCommand
                    manager.voiceCommandReceivedListener?.get()?.onVoiceCommandReceived(command)
                }
                // The listener list is iterated directly, and every registered listener is asked
                // once.
                CHECK_IF_COMPANION_DEVICE_PRESENTED == msg.what -> {
                    val listCopy = manager.itvScreenListenerList
                    for (listener in listCopy) {
                        listener.itvScreenAddCompanionDeviceIfPresentedToList()
                    }
                }
                // Any other message is a device timeout keyed by the device hash
                else -> manager.removeDeviceWithHash(msg.what)
            }
        }

        /**
         * Clears the weak reference before removing all pending messages, so nothing queued runs;
         * since the reference stays cleared, this handler cannot be started again.
         */
        fun stop() {
            stbManager.clear()
            removeCallbacksAndMessages(null)
        }

        /**
         * Fixed codes 0 to 4 and Integer.MAX_VALUE; every other what value reaching handleMessage
         * is read as a device hash.
         */
        companion object {
            const val SEND_HELLO = 0
            const val SEND_MSE_COMMAND = 1
            const val SEND_RESYNC_COMMAND = 2
            const val SEND_EAS_COMMAND = 3
            const val SEND_VOICE_COMMAND = 4
            private const val SEND_CONTENT_AVAILABLE = 999
            const val CHECK_IF_COMPANION_DEVICE_PRESENTED = Integer.MAX_VALUE
        }
    }

    /**
     * Header strings of the pipe protocol. parseCommand converts only HELLO, PUSH, PULL,
     * REMOTE_KEY, DISCOVER and BYE; any other header, including STOP_CMD and ACK_MSG, yields an
     * empty JSON object.
     */
    private enum class MseHeader constructor(val msg: String) {
        HELLO_CMD("MSE_cmd_Hello"),
        DISCOVER_CMD("MSE_cmd_Discover"),
        PUSH_CMD("MSE_cmd_PushContent"),
        PULL_CMD("MSE_cmd_PullContent"),
        STOP_CMD("MSE_cmd_StopPlayback"),
        ACK_MSG("MSE_cmd_Notification"),
        BYE_MSG("MSE_cmd_ByeBye"),
        UNKNOWN_MSG(""),
        REMOTE_KEY_CMD("MSE_cmd_RemoteKey"), ;
    }

    /**
     * "Command" and "CustomerID" are required, and the command is upper-cased before the enum
     * lookup, so "PushContent" gives PUSHCONTENT while an unknown name throws JSONException. Other
     * fields are optional and default to empty strings, 0, a command id of -1 and
     * PlayStatus.parse(-1). protocol is set to JSON2 for every message, including ones converted
     * from pipe text.
     */
    internal class MseMessage @Throws(JSONException::class) constructor(`object`: JSONObject) {
        val command: Command
        val customerId: String
        val type: String
        val deviceId: String
        val deviceName: String
        val uri: String
        val contentSource: String
        val position: Int
        val keyCode: Int
        val commandId: Int
        val status: PlayStatus
        val protocol: Protocol
        val playbackUrl: String
        var extraCapability: Array<Capability> = arrayOf()

        init {
            var tmp: Command
            try {
                val command = `object`.getString("Command")
                tmp = Command.valueOf(command.uppercase())
            } catch (e: Exception) {
                throw JSONException("Command cannot be parsed to enum")
            }

            this.command = tmp
            customerId = `object`.getString("CustomerID")
            type = `object`.optString("Type")
            deviceId = `object`.optString("DeviceID")
            deviceName = `object`.optString("DeviceName")
            uri = `object`.optString("URI")
            contentSource = `object`.optString("ContentType")
            position = `object`.optInt("Position")
            keyCode = `object`.optInt("KeyCode")
            commandId = `object`.optInt("RandomNum", -1)
            status = PlayStatus.parse(`object`.optInt("PlayStatus", -1))
            protocol = MseMessage.Protocol.JSON2
            playbackUrl = `object`.optString("Playback")
            if (`object`.has("DeviceCapabilities")) {
                ItvLog.v(TAG, "device $deviceName has extra capabilities")
                val capabilities = `object`.optJSONArray("DeviceCapabilities")
                if (capabilities != null) {
                    val length = capabilities.length()
                    ItvLog.v(TAG, "device $deviceName has $length extra capabilities")

                    val extraCapabilityList = ArrayList<Capability>()

                    // Each capability entry must be a JSON object, or getJSONObject throws and the
                    // whole message fails. Names the factory rejects with IllegalArgumentException
                    // are skipped and the rest are kept.
                    for (i in 0 until length) {
                        val capability = capabilities.getJSONObject(i)

                        val rawCapabilityName = capability.optString("CapabilityName")
                        val capabilityName = rawCapabilityName.uppercase(Locale.getDefault())
                        val capabilityFeatures = capability.optJSONObject("CapabilityFeatures")
                        ItvLog.v(TAG, "device $deviceName has declared capability $capabilityName")
                        try {
                            val parsedExtraCapability = CapabilityFactory.newCapability(capabilityName, capabilityFeatures)!!
                            extraCapabilityList.add(parsedExtraCapability)
                            ItvLog.v(TAG, "device $deviceName added capability $capabilityName")
                        } catch (e: IllegalArgumentException) {
                        }

                    }

                    extraCapability = extraCapabilityList.toTypedArray()
                    ItvLog.v(TAG, "device $deviceName has " + extraCapability.size + " capabilities")
                }
            }
        }

        /**
         * Constant names are the upper-cased values of the JSON "Command" field.
         */
        internal enum class Command {
            HELLO, DISCOVER, PUSHCONTENT, PULLCONTENT, REMOTEKEY, BYEBYE, NOTIFICATION, CONTENTAVAILABLE
        }

        internal enum class Protocol {
            PIPE, JSON2
        }
    }

    /**
     * Extends Throwable directly, so catch (e: Exception) blocks do not catch it; callers of
     * parseCommand must catch it by name or as Throwable.
     */
    internal class PipeParseException(message: String) : Throwable(message) {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    /**
     * type is lateinit and set only by create(), so an instance built without it throws when type
     * is read, including in toString. The payload defaults to a shared empty JSON object.
     */
    class ResyncCommand private constructor(@JvmField val payLoad: JSONObject = emptyPayload) {
        @Transient
        lateinit var type: Type
            private set
        private var resyncType: Int = 0

        val resyncData: JSONObject?
            get() = payLoad.optJSONObject("resyncData")

        /**
         * Reads payLoad.resyncData.mutation.content: {"resyncData":{"mutation":{"content":"abc"}}}
         * gives "abc". A missing resyncData or mutation object gives null, and a missing content
         * key gives an empty string.
         */
        val changedContentId: String?
            get() {
                val resyncData = resyncData ?: return null

                val mutation = resyncData.optJSONObject("mutation") ?: return null

                return mutation.optString("content")
            }

        /**
         * Wire codes for the resync types; lookup goes by the number, not by the name.
         */
        enum class Type constructor(val resyncType: Int) {
            GENERAL(0), DEVICE(4), ACCOUNT(5), BOOKMARKS(7), CHANNELS(9), PPV(12), CUSTOMER_MIGRATED_M11(13), RECORDING_SCHEDULES(14), RECORDINGS(15), VOD_FAVORITES(
                901
            );

            companion object {
                /**
                 * Operator form lets callers write Type[7] to get BOOKMARKS; a code with no
                 * constant, such as 3, returns null.
                 */
                operator fun get(type: Int): Type? {
                    for (item in Type.values()) {
                        if (item.resyncType == type) {
                            return item
                        }
                    }
                    return null
                }
            }
        }

        override fun toString(): String {
            return "[ResyncCommand] type: $type"
        }

        companion object {
            private val emptyPayload = JSONObject()

            /**
             * BOOKMARKS gives { "resyncType": 7 }.
             */
            fun createResyncCommandJsonString(type: Type): String {
                return String.format(Locale.ROOT, "{ \"resyncType\": %d }", type.resyncType)
            }

            /**
             * Goes through JSON text, so locally made commands take the same parse path as
             * received ones and carry the same payload shape.
             */
            @JvmStatic
            fun createResyncCommand(type: Type): ResyncCommand? {
                return ResyncCommand.create(createResyncCommandJsonString(type))
            }

            /**
             * Null or empty text returns null. A missing resyncType or an unknown code such as
             * {"resyncType":3} leads to a JSONException, which is logged, and null is returned.
             */
            fun create(json: String?): ResyncCommand? {
                try {
                    if (!json.isNullOrEmpty()) {
                        val payLoad = JSONObject(json)
                        val resyncCommand = ResyncCommand(payLoad)

                        val parsedType = Type[payLoad.getInt("resyncType")]

                        if (parsedType != null) {
                            resyncCommand.type = parsedType
                            return resyncCommand
                        } else {
                            throw JSONException("Unable parse resync type: '" + payLoad.getInt("resyncType") + "'")
                        }
                    }
                } catch (e: JSONException) {
                    ItvLog.e(TAG, "Unable to parse ResyncCommand", e)
                }

                return null
            }
        }
    }

    /**
     * Voice request with an action, a query text, an autoplay flag and an optional search type;
     * instances come only from create().
     */
    class VoiceCommand private constructor() {
        var action: VoiceAction? = null
            private set

        var query: String? = null
            private set

        val isAutoplay: Boolean
            get() {
                return autoplay
            }

        var searchType: SearchType? = null
            private set

        private var autoplay: Boolean = false

        override fun toString(): String {
            return super.toString()
        }

        enum class VoiceAction {
            SEARCH, TUNE
        }

        /**
         * Each utterance is compiled as a case-insensitive regex and matched against the whole
         * input, so "Live TV" gives LIVE while "live channel" matches nothing and falls back to
         * GENERIC. Constants are tried in declaration order and the first match wins.
         */
        enum class SearchType constructor(val objectType: ItvObjectType, vararg utterances: String) {
            LIVE(ItvObjectType.LIVE_TV, "live", "live tv"),
            VOD(ItvObjectType.VOD, "vod", "on demand"),
            RECORDINGS(ItvObjectType.DVR, "recordings"),
            CHANNEL(ItvObjectType.LIVE_CHANNEL, "channels", "epg"),
            GENERIC(ItvObjectType.GENERIC, "everywhere");

            private val patterns: List<Pattern>

            init {
                val patternList = ArrayList<Pattern>()
                for (utterance in utterances) {
                    val pattern = Pattern.compile(utterance, Pattern.CASE_INSENSITIVE)
                    patternList.add(pattern)
                }
                patterns = Collections.unmodifiableList(patternList)
            }

            companion object {
                fun find(utterance: String?): SearchType? {
                    // Null or empty input gives null rather than GENERIC, so a missing type field
                    // leaves searchType null.
                    if (utterance == null || utterance.isEmpty()) {
                        return null
                    }

                    for (st in values()) {
                        for (pattern in st.patterns) {
                            if (pattern.matcher(utterance).matches()) {
                                return st
                            }
                        }
                    }

                    return GENERIC
                }
            }
        }

        companion object {
            /**
             * Empty text returns null. A malformed payload or an action that is not a VoiceAction
             * name is logged and also returns null.
             */
            fun create(jsonStr: String): VoiceCommand? {
                try {
                    if (!TextUtils.isEmpty(jsonStr)) {
                        return parse(jsonStr)
                    }
                } catch (e: JSONException) {
                    ItvLog.e(TAG, "Unable to parse VoiceCommand", e)
                } catch (e: IllegalArgumentException) {
                    ItvLog.e(TAG, "Unable to parse VoiceCommand", e)
                }

                return null
            }

            /**
             * action is upper-cased with the root locale, so "tune" gives TUNE. parameters.query
             * is required, autoplay defaults to false, and a missing type becomes an empty string,
             * so searchType ends up null.
             */
            @Throws(JSONException::class)
            private fun parse(jsonStr: String): VoiceCommand {
                val instance = VoiceCommand()

                val jsonObject = JSONObject(jsonStr)

                val actionStr = jsonObject.getString("action").uppercase(Locale.ROOT)
                instance.action = VoiceAction.valueOf(actionStr)

                val parameters = jsonObject.getJSONObject("parameters")
                instance.query = parameters.getString("query")
                instance.autoplay = parameters.optBoolean("autoplay")
                instance.searchType = SearchType.find(parameters.optString("type"))

                return instance
            }
        }
    }

    /**
     * Queued body with its recipient. Equality and hash use only the id, so every key command,
     * whose id is null, equals every other one and hashes to 0.
     */
    private inner class Command constructor(val recipient: ItvScreenDevice, val id: String?, val body: String?) {

        /**
         * Two commands with the same id are equal even when their recipients or bodies differ.
         */
        override fun equals(other: Any?): Boolean {
            return other is Command && id == other.id
        }

        override fun hashCode(): Int {
            return id?.hashCode() ?: 0
        }
    }

    /**
     * Extends Throwable directly, so callers of the send methods must catch it by name; catch (e:
     * Exception) does not catch it.
     */
    class DeviceNotFoundException constructor(val device: ItvScreenDevice) : Throwable() {

        companion object {
            private const val serialVersionUID = 1L
        }
    }

    companion object {

        internal const val TAG = "StbManager"

        /**
         * 60000 ms between hellos.
         */
        @JvmField internal val SEND_HELLO_INTERVAL = TimeUnit.MINUTES.toMillis(1)
        /**
         * 3 × 60000 + 500 = 180500 ms before a local device with no new add is removed.
         */
        private val DEVICE_TIMEOUT_INTERVAL = SEND_HELLO_INTERVAL * 3 + 500
        private const val MAX_TIME_RANDOMIZER = 500

        /**
         * These are built by initialize(); reading one earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var jSONDiscoveryCommand: String
        internal lateinit var jSONHelloCommand: String
        private lateinit var jSONByeMessage: String
        /**
         * Pipe headers used by the string builders; their values equal the matching MseHeader
         * constants.
         */
        private const val DISCOVER_CMD = "MSE_cmd_Discover"
        private const val HELLO_CMD = "MSE_cmd_Hello"
        private const val BYE_MSG = "MSE_cmd_ByeBye"
        private const val ACK_MSG = "MSE_cmd_Notification"
        /**
         * Placeholder device whose identifier is the subnet broadcast address; null when no
         * broadcast address was found.
         */
        private var dummyBroadcast: ItvDummyDevice? = null
        /**
         * Set only by getIpAddress, and only while still null, so once found the address is never
         * recomputed for the rest of the process.
         */
        internal var deviceAddress: InetAddress? = null
            private set
        @JvmField var deviceType: ItvScreenType? = null
        @JvmField var deviceName: String? = null
        @JvmField var customerId: String? = null
        /**
         * True whenever the WifiManager service exists, which is not the same as wifi being
         * switched on or connected.
         */
        private var wifiEnabled = false

        /**
         * Looks up the registered singleton through ItvFusionApp by this class.
         */
        @JvmStatic
        val instance: StbManager
            @Throws(InstantiationException::class)
            get() = ItvFusionApp.getInstance(StbManager::class.java) as StbManager

        @JvmStatic
        val isInstantiated: Boolean
            get() = ItvFusionApp.isInstantiated(StbManager::class.java)

        /**
         * Creates the manager and registers it as the singleton; start() is a separate call.
         */
        @JvmStatic
        fun instantiate(sessionDataManager: SessionDataManager, edgeManager: ItvEdgeManager) {
            ItvFusionApp.onSingletonInstantiated(StbManager(sessionDataManager, edgeManager))
        }

        /**
         * Resolves the device address once, records whether a WifiManager exists, then stores the
         * identity fields and builds the JSON messages. The address has to come first because the
         * private initialize passes it to the local communicator.
         */
        @JvmStatic
        fun initialize(contextArg: Context, session: SessionDataManager, type: ItvScreenType, name: String) {
            val context = contextArg.applicationContext ?: contextArg
            if (null == deviceAddress) {
                getIpAddress(context)
            }
            val wifi = context.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            wifiEnabled = null != wifi

            initialize(wifi, session, type, name)
        }

        @JvmStatic
        fun getIpAddress(context: Context): String {
            if (null == deviceAddress) {
                try {
                    val wifiService = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    if (!setDeviceAddressAsDhcpIp(wifiService)) {
                        val interfaces = NetworkInterface.getNetworkInterfaces()
                        while (interfaces.hasMoreElements()) {

                            val interf = interfaces.nextElement()
                            val addresses = interf.inetAddresses
                            while (addresses.hasMoreElements()) {
                                val address = addresses.nextElement()
                                if (!address.isLoopbackAddress && address.isSiteLocalAddress) {
                                    deviceAddress = address

                                    ItvLog.d(TAG, address.hostAddress)
                                    // This break leaves only the address loop; the null check
                                    // below then ends the interface loop.
                                    break
                                }
                            }
                            if (null != deviceAddress) {
                                break
                            }
                        }
                    }
                } catch (x: SocketException) {
                    ItvLog.e(TAG, x.toString())
                }

            }
            return deviceAddress?.hostAddress ?: "0.0.0.0"
        }

        /**
         * Passes the request to MscsHttpCommunicator.
         */
        @JvmStatic
        fun resync() {
            MscsHttpCommunicator.resync()
        }

        /**
         * An ipAddress of 0 means there is no DHCP address and returns false, so the caller falls
         * back to scanning the interfaces.
         */
        private fun setDeviceAddressAsDhcpIp(wifi: WifiManager?): Boolean {
            if (wifi != null) {
                val dhcp: DhcpInfo = wifi.getDhcpInfo() ?: return false
                if (dhcp.ipAddress != 0) {
                    val byteAddress = ByteBuffer.allocate(4).putInt(dhcp.ipAddress).array()

                    // DhcpInfo holds the address in reverse byte order
                    val flippedAddress = ByteArray(4)

                    for (byteIndex in 0..3) {
                        flippedAddress[byteIndex] = byteAddress[3 - byteIndex]
                    }

                    try {
                        deviceAddress = InetAddress.getByAddress(flippedAddress)
                        return true
                    } catch (e: UnknownHostException) {
                        return false
                    }

                }
            }

            return false
        }

        /**
         * Messages carry protocol version 2.0 and the session device id. A null customerId leaves
         * the CustomerID key out, because JSONObject.put with a null value removes the mapping.
         */
        private fun initialize(wifi: WifiManager?, session: SessionDataManager, type: ItvScreenType, name: String) {
            customerId = session.getCustomerId()
            deviceType = type
            deviceName = name

            // The communicator gets the address before any message is built or sent; the address
            // may still be null here.
            LocalMseCommunicator.setLocalAddress(deviceAddress, wifi)

            val helloCommand = JSONObject()
            val discoveryCommand = JSONObject()
            val byeMessage = JSONObject()

            try {
                discoveryCommand.put("Command", "Discover")
                discoveryCommand.put("CustomerID", customerId)
                discoveryCommand.put("DeviceID", session.deviceId)
                discoveryCommand.put("ProtocolVersion", "2.0")

                helloCommand.put("Command", "Hello")
                helloCommand.put("CustomerID", customerId)
                helloCommand.put("DeviceID", session.deviceId)
                helloCommand.put("Type", type.getTypeString())
                helloCommand.put("DeviceName", name)
                helloCommand.put("ProtocolVersion", "2.0")

                byeMessage.put("Command", "ByeBye")
                byeMessage.put("CustomerID", customerId)
                byeMessage.put("DeviceID", session.deviceId)
                byeMessage.put("ProtocolVersion", "2.0")
            } catch (ignored: JSONException) {
            }

            // Stored as strings once, so each hello tick, discovery and bye reuses them without
            // rebuilding.
            jSONDiscoveryCommand = discoveryCommand.toString()
            jSONHelloCommand = helloCommand.toString()
            jSONByeMessage = byeMessage.toString()
        }

        /**
         * Removes the singleton registration; unlike cleanup(), nothing here sends bye or releases
         * the communicators.
         */
        @JvmStatic
        fun release() {
            ItvLog.d(TAG, "release()")
            ItvFusionApp.release(StbManager::class.java)
        }
    }

}
