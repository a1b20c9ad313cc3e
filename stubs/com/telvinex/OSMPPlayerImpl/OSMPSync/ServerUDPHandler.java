// Stand-in for the player SDK: the synchronous-playback server: answers each request with its player's position.
package com.telvinex.OSMPPlayerImpl.OSMPSync;

import android.net.ConnectivityManager;

import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;

import java.net.DatagramPacket;

public class ServerUDPHandler extends UDPHandler {
    private final VOCommonPlayerImpl mPlayer;

    public ServerUDPHandler(int port, VOCommonPlayerImpl player, ConnectivityManager connectivity) {
        super(port);
        mPlayer = player;
    }

    @Override
    protected void onPacket(DatagramPacket packet, String text) throws java.io.IOException {
        byte[] reply = Long.toString(mPlayer.getPosition()).getBytes("US-ASCII");
        mSocket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
    }
}
