// Stand-in for the player SDK: UDP worker of multi-device synchronous playback; reads datagrams until closed.
package com.telvinex.OSMPPlayerImpl.OSMPSync;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public abstract class UDPHandler implements Runnable {
    protected final DatagramSocket mSocket;

    protected UDPHandler(int port) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket(port);
        } catch (SocketException e) {
            // no socket, no synchronisation
        }
        mSocket = socket;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[64];
        while (mSocket != null && !mSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                mSocket.receive(packet);
                onPacket(packet, new String(packet.getData(), 0, packet.getLength(), "US-ASCII"));
            } catch (java.io.IOException e) {
                return;
            }
        }
    }

    /** Sends the first request, if the role makes one. */
    public void initRequest() { }

    protected abstract void onPacket(DatagramPacket packet, String text) throws java.io.IOException;

    public void close() {
        if (mSocket != null) {
            mSocket.close();
        }
    }
}
