/*
 * Routes incoming multiscreen messages from a communicator to the StbManager that holds device
 * state. onCommandReceived parses the raw string into an MseMessage and drops messages from the
 * manager's own address or with another customerId. It then resolves the sender by device id, then
 * by address, else a fresh ItvDummyDevice, and dispatches on the command; only HELLO falls through
 * to build and register a screen of the reported type. Resync commands are dispatched straight to
 * the manager, while EAS and voice commands are posted to mseHandler as messages 3 and 4, and only
 * when the matching listener is set.
 */
package com.vallenex.android.multiscreen

import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.constants.ItvScreenRemoteKey
import com.vallenex.android.constants.ItvScreenType
import com.vallenex.android.constants.PlayStatus
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.OnCommandReceivedListener
import com.vallenex.android.multiscreen.StbManager.Companion.TAG
import com.vallenex.android.multiscreen.StbManager.Companion.deviceAddress
import com.vallenex.android.multiscreen.StbManager.EASCommand
import com.vallenex.android.multiscreen.StbManager.MseMessage
import com.vallenex.android.multiscreen.StbManager.ResyncCommand
import com.vallenex.android.multiscreen.StbManager.VoiceCommand
import com.vallenex.android.throwables.UnknownScreenTypeException
import com.vallenex.android.utils.ItvLog

import java.net.InetAddress
import java.net.MalformedURLException

import org.json.JSONException

internal class StbManagerDefaultCommandListener(private val stbManager: StbManager) : OnCommandReceivedListener {

    /**
     * Returns an acknowledgement from getAckMessage for PUSHCONTENT, CONTENTAVAILABLE and
     * PULLCONTENT from a registered device; every other path, including JSON and pipe parse
     * failures, returns null.
     */
    override fun onCommandReceived(address: InetAddress?, command: String?, communicator: Class<out AbsMseCommunicator>): String? {
        var identifier: Any? = null
        val message: MseMessage
        try {
            // A null command clears every device tracked for this communicator and produces no
            // reply.
            if (command == null) {
                stbManager.clearAllDevices(communicator)
                return null
            }

            val jsonObject = stbManager.parseCommand(command)

            message = MseMessage(jsonObject)

            // && binds tighter than ||, so a message is ignored when it comes from deviceAddress
            // (both non-null) or, whatever its address, when its customerId differs from the
            // manager's.
            if (address != null && deviceAddress != null && address == deviceAddress || message.customerId != StbManager.customerId) {
                return null
            }

            var dummy = stbManager.getDeviceWithId(message.deviceId)

            if (dummy == null && address != null) {
                dummy = stbManager.getDeviceWithAddress(address)
            }

            if (dummy == null) {
                dummy = ItvDummyDevice()
                if (address != null)
                    dummy.setIdentifier(address)
            }

            val compoundIdentifier = message.deviceId
            identifier = if (compoundIdentifier.length == 0) address else compoundIdentifier

            ItvLog.d(TAG, "Received " + message.command + " from identifier")

            when (message.command) {
                MseMessage.Command.PUSHCONTENT -> {
                    // findItvScreenWithHash returns -1 for no match, and a null identifier is
                    // looked up as hash 0, so content is pushed only to a screen already in
                    // itvScreenList.
                    if (stbManager.playerCommunicator != null && stbManager.findItvScreenWithHash(identifier?.hashCode() ?: 0) != -1) {
                        val screenToSync = if (stbManager.findItvScreenWithHash(identifier?.hashCode() ?: 0) != -1) stbManager.itvScreenList[stbManager.findItvScreenWithHash(identifier?.hashCode() ?: 0)] else null
                        ItvLog.d(TAG, "" + stbManager.playerCommunicator)
                        ItvLog.d(TAG, "" + screenToSync)
                        ItvLog.d(TAG, "" + message.uri)
                        ItvLog.d(TAG, "" + message.position)

                        stbManager.playerCommunicator!!.pushContent(screenToSync, message.commandId, message.uri, message.position, message.contentSource)
                    } else {
                        ItvLog.w(TAG, "PlayerCommunicator not set")
                    }
                    // The positive acknowledgement is returned even when nothing was pushed.
                    return stbManager.getAckMessage(message.commandId, true)
                }
                MseMessage.Command.PULLCONTENT -> {
                    // A sender still resolved to a placeholder gets no reply; a registered one
                    // gets the current playable pushed back, nothing for a trailer, or a
                    // NO_CONTENT status when the player has nothing.
                    if (dummy!!.type != ItvScreenType.DUMMY) {
                        ItvLog.d(TAG, "PullContent received from $dummy")

                        if (stbManager.playerCommunicator != null) {
                            val playable = stbManager.playerCommunicator!!.pullContent()

                            if (playable != null) {
                                if (playable.type != ItvObjectType.TRAILER) {
                                    try {
                                        stbManager.sendPushCommand(dummy, playable as CommonInfo, playable.position, message.commandId)
                                    } catch (e: StbManager.DeviceNotFoundException) {
                                        ItvLog.w(TAG, e.toString())
                                    }

                                }
                            } else {
                                try {
                                    stbManager.sendStatusUpdate(dummy, PlayStatus.NO_CONTENT.value, message.commandId)
                                } catch (e: StbManager.DeviceNotFoundException) {
                                    ItvLog.w(TAG, e.toString())
                                }

                            }
                        }

                        return stbManager.getAckMessage(message.commandId, true)
                    }
                    return null
                }
                MseMessage.Command.BYEBYE -> {
                    // Pending handler messages keyed by the same hash are removed before the
                    // device itself; in Kotlin a null identifier's hashCode() is 0.
                    stbManager.mseHandler.removeMessages(identifier.hashCode())
                    stbManager.removeDeviceWithHash(identifier.hashCode())
                    return null
                }
                MseMessage.Command.REMOTEKEY -> {
                    // remoteEmulator and the object from its get() are both checked for null
                    // before the key is emulated.
                    if (stbManager.remoteEmulator != null && stbManager.remoteEmulator!!.get() != null) {
                        stbManager.remoteEmulator!!.get()!!.emulateKey(ItvScreenRemoteKey.getByKeyCode(message.keyCode))
                    }
                    return null
                }
                MseMessage.Command.NOTIFICATION -> {
                    if (stbManager.playerCommunicator != null) {
                        // The resolved device, possibly a placeholder, is passed to the player
                        // with the command's status.
                        stbManager.playerCommunicator!!.onNotificationReceived(dummy, message.commandId, message.status)
                    }
                    return null
                }
                MseMessage.Command.CONTENTAVAILABLE -> {
                    ItvLog.d(TAG, "ContentAvailable received from $dummy")
                    if (stbManager.playerCommunicator != null && stbManager.findItvScreenWithHash(identifier?.hashCode() ?: 0) != -1) {
                        val screenToSync = if (stbManager.findItvScreenWithHash(identifier?.hashCode() ?: 0) != -1) stbManager.itvScreenList[stbManager.findItvScreenWithHash(identifier?.hashCode() ?: 0)] else null
                        ItvLog.d(TAG, "" + stbManager.playerCommunicator)
                        ItvLog.d(TAG, "" + screenToSync)
                        ItvLog.d(TAG, "" + message.uri)
                        ItvLog.d(TAG, "" + message.position)
                        try {
                            // TranscodedContent reads the same parsed JSON object; a
                            // MalformedURLException from it is logged and the acknowledgement is
                            // still returned.
                            var content = TranscodedContent(jsonObject)
                            stbManager.playerCommunicator!!.availableContent(screenToSync, message.commandId, content.uri, content.playbackUrl)
                        } catch (e: MalformedURLException) {
                            ItvLog.w(TAG, e.toString())
                        }

                    } else {
                        ItvLog.w(TAG, "PlayerCommunicator not set")
                    }
                    return stbManager.getAckMessage(message.commandId, true)
                }
                // HELLO is the only branch that leaves the when, so execution continues to the
                // registration code below.
                MseMessage.Command.HELLO -> {
                    // the sending device is registered below
                }
                MseMessage.Command.DISCOVER -> {
                    try {
                        when (message.protocol) {
                            // DISCOVER is answered with a hello in the sender's protocol; other
                            // protocols get no reply, and an InstantiationException from
                            // LocalMseCommunicator is ignored.
                            MseMessage.Protocol.JSON2 -> LocalMseCommunicator.getInstance().sendCommand(dummy, StbManager.jSONHelloCommand, false)
                            MseMessage.Protocol.PIPE -> LocalMseCommunicator.getInstance().sendCommand(dummy, stbManager.pipeHelloCommand, false)
                            else -> {
                            }
                        }
                    } catch (e: InstantiationException) {
                    }

                    return null
                }
                else -> return null
            }

            // With neither a deviceId nor an address there is no key to register a screen under.
            if (identifier == null) {
                return null
            }

            try {
                // findByType throws UnknownScreenTypeException for an unrecognised type, in which
                // case no screen is added and the exception is only logged.
                val screenToAdd = ItvScreenType.findByType(message.type).instantiate(identifier, message.deviceName, communicator)
                screenToAdd.setAddress(address)

                // Extra capabilities from the message are added before the screen is handed to the
                // manager.
                for (capability in message.extraCapability) {
                    screenToAdd.addCapability(capability)
                }

                stbManager.add(screenToAdd)
            } catch (e: UnknownScreenTypeException) {
                ItvLog.w(TAG, e.toString())
            }

        } catch (e: IndexOutOfBoundsException) {
        } catch (e: StbManager.PipeParseException) {
            ItvLog.w(TAG, e.toString())
        } catch (e: JSONException) {
            ItvLog.w(TAG, e.toString())
        }

        return null
    }

    override fun onResyncCommandReceived(command: String) {
        // ResyncCommand.create returns null when the text cannot be deserialised; that case is
        // only logged.
        val resyncCommand = ResyncCommand.create(command)
        if (resyncCommand != null) {
            ItvLog.d(TAG, "Resync command received: $resyncCommand")
            stbManager.dispatchResyncCommand(resyncCommand)

        } else {
            ItvLog.d(TAG, "Resync command received, but couldn't be deserialized: $command")
        }

    }

    override suspend fun onEASCommandReceived(command: String?) {
        // The EAS command is built with the manager's edgeManager and is passed to mseHandler as
        // the message object instead of being handled here; with no easCommandReceivedListener it
        // is dropped.
        val easCommand = EASCommand.create(command, stbManager.edgeManager)
        if (easCommand != null) {
            ItvLog.d(TAG, "EAS command received: $easCommand")

            if (stbManager.easCommandReceivedListener != null) {
                // handler message 3: EAS command received
                stbManager.mseHandler.sendMessage(stbManager.mseHandler.obtainMessage(3, easCommand))
            }
        } else {
            ItvLog.d(TAG, "EAS command received, but couldn't be deserialized: $command")
        }
    }

    override fun onVoiceCommandReceived(command: String) {
        // As with EAS, a parsed voice command goes to mseHandler only when
        // voiceCommandReceivedListener is set.
        val voiceCommand = VoiceCommand.create(command)
        if (voiceCommand != null) {
            ItvLog.d(TAG, "Voice command received: $voiceCommand")
            if (stbManager.voiceCommandReceivedListener != null) {
                // handler message 4: voice command received
                stbManager.mseHandler.sendMessage(stbManager.mseHandler.obtainMessage(4, voiceCommand))
            }
        } else {
            ItvLog.d(TAG, "EAS command received, but couldn't be deserialized: $command")
        }
    }
}
