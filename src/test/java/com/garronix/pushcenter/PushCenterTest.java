/*
 * Drives the push centre end to end through PushManager. Before each test a stub push server
 * starts on a free port and becomes PushConfig's target, a MockWebServer records every HTTP call
 * as "path body", and an OkHttp client whose interceptor sends each request to that server
 * replaces HttpClientHolder's client before init. Listener callbacks come from socket, HTTP and
 * main threads, so they are kept in copy-on-write lists that the await helper polls while it runs
 * the Robolectric main looper on its fake clock. The tests cover B_PUSH auth, heartbeat and
 * reconnect, ACKs and notifyId deduplication, alias bind retries, MiPush broadcasts, Bundle round
 * trips and packet framing.
 */
package com.garronix.pushcenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garronix.pushmodel.CommonResponse;
import com.garronix.pushmodel.PushMessage;
import com.garronix.pushserver.StubPushServer;
import com.garronix.socket.PushClient;
import com.garronix.socket.PushConfig;
import com.garronix.socket.packet.*;
import com.wormpex.sdk.utils.HttpClientHolder;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.xiaomi.mipush.sdk.PushMessageReceiver.*;

/** The push centre through PushManager, against the stub push server and a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class PushCenterTest {
    /**
     * NOW runs only main-looper tasks already due; TEN_S moves the fake clock by the alias retry
     * interval each round, so a delayed retry comes due.
     */
    private static final Duration NOW = Duration.ZERO, TEN_S = Duration.ofSeconds(10);
    /**
     * The same singleton serves every test; setUp calls init again so it reports to this test's
     * listener.
     */
    private final PushManager pm = PushManager.getInstance();
    private final List<PushCommand> commands = new CopyOnWriteArrayList<>();
    private final List<MiPushMessage2> received = new CopyOnWriteArrayList<>(), arrived = new CopyOnWriteArrayList<>(),
            clicked = new CopyOnWriteArrayList<>();
    /** "path body" of each HTTP call; replies for B_PUSH binds of alias u6 are taken from here first. */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Replies queued for binds of alias u6; once the queue is empty the dispatcher falls back to
     * the default success body.
     */
    private final Queue<MockResponse> u6Replies = new ConcurrentLinkedQueue<>();
    private final PushListener listener = new PushListener() {
        @Override public void onCommandResult(PushCommand c) { commands.add(c); }
        @Override public void onMessageReceived(MiPushMessage2 m) { received.add(m); }
        @Override public void onMessageClicked(MiPushMessage2 m) { clicked.add(m); }
        @Override public void onMessageArrived(MiPushMessage2 m) { arrived.add(m); }
    };
    private Context ctx;
    private StubPushServer server;
    private MockWebServer web;
    private OkHttpClient http, appClient;

    @Before public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Port 0 lets the stub server take a free port, which is handed to PushConfig with the
        // loopback fallback host so PushClient connects to it.
        server = new StubPushServer(0);
        PushConfig.fallbackHost = "127.0.0.1";
        PushConfig.port = server.port();
        web = new MockWebServer();
        web.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                String call = r.getPath() + " " + r.getBody().readUtf8();
                calls.add(call);
                // Only B_PUSH binds for u6 use the queue; poll gives null on an empty queue, which
                // selects {"success":true}.
                MockResponse reply = call.contains("\"userId\":\"u6\"") && call.contains("B_PUSH") ? u6Replies.poll() : null;
                return reply != null ? reply : new MockResponse().setBody("{\"success\":true}");
            }
        });
        web.start();
        // The interceptor keeps path and body but replaces host and port, so the code under test
        // can use its own server URLs while every call lands on the local server.
        http = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().host(web.getHostName()).port(web.getPort()).build()).build())).build();
        // The app's client is kept here and put back in tearDown, so later tests get it again.
        appClient = HttpClientHolder.getClient();
        HttpClientHolder.setClient(http);
        // init comes after the client swap, so every HTTP call the manager makes goes through
        // http.
        pm.init(ctx, listener, "app");
    }

    @After public void tearDown() throws Exception {
        server.stop();
        web.shutdown();
        HttpClientHolder.setClient(appClient);
    }

    /** Runs the main looper (advancing the fake clock by step each round) until done holds; 20 s of real time at most. */
    private static void await(BooleanSupplier done, Duration step) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 2000);
            // idleFor runs main-looper tasks due up to step later on the fake clock; the 10 ms
            // real sleep gives socket and HTTP threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(10);
        }
    }

    /**
     * Every successful authentication, the first and each after a reconnect, adds one REGISTER_B
     * result with success true.
     */
    private long registered(PushCommand.TYPE type, boolean success) {
        return commands.stream().filter(c -> c.getType() == type && c.isSuccess() == success).count();
    }

    private long u6Binds() {
        return calls.stream().filter(c -> c.contains("\"userId\":\"u6\"") && c.contains("B_PUSH")).count();
    }

    /**
     * With no call running in the dispatcher, no bind is still in flight, so a count taken then is
     * not one call short.
     */
    private boolean httpIdle() {
        return http.dispatcher().runningCallsCount() == 0;
    }

    private static List<String> notifyIds(List<MiPushMessage2> messages) {
        List<String> ids = new ArrayList<>();
        messages.forEach(m -> ids.add(m.getExtra().get("notifyId")));
        return ids;
    }

    private static MiPushMessage2 withNotifyId(String id) {
        MiPushMessage2 m = new MiPushMessage2();
        m.setExtra(Collections.singletonMap("notifyId", id));
        return m;
    }

    @Test public void bPushAuthenticatesPingsReconnectsAndRefusesEmptyIds() throws Exception {
        pm.registerBPush("g4", "p4");
        // A successful REGISTER_B means the stub server accepted the group and project ids.
        await(() -> registered(PushCommand.TYPE.REGISTER_B, true) >= 1, NOW);
        await(() -> server.pings() > 0, NOW); // the first heartbeat goes 5 s (real time) after connecting
        // The server closes the socket; stepping the fake clock 5 s per round lets the reconnect
        // delay pass, and a second successful auth shows the client reconnected by itself.
        server.dropConnections();
        await(() -> registered(PushCommand.TYPE.REGISTER_B, true) >= 2, Duration.ofSeconds(5));
        // An empty group id must yield a failed REGISTER_B result.
        pm.registerBPush("", "p4");
        await(() -> registered(PushCommand.TYPE.REGISTER_B, false) >= 1, NOW);
        await(() -> server.pushBody("not json") == 1, NOW); // the earlier client was stopped, not left connected
    }

    /**
     * Uses PushClient directly, with a listener that records each event as a short string.
     */
    @Test public void pushClientSendsNothingBeforeItConnectsAndStaysStopped() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        com.garronix.socket.PushListener events4 = new com.garronix.socket.PushListener() {
            @Override public void onError(int code, String message) { events.add("error"); }
            @Override public void onAuthSuccess(CommonResponse r) { events.add("auth " + r.isSuccess()); }
            @Override public void onMessage(PushMessage m) { events.add("message"); }
        };
        PushClient client = new PushClient(events4, "g4", "p4");
        // The heartbeat goes out before the connection is up; the event list afterwards holds only
        // the auth, so it caused no error.
        client.send(PushDataPackage.heartbeat()); // the connect has not finished yet
        await(() -> events.contains("auth true"), NOW);
        // After stop, running past any reconnect must leave the list unchanged: no new auth and no
        // error.
        client.stop();
        pastAnyReconnect();
        assertEquals(List.of("auth true"), events);

        server.stop(); // the next connect fails and a reconnect waits 5 s: stop cancels it
        PushClient refused = new PushClient(events4, "g4", "p4");
        await(() -> events.contains("error"), NOW);
        // Half a second of real time lets the failed connect schedule its reconnect before stop is
        // called.
        Thread.sleep(500);
        refused.stop();
        pastAnyReconnect();
        assertEquals(List.of("auth true", "error"), events);
    }

    /**
     * The sleeps let socket threads post to the main looper; idleFor 6 s runs anything due within
     * a reconnect's delay, and the last idle runs what that posted.
     */
    private static void pastAnyReconnect() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // past a reconnect's 5 s
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void pushedMessageIsAckedAndDeliveredOncePerNotifyIdAcrossRestartAndTrimmed() throws Exception {
        pm.registerBPush("g5", "p5");
        await(() -> registered(PushCommand.TYPE.REGISTER_B, true) >= 1, NOW);
        // push returns how many connections the message was written to; 1 means the single client
        // is connected.
        assertEquals(1, server.push("t1", "{\"notifyId\":\"n1\",\"payload\":\"hello\",\"projectId\":\"pr5\"}"));
        // The payload becomes the delivered message's content and the other JSON fields, such as
        // projectId, its extras.
        await(() -> server.acks().contains("t1") && received.size() == 1, NOW);
        assertEquals("hello", received.get(0).getContent());
        assertEquals("pr5", received.get(0).getExtra().get("projectId"));
        server.pushBody("not json"); // no traceid to ACK: skipped, the connection stays
        server.push("t1b", "hello"); // no PushMessage: ACKed, not delivered
        // t2 repeats notifyId n1, so it is ACKed but not delivered again; t3 brings n2, the second
        // delivery.
        server.push("t2", "{\"notifyId\":\"n1\",\"payload\":\"again\"}");
        server.push("t3", "{\"notifyId\":\"n2\"}");
        await(() -> received.size() == 2, NOW);
        pm.init(ctx, listener, "app"); // a new MessageCache on the same database
        server.push("t4", "{\"notifyId\":\"n2\"}");
        // t4 repeats n2 after the restart, so deduplication must come from the database; only n3
        // is new.
        server.push("t5", "{\"notifyId\":\"n3\"}");
        await(() -> received.size() == 3, NOW);
        assertEquals(Arrays.asList("n1", "n2", "n3"), notifyIds(received));
        // Each push that carries a traceid is ACKed in arrival order, delivered or not; the "not
        // json" body has none and is absent.
        assertEquals(Arrays.asList("t1", "t1b", "t2", "t3", "t4", "t5"), server.acks());

        // 1001 distinct ids pass the cache limit, so dropped ids can be told from kept ones
        // afterwards.
        for (int i = 0; i <= 1000; i++) {
            pm.onReceivePushMessage(withNotifyId("k" + i));
        }
        received.clear();
        pm.onReceivePushMessage(withNotifyId("k0")); // among the oldest 100, dropped when the 1001st was stored
        // k1000, the newest, is still stored and is not delivered again.
        pm.onReceivePushMessage(withNotifyId("k1000"));
        assertEquals(Collections.singletonList("k0"), notifyIds(received));
    }

    @Test public void setAliasBindsOverHttpRetriesEvery10sAndStopsAfterSuccess() throws Exception {
        pm.registerBPush("g6", "p6");
        await(() -> registered(PushCommand.TYPE.REGISTER_B, true) >= 1, NOW);
        // The first u6 bind gets HTTP 500 and the second success:false; both count as failures,
        // and the third bind gets the default success.
        u6Replies.add(new MockResponse().setResponseCode(500).setBody("busy"));
        u6Replies.add(new MockResponse().setBody("{\"success\":false}"));
        pm.setAlias("u6");
        await(() -> u6Binds() >= 1 && httpIdle(), NOW);
        // The bind carries the project id and the device id that were given to registerBPush, with
        // pushType B_PUSH.
        assertTrue(calls.contains("/notify/bind {\"pId\":\"p6\",\"pushType\":\"B_PUSH\",\"userId\":\"u6\","
                + "\"deviceId\":\"g6\",\"deviceType\":\"ANDROID\"}"));
        // Each round moves the fake clock 10 s, so a retry scheduled 10 s after a failure comes
        // due.
        await(() -> u6Binds() >= 2 && httpIdle(), TEN_S); // after the HTTP 500
        await(() -> u6Binds() >= 3 && httpIdle(), TEN_S); // after success:false; this one succeeds
        // 30 s of fake clock would leave room for three more retries if they went on after the
        // success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Setting the same alias again after a successful bind must send no new bind.
        pm.setAlias("u6");
        shadowOf(Looper.getMainLooper()).idle();
        await(this::httpIdle, NOW);
        assertEquals(3, u6Binds());
        // With every pooled connection idle, no response body was left open.
        assertEquals(http.connectionPool().connectionCount(), http.connectionPool().idleConnectionCount()); // none leaked
    }

    @Test public void unsetAliasSendsTheUnbind() throws Exception {
        pm.unsetAlias("u7", "p7");
        // The unbind carries the appCode given to init along with the project id and user id
        // passed in.
        await(() -> calls.contains("/notify/unbind {\"pId\":\"p7\",\"appCode\":\"app\",\"userId\":\"u7\"}"), NOW);
    }

    private void deliver(String action, String notifyId) {
        MiPushMessage m = new MiPushMessage();
        m.setContent("c-" + notifyId);
        m.setExtra(Collections.singletonMap("notifyId", notifyId));
        // Sent to this app's own package with the message under EXTRA_MESSAGE, so the MiPush
        // receiver declared in the manifest gets it.
        ctx.sendBroadcast(new Intent(action).setPackage(ctx.getPackageName()).putExtra(EXTRA_MESSAGE, m));
    }

    @Test public void miPushRegistersBindsAliasAndDeliversMessages() throws Exception {
        pm.registerBPush("g8", "p8");
        pm.setAlias("u8");
        MiPushClient.registerPush(ctx, "mi-app", "mi-key");
        // MiPush registration ends in a REGISTER_MI result whose regId extra is then used as the
        // bind's device id.
        await(() -> registered(PushCommand.TYPE.REGISTER_MI, true) >= 1, NOW);
        String regId = commands.stream().filter(c -> c.getType() == PushCommand.TYPE.REGISTER_MI).findFirst().get()
                .getExtra(PushCommand.REG_ID_KEY);
        assertFalse(regId.isEmpty());
        // With the alias already set, the MiPush bind follows registration, with pushType MI_PUSH
        // and the regId as device id.
        await(() -> calls.contains("/notify/bind {\"pId\":\"p8\",\"pushType\":\"MI_PUSH\",\"userId\":\"u8\","
                + "\"deviceId\":\"" + regId + "\",\"deviceType\":\"ANDROID\"}"), NOW);

        // Each action is sent twice: received and arrived messages are deduplicated by notifyId,
        // clicks are not, so m3 is clicked twice.
        for (int i = 0; i < 2; i++) {
            deliver(ACTION_RECEIVE_MESSAGE, "m1");
            deliver(ACTION_MESSAGE_ARRIVED, "m2");
            deliver(ACTION_MESSAGE_CLICKED, "m3");
        }
        // Broadcasts are delivered on the main looper, so idle runs the receiver before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("m1"), notifyIds(received));
        assertEquals("c-m1", received.get(0).getContent());
        assertEquals(Collections.singletonList("m2"), notifyIds(arrived));
        assertEquals(Arrays.asList("m3", "m3"), notifyIds(clicked));
    }

    @Test public void miPushMessage2SurvivesBundle() {
        MiPushMessage2 m = new MiPushMessage2();
        m.setMessageId("id9");
        m.setMessageType(1);
        m.setContent("content");
        m.setAlias("alias");
        m.setTopic("topic");
        m.setUserAccount("account");
        m.setPassThrough(1);
        m.setNotifyType(2);
        m.setNotifyId(9);
        m.setNotified(true);
        m.setDescription("description");
        m.setTitle("title");
        m.setCategory("category");
        m.setExtra(Collections.singletonMap("notifyId", "9"));
        // Every field set above goes through a Bundle and back; toString compares most of them,
        // and notifyId is checked on its own.
        MiPushMessage2 back = MiPushMessage2.fromBundle(m.toBundle());
        assertEquals(m.toString(), back.toString());
        assertEquals(9, back.getNotifyId()); // not part of toString
    }

    @Test public void packetsRoundTripIncludingA40000ByteBody() throws Exception {
        byte[] big = new byte[40000];
        // Random bytes from seed 10 are the same in every run; the body is 40000 bytes long.
        new Random(10).nextBytes(big);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PackageWriter writer = new PackageWriter(out);
        writer.write(PushDataPackage.heartbeat());
        writer.write(PushDataPackage.create(PushDataPackage.TYPE_MESSAGE, big));
        writer.write(PushDataPackage.createAckPackage("t10"));
        // The reader has to return the frames in the order written, with the ACK's data being a
        // JSON object holding the traceid.
        PackageReader reader = new PackageReader(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(PushDataPackage.TYPE_PING, reader.read().getType());
        PushDataPackage message = reader.read();
        assertEquals(PushDataPackage.TYPE_MESSAGE, message.getType());
        assertArrayEquals(big, message.getData());
        assertEquals("{\"traceid\":\"t10\"}", new String(reader.read().getData()));
    }
}
