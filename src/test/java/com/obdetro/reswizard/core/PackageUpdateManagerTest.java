/*
 * Runs ResManager and PackageUpdateManager against a MockWebServer that serves both the update
 * check at /check and package downloads at /<id>. Canned responses live in resp and Range headers
 * are recorded in ranges. The observer turns callbacks into short strings in ev, which await
 * polls; until polls any condition. Both give up after 300 tries 50 ms apart, about 15 s. Packages
 * are zips with package.json and index.js, stored in files/reswizard under their id, and each
 * offer carries the MD5 of the bytes the download must end with. The tests cover what a check
 * sends and filters, failed checks, pending packages applied on request or recovered by the next
 * init, and patch, resumed, wrong-MD5 and 416 downloads.
 */
package com.obdetro.reswizard.core;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import com.obdetro.reswizard.core.model.Package;
import com.wormpex.sdk.utils.HttpClientHolder;
import io.sigpipe.jbsdiff.Diff;
import java.io.*;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.*;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.*;
import okio.Buffer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** MockWebServer is the update and download server. */
@RunWith(RobolectricTestRunner.class)
public class PackageUpdateManagerTest {
    final MockWebServer server = new MockWebServer();
    /**
     * Keyed by request path, and a missing path answers 404. Concurrent maps are used because the
     * dispatcher runs on the server's threads while the test writes.
     */
    final Map<String, MockResponse> resp = new ConcurrentHashMap<>();
    final Map<String, String> ranges = new ConcurrentHashMap<>();
    final List<String> ev = new CopyOnWriteArrayList<>();
    final Context app = RuntimeEnvironment.getApplication();
    final File dir = new File(app.getFilesDir(), "reswizard");
    final ResManager rm = ResManager.getInstance();
    final UpdateObserver obs = new UpdateObserver() {
        public boolean shouldUpdate(Package n, Package o) { return true; }
        public String getName() { return "test"; }
        public void onPackageUpdated(Package p) { ev.add("updated:" + p.packageId); }
        public void onUpdateInfo(Collection<Package> no, List<Package> up, String json) { ev.add("info:" + ids(no) + "|" + ids(up)); }
        // Only the final progress call is recorded, when read equals length, so "got:n:<size>"
        // marks a complete download.
        public void onDownloadProgress(Package p, long r, long l) { if (r == l) ev.add("got:" + p.packageId + ":" + l); }
        public void onDownloadFailed(Package p, String c) { ev.add("failed:" + p.packageId + ":" + c); }
        public void onRequestError(String m) { ev.add("error:" + m); }
        public void onPackageReady(Package p) { ev.add("ready:" + p.packageId); }
    };

    @Before public void setUp() throws IOException {
        dir.mkdirs();
        HttpClientHolder.setClient(new OkHttpClient()); // a plain one, whatever tests before left
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                // Keeps only the Range header of the latest request to each path.
                if (r.getHeader("Range") != null) ranges.put(r.getPath(), r.getHeader("Range"));
                return resp.getOrDefault(r.getPath(), new MockResponse().setResponseCode(404));
            }
        });
        server.start();
    }

    // No download may still be in flight: a late decrement would block the next test's checks.
    @After public void tearDown() throws Exception {
        until(() -> PackageUpdateManager.pendingCount.get() == 0);
        server.shutdown();
    }

    /**
     * Sorted so the event string does not depend on collection order: {b,a} gives "a,b", and an
     * empty collection gives "".
     */
    static String ids(Collection<Package> c) { return c.stream().map(p -> p.packageId).sorted().collect(Collectors.joining(",")); }

    static void until(BooleanSupplier c) throws InterruptedException {
        // 300 tries at 50 ms give about 15 s before failing.
        for (int i = 0; !c.getAsBoolean(); i++) { assertTrue("timed out", i < 300); Thread.sleep(50); }
    }

    void await(String e) throws InterruptedException {
        for (int i = 0; !ev.contains(e); i++) { assertTrue(e + " not in " + ev, i < 300); Thread.sleep(50); }
    }

    static byte[] zip(String id, int v) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("package.json"));
            z.write(("{\"packageId\":\"" + id + "\",\"version\":" + v + "}").getBytes());
            z.putNextEntry(new ZipEntry("index.js"));
            // Writing the id and version into index.js makes each package's bytes differ, so
            // installed files can be compared byte for byte.
            z.write(("page " + id + v).getBytes());
        }
        return b.toByteArray();
    }

    File file(String name) { return new File(dir, name); }

    byte[] read(String name) throws IOException { return Files.readAllBytes(file(name).toPath()); }

    /**
     * Returns the bytes served, so the caller can later compare them with the installed file.
     */
    byte[] serve(String id, byte[] body) { resp.put("/" + id, new MockResponse().setBody(new Buffer().write(body))); return body; }

    String offer(String id, int v, int type, byte[] f) throws Exception {
        // BigInteger drops leading zeros, so %032x pads the hex MD5 back to 32 digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(f)));
        return String.format("{\"packageId\":\"%s\",\"version\":%d,\"type\":%d,\"md5\":\"%s\",\"url\":\"%s\"}", id, v, type, md5, server.url("/" + id));
    }

    /**
     * The successful answer shape: status 0 and a packageUpdateInfo array; with no offers the
     * array is empty.
     */
    static String list(String... p) { return "{\"status\":0,\"data\":{\"packageUpdateInfo\":[" + String.join(",", p) + "]}}"; }

    void answer(String body) { resp.put("/check", new MockResponse().setBody(body)); }

    void init(boolean now) {
        // As the tests show, now=true installs downloads at once (updated events), while false
        // leaves them pending (ready events, .tmp files, entries in getUpdateInfo).
        rm.init(app, server.url("/check").toString(), new ArrayList<>(List.of(obs)), false, "p", "v", "g", "c", "u", now);
    }

    void check() throws InterruptedException {
        // Waiting for pendingCount to reach 0 keeps a new check from overlapping downloads of the
        // previous one.
        until(() -> PackageUpdateManager.pendingCount.get() == 0);
        PackageUpdateManager.getInstance().scheduleUpdate();
    }

    @Test public void checkSendsInstalledFiltersAndInstallsAtOnce() throws Exception {
        Files.write(file("a").toPath(), zip("a", 1));
        Files.write(file("b").toPath(), zip("b", 1));
        byte[] n = serve("n", zip("n", 2));
        // not newer, type 1 needs level 2 (app 1.0.5), outside the folder, version 0, new
        answer(list(offer("a", 1, 0, n), offer("t", 5, 1, n), offer("../x", 1, 0, n), offer("b", 0, 0, n), offer("n", 2, 0, n)));
        init(true);
        String body = server.takeRequest(15, TimeUnit.SECONDS).getBody().readUtf8();
        // The check request lists the installed packages a and b at version 1.
        assertTrue(body, body.contains("{\"packageId\":\"a\",\"version\":1}") && body.contains("{\"packageId\":\"b\",\"version\":1}"));
        // All five offers reach onUpdateInfo; only n is in the update list, and the other four are
        // filtered out.
        await("info:../x,a,b,t|n");
        await("got:n:" + n.length);
        await("updated:n");
        // The offer of b at version 0 leaves no installed file for b.
        assertFalse(file("b").exists());
        assertArrayEquals(n, read("n"));
        assertEquals(2, PackageRegistry.getInstance().getPackage("n").version);
        // The new package's index.js is registered as n/index.js with hybridID n.
        assertEquals("n", rm.activeResources.get("n/index.js").hybridID);
    }

    @Test public void failedChecksLetTheNextRun() throws Exception {
        // A non-zero status fails the first check; later checks must still run, the 500 giving an
        // error event and the empty list giving "info:|".
        answer("{\"status\":1,\"msg\":\"no\"}");
        init(true);
        server.takeRequest(15, TimeUnit.SECONDS);
        resp.put("/check", new MockResponse().setResponseCode(500));
        check();
        await("error:Response return wrong code: 500");
        answer(list());
        check();
        await("info:|");
    }

    @Test public void pendingIsAppliedOnRequestOrRecovered() throws Exception {
        byte[] p = serve("p", zip("p", 1)), q = serve("q", zip("q", 1));
        String offerP = offer("p", 1, 0, p);
        answer(list(offerP, offer("q", 1, 0, q)));
        init(false);
        await("ready:p");
        await("ready:q");
        // With init(false), p waits as p.tmp and q stays listed in the update info until applied.
        assertTrue(file("p.tmp").isFile() && rm.getUpdateInfo().contains("\"q\""));
        assertTrue(rm.applyPendingPackage("q"));
        assertTrue(ev.contains("updated:q") && file("q").isFile() && !rm.getUpdateInfo().contains("\"q\""));
        answer(list(offerP));
        check();
        await("info:p|"); // already downloaded
        answer("{\"status\":0,\"msg\":\"nothing new\"}");
        check();
        await("info:q|");
        ev.clear();
        // A fresh init after clearing ev must install the waiting p.tmp, then check again and
        // report both p and q as installed.
        init(false);
        await("updated:p"); // though the last answer had no data
        assertArrayEquals(p, read("p"));
        await("info:p,q|");
    }

    @Test public void patchRangeWrongMd5And416() throws Exception {
        Files.write(file("s").toPath(), zip("s", 1));
        byte[] s2 = zip("s", 2), g = zip("g", 1);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // The s offer is sent as patchUrl, so its download is a bsdiff patch from the installed s
        // v1 to v2, and the patched file must equal s2.
        Diff.diff(read("s"), s2, patch);
        serve("s", patch.toByteArray());
        serve("w", zip("w", 1));
        // g.cache holds g's first 10 bytes and prefs map g to its URL, so the download resumes
        // with Range bytes=10- and the 206 body supplies the rest.
        Files.write(file("g.cache").toPath(), Arrays.copyOf(g, 10));
        // h gets the same setup, but its server answers 416; that failure removes h's saved URL
        // from prefs.
        Files.write(file("h.cache").toPath(), "x".getBytes());
        SharedPreferences prefs = app.getSharedPreferences("reswizard_update", 0);
        prefs.edit().putString("g", server.url("/g").toString()).putString("h", server.url("/h").toString()).commit();
        resp.put("/g", new MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes 10-" + (g.length - 1) + "/" + g.length)
                .setBody(new Buffer().write(g, 10, g.length - 10)));
        resp.put("/h", new MockResponse().setResponseCode(416));
        // w's offer carries g's MD5 while w serves its own zip, so the check fails and w.cache is
        // deleted.
        answer(list(offer("s", 2, 0, s2).replace("url", "patchUrl"), offer("w", 1, 0, g), offer("g", 1, 0, g), offer("h", 1, 0, g)));
        init(true);
        await("updated:s");
        await("updated:g");
        await("failed:w:Check file incorrect 2");
        await("failed:h:Response wrong code: 416");
        assertArrayEquals(s2, read("s"));
        assertArrayEquals(g, read("g"));
        assertEquals("bytes=10-", ranges.get("/g"));
        assertFalse(file("w.cache").exists());
        assertNull(prefs.getString("h", null));
    }
}
