// Stand-in for the player SDK: the synchronous-playback client: asks the server for its position and seeks its player there.
package com.telvinex.OSMPPlayerImpl.OSMPSync;

import android.net.ConnectivityManager;

import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;

import java.net.DatagramPacket;
import java.net.InetAddress;

public class ClientUDPHandler extends UDPHandler {
    private final String mServerIP;
    private final int mServerPort;
    private final VOCommonPlayerImpl mPlayer;

    public ClientUDPHandler(int port, String serverIP, int serverPort, VOCommonPlayerImpl player, ConnectivityManager connectivity) {
        super(port);
        mServerIP = serverIP;
        mServerPort = serverPort;
        mPlayer = player;
    }

    @Override
    public void initRequest() {
        new Thread(() -> {
            try {
                byte[] request = "POS".getBytes("US-ASCII");
                mSocket.send(new DatagramPacket(request, request.length, InetAddress.getByName(mServerIP), mServerPort));
            } catch (Exception e) {
                // no server reachable: the client plays on its own
            }
        }).start();
    }

    @Override
    protected void onPacket(DatagramPacket packet, String text) {
        try {
            mPlayer.setPosition(Long.parseLong(text.trim()));
        } catch (NumberFormatException e) {
            // not a position
        }
    }
}
