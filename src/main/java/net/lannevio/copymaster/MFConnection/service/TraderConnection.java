package net.lannevio.copymaster.MFConnection.service;

import java.util.concurrent.LinkedBlockingQueue;

import net.lannevio.copymaster.MFConnection.Constant.ConnectionState;
import net.lannevio.copymaster.connection.message.ServerMessage;

/**
 * The service's link to one trade server. App keeps it (App.mfService), so a service created again
 * takes over its response thread and queue. disconnect() tells the callback, if one is set, that the
 * link is closed.
 */
public class TraderConnection {
    public final String host;
    public final int port;
    public ResponseDispatcher dispatcher;
    public LinkedBlockingQueue<ServerMessage> queue;
    public ConnectionState state;
    public ConnectionCallback callback;

    public TraderConnection(String host, int port, ResponseDispatcher dispatcher,
                            LinkedBlockingQueue<ServerMessage> queue, ConnectionCallback callback) {
        this.host = host;
        this.port = port;
        this.dispatcher = dispatcher;
        this.queue = queue;
        this.callback = callback;
        this.state = ConnectionState.CONNECTED;
    }

    public void disconnect() {
        if (state == ConnectionState.DISCONNECTED) {
            return;
        }
        state = ConnectionState.DISCONNECTED;
        if (callback != null) {
            callback.onConnectionClosed();
        }
    }
}
