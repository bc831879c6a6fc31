/*
 * Checks what starting the application sets up, as Robolectric creates it from the manifest before
 * each test: the SDK context, the crash handler as the default uncaught-exception handler, the
 * WeChat app id and tracking of the top activity. It also checks that a report written by that
 * handler keeps the build identifiers, and that the splash image id resolves to a drawable.
 */
package com.garronix.ec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obdetro.react.modules.wxcommon.WXAppConfig;
import com.wormpex.sdk.errors.CrashHandler;
import com.wormpex.sdk.utils.ActivityStackUtils;
import com.wormpex.sdk.utils.SdkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The app as Robolectric starts it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startSetsGoingWhatTheAppNeeds() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The application itself must be the SDK's context, so helpers that reach it statically
        // work on the same instance the test holds.
        assertSame(app, SdkUtils.getContext());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertEquals("YOUR_WX_APP_ID_BETA", WXAppConfig.getAppId());
        // setup() takes the activity through create, start and resume, after which the stack
        // utility has to report it as the top activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, ActivityStackUtils.getTopActivity());
    }

    @Test
    public void uncaughtCrashReportKeepsBuildIdentifiers() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash");
        // The handler is called directly on the current thread, so the report is written and the
        // test goes on to read it from files/crash, where exactly one file must exist.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File[] reports = dir.listFiles();
        assertEquals(1, reports.length);
        // The report is a JSON object read as UTF-8; version name and code are checked against
        // fixed values, the id and build number against BuildConfig.
        JSONObject report = new JSONObject(new String(Files.readAllBytes(reports[0].toPath()), "UTF-8"));
        assertEquals(BuildConfig.APPLICATION_ID, report.getString("applicationId"));
        assertEquals("1.0.5", report.getString("appVersionName"));
        assertEquals("5", report.getString("appVersionCode"));
        assertEquals(BuildConfig.BUILD_NUMBER, report.getString("buildNumber"));
        assertTrue(report.getString("exception").contains("boom"));
    }

    @Test
    public void splashImageLoads() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getDrawable(app.getSplashImageId()));
    }
}
