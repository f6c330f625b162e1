package com.drarifen.universal.dev2018.services.sockets;

import com.drarifen.universal.dev2018.DrarifenConfig;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;

/**
 * Holds the app's one Pusher connection. It goes to the configured cluster, unless the setting
 * "drarifen.pusher" (a system property such as 127.0.0.1:8090) names a socket server to use
 * instead, reached over plain ws.
 */
public class SabianPusherSocket {

    private static Pusher pusher;

    /**
     * Synchronized, so concurrent first calls still create only one connection. The setting is
     * read once, and later changes are not seen.
     */
    public static synchronized Pusher getInstance() {
        if (pusher == null) {
            PusherOptions options = new PusherOptions();
            String server = System.getProperty("drarifen.pusher");
            if (server == null || server.isEmpty()) {
                options.setCluster(DrarifenConfig.PUSHER_CLUSTER);
            } else {
                int colon = server.lastIndexOf(':');
                // With no colon the whole text is the host, on port 80. A non-numeric port throws
                // NumberFormatException.
                options.setHost(colon < 0 ? server : server.substring(0, colon))
                        .setWsPort(colon < 0 ? 80 : Integer.parseInt(server.substring(colon + 1)))
                        .setEncrypted(false);
            }
            pusher = new Pusher(DrarifenConfig.PUSHER_API_KEY, options);
        }
        return pusher;
    }
}
