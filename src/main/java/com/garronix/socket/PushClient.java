/*
 * Starts a SocketClient's connect sequence on a named thread as soon as it is constructed. send
 * forwards packages to that client until stop is called, and stop also shuts the client down;
 * sends after stop are dropped here.
 */
package com.garronix.socket;

import com.garronix.socket.packet.PushDataPackage;

public class PushClient {
    private SocketClient socketClient;
    private volatile boolean stopped;

    public PushClient(PushListener listener, String gid, String pid) {
        socketClient = new SocketClient(listener, gid, pid);
        new Thread(socketClient, "bpush-connect").start();
    }

    public void send(PushDataPackage pkg) {
        if (socketClient == null || stopped) {
            return;
        }
        socketClient.send(pkg);
    }

    public void stop() {
        stopped = true;
        socketClient.stop();
    }
}
