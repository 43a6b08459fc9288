/*
 * Runs the transfer service: each start intent is decoded by ServiceArgs and dispatched on its
 * command. Listening binds a server socket and accepts connections on its own thread, and joining
 * connects to the Wi-Fi gateway on another thread. Both hand the socket to open, which keeps a
 * single PeerConnection and closes any earlier one. Sends, cancels and disconnects act on that
 * current connection, and failures are posted to the handlers through the static registry.
 */
package com.renvania.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;

import com.renvania.provider.UserInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Moves files between two devices over one TCP connection. The receiving side hosts the hotspot
 * and listens (command 0); the sending side joins it and connects to the Wi-Fi gateway, which is
 * the host (command 100).
 */
public class ServiceFileTransfer extends Service {
    /**
     * Static, so the static report method can post from worker threads without a service instance.
     */
    public static final ServiceRegistry registry = new ServiceRegistry();
    /** The host's port, the same on every device. */
    static int port = 15730;

    private ServerSocket serverSocket;
    private PeerConnection connection;
    /**
     * Passed to each new PeerConnection. Any command that carries a UserInfo replaces it, and the
     * change affects only connections opened afterwards.
     */
    private UserInfo self = new UserInfo();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        ServiceArgs args = ServiceArgs.fromIntent(intent);
        if (args.userInfo != null) {
            self = args.userInfo;
        }
        switch (args.command) {
            case 0:
                listen();
                break;
            case 100:
                join();
                break;
            case 101:
                closeConnection();
                break;
            case 300:
                send(args.fileNames, args.labels);
                break;
            case 400:
                // Read once into a local, because the accept or join thread may replace connection
                // between the null check and the call.
                PeerConnection current = connection;
                if (current != null) {
                    current.cancel(args.fileName);
                }
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    private void listen() {
        // A second listen command while the socket is bound does nothing, so the port is never
        // bound twice.
        if (serverSocket != null) {
            return;
        }
        try {
            final ServerSocket server = new ServerSocket();
            // Must be set before bind. It lets a restarted service bind the port while an old
            // socket on it lingers.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(port));
            serverSocket = server;
            new Thread("renvania-accept") {
                @Override
                public void run() {
                    try {
                        while (true) {
                            // Each accepted socket replaces the current connection. The loop ends
                            // when accept or open throws, and closing the server socket in
                            // onDestroy causes that.
                            open(server.accept());
                        }
                    } catch (IOException e) {
                        // closed by onDestroy
                    }
                }
            }.start();
        } catch (IOException e) {
            // Cleared so that a later command 0 tries to bind again; 21 tells the handlers there
            // is no connection.
            serverSocket = null;
            report(21);
        }
    }

    private void join() {
        final DhcpInfo dhcp = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        new Thread("renvania-join") {
            @Override
            public void run() {
                try {
                    if (dhcp == null) {
                        throw new IOException("no gateway");
                    }
                    // The int holds the address low byte first: 0x0101A8C0 gives the bytes C0, A8,
                    // 01, 01, that is 192.168.1.1.
                    int gateway = dhcp.gateway;
                    InetAddress host = InetAddress.getByAddress(new byte[]{(byte) gateway, (byte) (gateway >> 8),
                            (byte) (gateway >> 16), (byte) (gateway >> 24)});
                    Socket socket = new Socket();
                    // Gives up after 10 seconds. A refused or timed-out connect reports 21, the
                    // same as a missing gateway.
                    socket.connect(new InetSocketAddress(host, port), 10000);
                    open(socket);
                } catch (IOException e) {
                    report(21);
                }
            }
        }.start();
    }

    /**
     * Synchronized with closeConnection, so the accept thread, the join thread and the main thread
     * never swap connection halfway and at most one PeerConnection stays open.
     */
    private synchronized void open(Socket socket) throws IOException {
        if (connection != null) {
            connection.close();
        }
        connection = new PeerConnection(socket, self);
        connection.start();
    }

    private synchronized void closeConnection() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    /**
     * Without a friend every file fails at once, so no record waits forever.
     */
    private void send(ArrayList fileNames, ArrayList labels) {
        if (fileNames == null) {
            return;
        }
        PeerConnection current = connection;
        if (current != null) {
            current.send(fileNames, labels);
        } else {
            for (Object name : fileNames) {
                // File.length gives 0 for a file that does not exist.
                PeerConnection.reportState((String) name, (int) new java.io.File((String) name).length(), 13);
            }
        }
    }

    static void report(int type) {
        Bundle data = new Bundle();
        data.putInt("refresh_type", type);
        registry.post(data);
    }

    @Override
    public void onDestroy() {
        if (serverSocket != null) {
            try {
                // Closing makes the blocked accept throw, which ends the accept thread.
                serverSocket.close();
            } catch (IOException e) {
                // already closed
            }
            serverSocket = null;
        }
        closeConnection();
        super.onDestroy();
    }
}
