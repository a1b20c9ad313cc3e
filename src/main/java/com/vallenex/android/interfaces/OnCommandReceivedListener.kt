/*
 * Callback contract for incoming commands; only the general command handler returns a String, and
 * the EAS handler suspends.
 */
package com.vallenex.android.interfaces

import com.vallenex.android.multiscreen.AbsMseCommunicator
import java.net.InetAddress

interface OnCommandReceivedListener {
    fun onCommandReceived(address: InetAddress?, command: String?, communicator: Class<out AbsMseCommunicator>):
            String?
    suspend fun onEASCommandReceived(command: String?)
    fun onVoiceCommandReceived(command: String)
    fun onResyncCommandReceived(command: String)
}
