/*
 * Stand-in for the Pusher channels service on this machine (the app's SabianPusherSocket reaches it
 * through the "drarifen.pusher" setting): the socket handshake, public channel subscriptions and
 * events triggered to a channel's subscribers.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PusherStandIn extends WebSocketServer {
    private final Map<WebSocket, Set<String>> channels = new ConcurrentHashMap<>();

    private PusherStandIn(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    /** Starts on the given port (0: a free one) and returns once it listens. */
    public static PusherStandIn start(int port) throws Exception {
        PusherStandIn server = new PusherStandIn(port);
        server.start();
        for (int i = 0; i < 200 && server.getPort() <= 0; i++) Thread.sleep(10);
        return server;
    }

    public String address() { return "127.0.0.1:" + getPort(); }

    /** How many connections are subscribed to the channel. */
    public long subscribers(String channel) {
        return channels.values().stream().filter(s -> s.contains(channel)).count();
    }

    /** Sends the event with its data (a JSON text) to every subscriber of the channel. */
    public void trigger(String channel, String event, String data) {
        channels.forEach((socket, subscribed) -> {
            if (subscribed.contains(channel)) socket.send(message(event, channel, data));
        });
    }

    private static String message(String event, String channel, String data) {
        JsonObject m = new JsonObject();
        m.addProperty("event", event);
        if (channel != null) m.addProperty("channel", channel);
        m.addProperty("data", data);
        return m.toString();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        channels.put(socket, ConcurrentHashMap.newKeySet());
        socket.send(message("pusher:connection_established", null, "{\"socket_id\":\"" + socket.hashCode() + ".1\",\"activity_timeout\":120}"));
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        JsonObject m = JsonParser.parseString(text).getAsJsonObject();
        String event = m.get("event").getAsString();
        JsonObject data = m.has("data") && m.get("data").isJsonObject() ? m.getAsJsonObject("data") : new JsonObject();
        String channel = data.has("channel") ? data.get("channel").getAsString() : null;
        if (event.equals("pusher:ping")) socket.send(message("pusher:pong", null, "{}"));
        else if (event.equals("pusher:subscribe") && channel != null) {
            channels.get(socket).add(channel);
            socket.send(message("pusher_internal:subscription_succeeded", channel, "{}"));
        } else if (event.equals("pusher:unsubscribe") && channel != null) channels.get(socket).remove(channel);
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        channels.remove(socket);
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
    }
}
