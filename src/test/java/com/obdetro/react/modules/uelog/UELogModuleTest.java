/*
 * Checks that UELogModule stores, writes and uploads logs. The test first writes a zipped package
 * file for p13_android at version 7 into the reswizard folder and initializes ResManager. It then
 * sends the shared OkHttp client through a MockWebServer proxy. Two modules, for p13 and q13, send
 * a normal log, a core log and a local log. The test expects exactly two stored records carrying
 * package_info, a line in local_log/local.log, and one upload POST of the stored records, after
 * which the store is empty. The finally block restores a plain client so later tests do not reach
 * the dead server.
 */
package com.obdetro.react.modules.uelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdetro.react.RnHost;
import com.obdetro.reswizard.core.ResManager;
import com.wormpex.sdk.tracker.LogStore;
import com.wormpex.sdk.utils.HttpClientHolder;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** RNXLogMonitorModule stores, writes locally and uploads logs. */
public class UELogModuleTest extends RnHost {
    @Test
    public void logsAreStoredWithPackageInfoWrittenLocallyAndUploaded() throws Exception {
        File dir = new File(app().getFilesDir(), "reswizard");
        dir.mkdirs();
        // The zip's package.json names p13_android at version 7, which is the version expected in
        // the p13 record's package_info; no file is written for q13, and its record has no
        // version.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "p13_android")))) {
            zip.putNextEntry(new ZipEntry("package.json"));
            zip.write(q("{'packageId':'p13_android','version':7}").getBytes());
        }
        ResManager.getInstance().init(app(), "http://127.0.0.1:9/", new ArrayList<>(), true,
                null, null, null, null, null, false);
        LogStore store = LogStore.getInstance(app());
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        // With the server as a proxy, the upload keeps its absolute URL, so the recorded request
        // line shows the real host and path.
        HttpClientHolder.setClient(new OkHttpClient.Builder().proxy(server.toProxyAddress()).build());
        try {
            UELogModule p13 = new UELogModule(ctx("p13")), q13 = new UELogModule(ctx("q13"));
            p13.initialize();
            q13.initialize();
            p13.sendLog(map("{e:'view'}"));
            q13.sendCoreLog(map("{e:'core'}"));
            p13.sendLocalLog(map("{e:'local'}"));

            // Two records, not three: the local log goes to the file and not to the store.
            await(() -> store.readAll().size() == 2);
            List<String> stored = store.readAll();
            List<String> withoutTime = new ArrayList<>();
            for (String record : stored) {
                JSONObject json = new JSONObject(record);
                // The time differs on every run, so it is removed before comparing, and comparing
                // Sets ignores the store's order.
                json.remove("time");
                withoutTime.add(json.toString());
            }
            String head = "{'pkg':'com.garronix.ec.android','app_version':'1.0.5','data':";
            assertEquals(Set.of(q(head + "{'e':'view'},'package_info':{'project_id':'p13','version':7}}"),
                    q(head + "{'e':'core'},'package_info':{'project_id':'q13'}}")), Set.copyOf(withoutTime));
            String local = new String(Files.readAllBytes(new File(app().getFilesDir(), "local_log/local.log").toPath()));
            assertTrue(local, local.contains(q(" UELogModule {'e':'local'}\n")));

            p13.sendLogImmediately();
            RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("POST http://log-test.example/log/upload HTTP/1.1", upload.getRequestLine());
            // stored still holds the records with their times, so the body must be exactly those
            // strings, in store order, joined as a JSON array.
            assertEquals("[" + String.join(",", stored) + "]", upload.getBody().readUtf8());
            // The enqueued MockResponse defaults to 200, and after that successful upload the
            // store drains.
            await(() -> store.readAll().isEmpty());
        } finally {
            HttpClientHolder.setClient(new OkHttpClient());
            server.shutdown();
        }
    }
}
