// Stand-in for a set-top box on the local network: answers MSE Discover with Hello and acknowledges commands over UDP (JSON "2.0" and pipe formats).
package com.vallenex.stubs.stb;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on one UDP address and port (on a real network the box uses port 7878, like the app). A Discover is answered
 * with a Hello sent to the sender's address on the app port; PushContent, PullContent, RemoteKey and StopPlayback are
 * acknowledged to the sender's address and port with "MSE_cmd_Notification|customer|randomNum|true". A PullContent is
 * also answered on the app port with a PushContent of the content pushed last, or a Notification with PlayStatus 5
 * (no content). Messages of another customer id are ignored, as the app does.
 */
public class SetTopBoxStandIn implements Closeable {

    public static final String TYPE = "STB";
    private static final String ACK = "MSE_cmd_Notification";
    private static final int PLAY_STATUS_NO_CONTENT = 5;

    private final DatagramSocket socket;
    private final int appPort;
    private final String customerId;
    private final String deviceId;
    private final String deviceName;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile String contentUri;
    private volatile String contentPosition;
    private volatile String contentType;
    private volatile InetAddress lastPeer;
    private Thread thread;

    public SetTopBoxStandIn(InetAddress bindAddress, int port, int appPort, String customerId, String deviceId,
                            String deviceName) throws SocketException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(bindAddress, port));
        this.appPort = appPort;
        this.customerId = customerId;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    /** Every datagram received so far, in order. */
    public List<String> getReceived() {
        return received;
    }

    /** URI of the content pushed last, or null. */
    public String getContentUri() {
        return contentUri;
    }

    public SetTopBoxStandIn start() {
        thread = new Thread(this::receiveLoop, "stb-stand-in");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** Sends the JSON Hello to the app, as a box does after power-on and every minute. */
    public void announce(InetAddress app) throws IOException, JSONException {
        lastPeer = app;
        send(helloJson(), app, appPort);
    }

    /** Sends a remote key (its remote code) to the app, as a companion screen's remote control does. */
    public void sendKey(InetAddress app, int keyCode) throws IOException, JSONException {
        send(base("RemoteKey").put("KeyCode", String.valueOf(keyCode)).toString(), app, appPort);
    }

    private void receiveLoop() {
        byte[] buffer = new byte[1000];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
                received.add(text);
                String reply = handle(text, packet.getAddress());
                if (reply != null) {
                    send(reply, packet.getAddress(), packet.getPort());
                }
            } catch (IOException | JSONException e) {
                if (!socket.isClosed()) {
                    System.err.println("stb stand-in: " + e);
                }
            }
        }
    }

    /** Handles one message; returns the reply for the sender's own port, or null. */
    String handle(String text, InetAddress sender) throws IOException, JSONException {
        if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            if (!customerId.equals(json.optString("CustomerID"))) {
                return null;
            }
            String random = json.optString("RandomNum", "-1");
            switch (json.optString("Command")) {
                case "Discover":
                    lastPeer = sender;
                    send(helloJson(), sender, appPort);
                    return null;
                case "PushContent":
                    push(json.optString("URI"), json.optString("Position"), json.optString("ContentType"));
                    return ack(random);
                case "PullContent":
                    answerPull(sender, random);
                    return ack(random);
                case "RemoteKey":
                    return ack(random);
                default:
                    // Hello, ByeBye and Notification need no answer
                    lastPeer = sender;
                    return null;
            }
        }
        String[] args = text.split("\\|");
        if (args.length < 2 || !customerId.equals(args[1])) {
            return null;
        }
        switch (args[0]) {
            case "MSE_cmd_Discover":
                lastPeer = sender;
                send("MSE_cmd_Hello|" + customerId + "|" + deviceName + "|" + TYPE, sender, appPort);
                return null;
            case "MSE_cmd_PushContent":
                push(args.length > 2 ? args[2] : "", args.length > 3 ? args[3] : "0", "");
                return ack(args.length > 4 ? args[4] : "-1");
            case "MSE_cmd_PullContent":
                answerPull(sender, args.length > 2 ? args[2] : "-1");
                return ack(args.length > 2 ? args[2] : "-1");
            case "MSE_cmd_StopPlayback":
                push(null, null, null);
                return ack(args.length > 2 ? args[2] : "-1");
            case "MSE_cmd_RemoteKey":
                return ack("-1");
            default:
                return null;
        }
    }

    private void push(String uri, String position, String type) {
        contentUri = uri;
        contentPosition = position;
        contentType = type;
    }

    private void answerPull(InetAddress sender, String random) throws IOException, JSONException {
        JSONObject answer = base(contentUri != null ? "PushContent" : "Notification");
        if (contentUri != null) {
            answer.put("ContentType", contentType);
            answer.put("URI", contentUri);
            answer.put("Position", contentPosition);
        } else {
            answer.put("PlayStatus", String.valueOf(PLAY_STATUS_NO_CONTENT));
        }
        answer.put("RandomNum", random);
        send(answer.toString(), sender, appPort);
    }

    private String ack(String random) {
        return ACK + "|" + customerId + "|" + random + "|true";
    }

    private JSONObject base(String command) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Command", command);
        json.put("CustomerID", customerId);
        json.put("DeviceID", deviceId);
        json.put("ProtocolVersion", "2.0");
        return json;
    }

    String helloJson() throws JSONException {
        JSONObject hello = base("Hello");
        hello.put("Type", TYPE);
        hello.put("DeviceName", deviceName);
        return hello.toString();
    }

    private void send(String text, InetAddress to, int port) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, to, port));
    }

    /** Says ByeBye to the last peer and stops listening. */
    @Override
    public void close() {
        InetAddress peer = lastPeer;
        try {
            if (peer != null) {
                send(base("ByeBye").toString(), peer, appPort);
            }
        } catch (IOException | JSONException ignored) {
        }
        socket.close();
    }

    /**
     * Usage: SetTopBoxStandIn [bindAddress [port [appAddress [appPort [customerId [deviceName]]]]]]
     * (defaults 127.0.0.2 7878 127.0.0.1 7878 customer "Living room STB"); announces itself to the app once a minute.
     */
    public static void main(String[] args) throws Exception {
        InetAddress bind = InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.2");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 7878;
        InetAddress app = InetAddress.getByName(args.length > 2 ? args[2] : "127.0.0.1");
        int appPort = args.length > 3 ? Integer.parseInt(args[3]) : 7878;
        String customer = args.length > 4 ? args[4] : "customer";
        String name = args.length > 5 ? args[5] : "Living room STB";
        SetTopBoxStandIn box = new SetTopBoxStandIn(bind, port, appPort, customer, "stb-" + bind.getHostAddress(), name);
        Runtime.getRuntime().addShutdownHook(new Thread(box::close));
        box.start();
        System.out.println("STB stand-in listening on " + bind.getHostAddress() + ":" + box.getLocalPort());
        while (true) {
            box.announce(app);
            Thread.sleep(60_000L);
        }
    }
}
