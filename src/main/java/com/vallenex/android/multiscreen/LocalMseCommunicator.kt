/*
 * Runs a UDP listener on a fixed port in a background coroutine started at construction, passes
 * each text datagram from another host to the registered listener, and sends any non-null reply
 * back to the sender's address and port. Outgoing commands use a new socket per call and go to the
 * recipient's address on the same port, optionally after a delay. The companion object holds the
 * single instance, plus the local address and WifiManager that the listener loop reads on every
 * iteration. While no local address is set, every received packet is ignored.
 */
package com.vallenex.android.multiscreen

import android.net.wifi.WifiManager
import com.vallenex.android.utils.ItvLog
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.SocketException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * An implementation of MseCommunicator class for discovering local devices as well as sending commands to them.
 * This class is used for socket based operations for discovering ITV Screen application
 * running on the local network.
 */
class LocalMseCommunicator : AbsMseCommunicator() {

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var listenerSocket: DatagramSocket? = null
    /**
     * Only closeSockets sets this to false. The loop checks it once per iteration, so the loop
     * ends after the blocked receive returns or fails.
     */
    private var continueRun = true

    init {
        scope.launch {
            withContext(Dispatchers.IO) {
                try {
                    listenerSocket = MulticastSocket(LISTENER_PORT)
                    listenerSocket!!.broadcast = true
                    // A timeout of 0 makes receive block with no limit. The loop wakes only when a
                    // packet arrives or the socket is closed.
                    listenerSocket!!.soTimeout = 0
                } catch (e: IOException) {
                    ItvLog.e(TAG, e.toString())
                    listenerSocket?.close()
                    return@withContext
                }

                // This buffer is reused for every packet. A datagram longer than 1000 bytes is cut
                // off at 1000 bytes.
                val buffer = ByteArray(1000)
                while (continueRun) {
                    var multicastLock: WifiManager.MulticastLock? = null
                    try {
                        // A lock is acquired on every iteration. If no WifiManager has been set,
                        // it stays null and receive runs without a lock.
                        multicastLock = wifiManager?.createMulticastLock("ITV_SCREEN_LISTENER_PORT")?.apply { acquire() }
                        val packet = DatagramPacket(buffer, buffer.size)
                        listenerSocket!!.receive(packet)

                        // Packets sent from this device itself are ignored
                        if (localAddress != null && packet.address != localAddress) {
                            // Only the received length is decoded, with the platform default
                            // charset. For example, a 5-byte packet reading "hello" gives "hello",
                            // not 1000 characters.
                            val callbackResponse = String(packet.data, packet.offset, packet.length)

                            ItvLog.v(TAG, "received $callbackResponse")
                            mListenerRef?.get()?.let { listener ->
                                val response = listener.onCommandReceived(packet.address, callbackResponse, LocalMseCommunicator::class.java)

                                // Send response if not null
                                if (response != null) {
                                    // The reply goes out through the listener socket, so it leaves
                                    // from LISTENER_PORT.
                                    val sendPacket = DatagramPacket(response.toByteArray(), response.toByteArray().size)
                                    sendPacket.address = packet.address
                                    sendPacket.port = packet.port
                                    listenerSocket!!.send(sendPacket)
                                }
                            }
                        }
                    } catch (e: IOException) {
                        ItvLog.e(TAG, e.toString())
                    } finally {
                        // The lock is released when the iteration ends, whether it completes or a
                        // receive or send fails.
                        multicastLock?.release()
                    }
                }
                ItvLog.d(TAG, "LISTENER HAS STOPPED")
            }
        }
        ItvLog.i(TAG, "Listener started")
        // Every construction overwrites the singleton, including when the constructor is called
        // directly rather than through instantiate.
        mInstance = this
    }

    /**
     * The lock covers only socket setup and the launch. The delay and the send run later in the
     * coroutine, so calls made in order may still be sent out of order if their delays differ.
     */
    @Synchronized
    public override fun sendCommandDelayed(recipient: ItvScreenDevice, command: String, waitForResponse: Boolean, delayInMillis: Int) {
        val address = recipient.address
        var sendSocket: DatagramSocket? = null

        try {
            sendSocket = DatagramSocket()
            sendSocket!!.soTimeout = SOCKET_TIMEOUT
            sendSocket!!.broadcast = true
        } catch (e: SocketException) {
            sendSocket?.let {
                ItvLog.d(TAG, "Socket init failed, closing: $it")
                it.close()
            }
            ItvLog.e(TAG, e.toString())
            return
        }

        // If the launched coroutine throws, for example when the send fails, this logs the error
        // and closes the per-call socket.
        val handler = CoroutineExceptionHandler { _, graceful ->
            ItvLog.e(TAG, graceful.toString())
            sendSocket!!.close()
        }

        scope.launch(handler) {

            if (delayInMillis > 0) {
                delay(delayInMillis.toLong())
            }

            address?.let {
                withContext(Dispatchers.IO) {
                    try {
                        sendSocket!!.send(DatagramPacket(command.toByteArray(), 0, command.toByteArray().size,
                                it, LISTENER_PORT))
                        ItvLog.d(TAG, "$command sent to ${it.hostAddress}")
                    } finally {
                        sendSocket!!.close()
                    }
                }
            }
        }
    }

    /**
     * The flag is cleared before the socket is closed. Closing makes the blocked receive throw,
     * and the loop then sees the flag and exits. Cancelling the children also stops any pending
     * delayed sends, but the scope itself is not cancelled.
     */
    private fun closeSockets() {
        continueRun = false
        listenerSocket?.close()
        scope.coroutineContext.cancelChildren()
    }

    override fun cleanup() {
    }

    companion object {

        const val TAG = "LocalMseCommunicator"
        private const val LISTENER_PORT = 7878
        /**
         * The value is in milliseconds and applies to the per-call send socket.
         */
        private const val SOCKET_TIMEOUT = 1000

        /**
         * Local address of this device; packets received from it are ignored.
         */
        private var localAddress: InetAddress? = null
        private var wifiManager: WifiManager? = null

        private var mInstance: LocalMseCommunicator? = null

        /**
         * This does not create an instance. Call instantiate first, or this throws
         * InstantiationException.
         */
        @JvmStatic
        @Throws(InstantiationException::class)
        fun getInstance(): LocalMseCommunicator {
            if (mInstance != null) {
                return mInstance!!
            } else {
                throw InstantiationException("LocalMseCommunicator not instantiated")
            }
        }

        /**
         * Manually set the local address of the device and the WifiManager used for multicast locks.
         * @param address the IP address of the device running this application
         */
        fun setLocalAddress(address: InetAddress?, wifiManager: WifiManager?) {
            localAddress = address
            this.wifiManager = wifiManager
        }

        /**
         * Creates the singleton instance
         */
        fun instantiate() {
            mInstance = LocalMseCommunicator()
        }

        /**
         * This stops the listener and pending sends through closeSockets, then clears the
         * singleton so that isInstantiated returns false.
         */
        fun release() {
            ItvLog.d(TAG, "release()")
            mInstance?.closeSockets()
            mInstance = null
        }

        fun isInstantiated(): Boolean {
            return mInstance != null
        }
    }
}
