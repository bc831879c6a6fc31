/*
 * Keeps one TLS push connection open and routes its packages. run resolves the host, builds an SSL
 * context from a bundled BKS trust store and opens the socket. It then starts a receive thread
 * that decodes packages into handlePackage, a HandlerThread that performs every write in queue
 * order, and a timer that pings every 20 seconds. Listener callbacks are posted to the main
 * thread. A connect, read or write failure, or a third heartbeat tick with no pong, leads to stop
 * and then reboot, which reruns run on a new thread 5 seconds later.
 */
package com.garronix.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garronix.pushmodel.CommonResponse;
import com.garronix.pushmodel.PushMessage;
import com.garronix.pushmodel.PushMessageWrapper;
import com.garronix.socket.packet.PackageReader;
import com.garronix.socket.packet.PushDataPackage;
import com.wormpex.sdk.errors.ErrorUtils;
import com.wormpex.sdk.tool.Logger;
import com.wormpex.sdk.utils.MainHandler;
import com.wormpex.sdk.utils.SdkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Socket连接客户端
 * 负责连接服务器接收服务器发送过来的所有包
 */
public class SocketClient implements Runnable {
    private final static int ERROR_CODE = -1;
    private final static String KEYSTORE_PASSWORD = "123456";
    private static final String TAG = "SocketClient";
    /**
     * Volatile because the receive, send and timer threads read it through isAvailable while run
     * and stop set it.
     */
    private volatile boolean connected;
    /**
     * Counts heartbeat ticks since the last pong; a pong or stop resets it to zero.
     */
    private int pingNoResponseCount = 0;
    private PushListener listener;
    /**
     * Kept as one instance so that reboot and stop can cancel a pending reconnect with
     * removeCallbacks before it starts a fresh run thread.
     */
    private Runnable rebootTask = new Runnable() {
        public void run() {
            new Thread(SocketClient.this).start();
        }
    };
    private String gid;
    private String pid;
    // 引用
    private SSLSocket socket;
    private ReceiveThread receiveThread;
    private Timer heartbeatTimer;
    private HandlerThread sendThread;
    private Handler sendHandler;
    public SocketClient(PushListener listener, String gid, String pid) {
        this.listener = listener;
        this.gid = gid;
        this.pid = pid;
    }

    /**
     * Gates the receive loop, every write and reboot. Checking connected first means a null
     * socket, as after a failed first connect, is never dereferenced.
     */
    private boolean isAvailable() {
        return connected && !socket.isClosed() && socket.isConnected();
    }

    private static String hostAddress;

    /**
     * Queues the package on the send looper instead of writing it directly, so the timer, the
     * receive thread and PushClient callers never write concurrently and writes keep their order.
     */
    public void send(final PushDataPackage packet) {
        if (sendHandler == null) {
            // not connected yet (or the first connect failed): nothing can be sent
            return;
        }
        Message msg = Message.obtain();
        msg.obj = packet;
        sendHandler.sendMessage(msg);
    }

    /**
     * Runs on the receive thread for each decoded package; ping, ack and any other type fall
     * through and are ignored.
     */
    private void handlePackage(final PushDataPackage packet) {
        Logger.log(TAG, "Socket client receive " + packet.getType());
        switch (packet.getType()) {
            case PushDataPackage.TYPE_PONG:
                pingNoResponseCount = 0;
                break;
            case PushDataPackage.TYPE_MESSAGE:
                PushMessageWrapper messageWrapper = PushMessageWrapper.fromBytes(packet.getData());
                if (messageWrapper == null) {
                    break;
                }
                // The ack is queued before the payload is posted, and it is sent even when the
                // wrapper has no payload.
                send(PushDataPackage.createAckPackage(messageWrapper.getTraceId()));
                if (messageWrapper.getPayload() != null) {
                    notifyMessage(messageWrapper.getPayload());
                }
                break;
            case PushDataPackage.TYPE_AUTH:
                // Login Response
                CommonResponse commonResponse = CommonResponse.fromBytes(packet.getData());
                notifyAuth(commonResponse);
                break;
        }
    }

    /**
     * Closing the socket also makes a read blocked on the receive thread throw, which ends that
     * thread.
     */
    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Logger.log(TAG, "Close Socket catch exception:" + ErrorUtils.describe(e));
            }
        }
    }

    private void stopReceiveThread() {
        if (receiveThread != null) {
            // The interrupt flag is what lets ReceiveThread skip onReadError; its blocked read
            // only ends when stop calls closeSocket next.
            receiveThread.interrupt();
            receiveThread = null;
            Logger.log(TAG, "Close Socket receive task");
        }
    }

    /**
     * Synchronized so that teardowns from the receive, send and timer threads do not interleave.
     * The other fields keep their old objects until the next run replaces them.
     */
    public synchronized void stop() {
        pingNoResponseCount = 0;
        stopReceiveThread();
        closeSocket();
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        if (sendThread != null) {
            sendThread.quit();
            Logger.log(TAG, "Close Socket send thread.");
        }
        // a reconnect still waiting would start the stopped client again; an error path posts its own after this
        MainHandler.get().removeCallbacks(rebootTask);
        connected = false;
        Logger.log(TAG, "Stop Socket Client and set isPushAvailable false.");
    }

    @Override
    public void run() {
        // Runs first on the bpush-connect thread and then on a new thread for each reboot; any
        // exception before the heartbeat is scheduled goes to onConnectError.
        try {
            Logger.log(TAG, "Begin start Socket Client");
            if (!TextUtils.isEmpty(PushConfig.host)) {
                hostAddress = InetAddress.getByName(PushConfig.host).getHostAddress();
                Logger.log(TAG, "server:" + PushConfig.host + " host:" + hostAddress);
            } else {
                hostAddress = PushConfig.fallbackHost;
                Logger.log(TAG, "host:" + hostAddress);
            }
            Logger.log(TAG, "Socket Inet Address:" + hostAddress);
            SSLContext context = SSLContext.getInstance("SSL");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            InputStream caInput = SdkUtils.getContext().getResources().openRawResource(R.raw.certificate);
            KeyStore trustStore = KeyStore.getInstance("BKS");
            trustStore.load(caInput, KEYSTORE_PASSWORD.toCharArray());
            Logger.log(TAG, "Socket load bks file");
            tmf.init(trustStore);
            // No key managers are given, so the client presents no certificate; the server is
            // trusted only if its chain verifies against the bundled store.
            context.init(null, tmf.getTrustManagers(), new SecureRandom());
            socket = (SSLSocket) context.getSocketFactory().createSocket(hostAddress, PushConfig.port);
            // A 40-second read timeout: with pongs due every 20 seconds, a silent server makes the
            // blocked read throw, and the failure goes through onReadError.
            socket.setSoTimeout(40000);
            socket.setTcpNoDelay(true);
            Logger.log(TAG, "Socket init SSL");
            //推送消息接收管理
            receiveThread = new ReceiveThread();
            receiveThread.input = socket.getInputStream();
            // Must be set before the receive thread starts, or its isAvailable loop would end at
            // once.
            connected = true;
            receiveThread.reader = new PackageReader(socket.getInputStream());
            receiveThread.start();
            Logger.log(TAG, "Socket init receive task and set isPushAvailable ture");
            // 发送线程管理
            sendThread = new HandlerThread("bpush-send");
            sendThread.start();
            // sendHandler is set only here, so the auth package below is the first package that
            // any send can queue.
            sendHandler = new SendHandler(sendThread.getLooper(), socket.getOutputStream());
            Logger.log(TAG, "Socket start bpush-send thread");
            // Login Request
            send(PushDataPackage.createAuthPackage(gid, pid));

            final PushDataPackage ping = PushDataPackage.heartbeat();
            heartbeatTimer = new Timer();
            heartbeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    send(ping);
                    // The first tick comes at 5 s and then one every 20 s. With no pong, the count
                    // reaches 1 at 5 s, 2 at 25 s and 3 at 45 s, and the value 3 tears the
                    // connection down.
                    if (++pingNoResponseCount > 2) {
                        onWriteError(new RuntimeException("Close socket for 2 pong not receive"));
                    }
                    Logger.log(TAG, "Socket Client HeartBeat: ping. SeriesNoResponsePingCount=" + pingNoResponseCount);
                }
            }, 5 * 1000, 20 * 1000);
            Logger.log(TAG, "Socket start ping task");
        } catch (Exception e) {
            onConnectError(e);
        }
    }

    /**
     * All three error handlers follow one sequence: post the error, stop, then reboot. stop must
     * come first, because reboot does nothing while isAvailable still holds.
     */
    private void onConnectError(Exception e) {
        Logger.log(TAG, "While connecting has exception:" + ErrorUtils.describe(e));
        notifyError(ERROR_CODE, e.getMessage());
        stop();
        reboot();
    }

    private void onReadError(Exception e) {
        Logger.log(TAG, "While reading msg has exception:" + ErrorUtils.describe(e));
        notifyError(ERROR_CODE, e.getMessage());
        stop();
        reboot();
    }

    private void onWriteError(Exception e) {
        Logger.log(TAG, "While writing msg has exception:" + ErrorUtils.describe(e));
        notifyError(ERROR_CODE, e.getMessage());
        stop();
        reboot();
    }

    private void notifyError(final int code, final String msg) {
        MainHandler.get().post(new Runnable() {
            public void run() {
                listener.onError(code, msg);
            }
        });
    }

    private void notifyMessage(final PushMessage msg) {
        MainHandler.get().post(new Runnable() {
            public void run() {
                listener.onMessage(msg);
                Logger.log(TAG, "Receive msg success:" + String.valueOf(msg));
            }
        });
    }

    private void notifyAuth(final CommonResponse response) {
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthSuccess(response);
                Logger.log(TAG, "auth success:" + String.valueOf(response));
            }
        });
    }

    // 5s后重新连接
    public void reboot() {
        if (isAvailable()) {
            // 已经链接上不需要重连
            return;
        }
        // Removing the pending task first keeps at most one reconnect waiting; repeated failures
        // push it to 5 seconds after the latest call.
        MainHandler.get().removeCallbacks(rebootTask);
        MainHandler.get().postDelayed(rebootTask, 5 * 1000);
        Logger.log(TAG, "Socket Client reboot");
    }

    /**
     * Decodes packages until isAvailable turns false or a read throws; a read timeout, end of
     * stream or malformed header all leave the loop through the catch block.
     */
    public class ReceiveThread extends Thread {

        private PackageReader reader;
        private InputStream input;

        public ReceiveThread() {
            super("bpush-receive");
        }

        @Override
        public void run() {
            try {
                while (isAvailable()) {
                    if (input != null && reader != null) {
                        handlePackage(reader.read());
                    }
                }
            } catch (Exception e) {
                // stop() interrupts this thread before it closes the socket: that read failure is no error
                if (!isInterrupted()) {
                    onReadError(e);
                }
            }
            Logger.log(TAG, "Socket read thread fail");
        }
    }

    /**
     * Performs each queued write on the bpush-send looper; a package is skipped, not retried, when
     * the connection is no longer available.
     */
    public class SendHandler extends Handler {
        private OutputStream output;

        public SendHandler(Looper looper, OutputStream output) {
            super(looper);
            this.output = output;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg == null || output == null || !isAvailable()) {
                    return;
                }
                PushDataPackage request = (PushDataPackage) msg.obj;
                request.writeTo(output);
                output.flush();
                Logger.log(TAG, "Socket Client send msg:" + request.getType());
            } catch (IOException e) {
                onWriteError(e);
            }
        }
    }
}
