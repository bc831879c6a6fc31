// Stand-in for the B push server (the maker's, not served): a TLS socket server speaking the packet
// protocol of com.garronix.socket.packet. It answers PING with PONG, AUTH {"gid","pid"} with
// {"ret":"true"} ("false" when either is empty), records the traceid of each ACK, and pushes MESSAGE
// {"traceid","data":"<PushMessage JSON>"} to the connected clients. Its key is server.p12 beside this file
// (PKCS12, password 123456, CN=localhost, SAN 127.0.0.1); src/main/res/raw/certificate.bks trusts it.
// Run: java ... com.garronix.pushserver.StubPushServer [port]  (from the project root; each line typed on
// standard input is pushed to the clients as the data of a MESSAGE).
package com.garronix.pushserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garronix.socket.packet.PackageReader;
import com.garronix.socket.packet.PackageWriter;
import com.garronix.socket.packet.PushDataPackage;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubPushServer {
    public static final String KEY_STORE = "stubs/com/garronix/pushserver/server.p12";
    private static final char[] PASSWORD = "123456".toCharArray();
    private static final byte PONG = 0x10; // type 1 in the high nibble, no length, no body
    private static final ObjectMapper JSON = new ObjectMapper();

    private final ServerSocket serverSocket;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<String> acks = new CopyOnWriteArrayList<>();
    private final AtomicInteger pings = new AtomicInteger();

    /** Listens on 127.0.0.1:port (0: any free port) and accepts clients on a daemon thread. */
    public StubPushServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        serverSocket = context.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::acceptLoop, "stub-push-accept");
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** The traceids of the ACKs received, in order. */
    public List<String> acks() {
        return acks;
    }

    public int pings() {
        return pings.get();
    }

    /** Sends MESSAGE {"traceid","data"} to every connected client; returns how many were sent to. */
    public int push(String traceId, String pushMessageJson) {
        return pushBody(JSON.createObjectNode().put("traceid", traceId).put("data", pushMessageJson).toString());
    }

    /** Sends MESSAGE with this body as it is (it need not be JSON); returns how many clients it was sent to. */
    public int pushBody(String body) {
        byte[] packet = bytes(PushDataPackage.create(PushDataPackage.TYPE_MESSAGE, utf8(body)));
        int sent = 0;
        for (Socket client : clients) {
            if (write(client, packet)) {
                sent++;
            }
        }
        return sent;
    }

    /** Closes every client connection (the clients see a read error); the server keeps listening. */
    public void dropConnections() {
        for (Socket client : clients) {
            close(client);
        }
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        dropConnections();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                clients.add(client);
                daemon(() -> serve(client), "stub-push-client");
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            }
        }
    }

    private void serve(Socket client) {
        try {
            PackageReader reader = new PackageReader(client.getInputStream());
            while (true) {
                PushDataPackage packet = reader.read();
                switch (packet.getType()) {
                    case PushDataPackage.TYPE_PING:
                        pings.incrementAndGet();
                        write(client, new byte[]{PONG});
                        break;
                    case PushDataPackage.TYPE_AUTH:
                        JsonNode auth = JSON.readTree(packet.getData());
                        boolean ok = !auth.path("gid").asText("").isEmpty() && !auth.path("pid").asText("").isEmpty();
                        String ret = "{\"ret\":\"" + ok + "\"}";
                        write(client, bytes(PushDataPackage.create(PushDataPackage.TYPE_AUTH, utf8(ret))));
                        break;
                    case PushDataPackage.TYPE_ACK:
                        acks.add(JSON.readTree(packet.getData()).path("traceid").asText());
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // the client left, or its connection was dropped
        } finally {
            clients.remove(client);
            close(client);
        }
    }

    private static boolean write(Socket client, byte[] bytes) {
        synchronized (client) {
            try {
                OutputStream out = client.getOutputStream();
                out.write(bytes);
                out.flush();
                return true;
            } catch (IOException e) {
                close(client);
                return false;
            }
        }
    }

    private static byte[] bytes(PushDataPackage packet) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            new PackageWriter(out).write(packet);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static void daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        StubPushServer server = new StubPushServer(args.length > 0 ? Integer.parseInt(args[0]) : 5556);
        System.out.println("Stub push server on 127.0.0.1:" + server.port()
                + "; each line typed here is pushed as a MESSAGE's data");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int traceId = 0;
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                System.out.println("pushed to " + server.push("t" + (++traceId), line.trim()) + " client(s)");
            }
        }
        // stdin closed (e.g. started in the background): keep serving until the process is killed
        Thread.currentThread().join();
    }
}
