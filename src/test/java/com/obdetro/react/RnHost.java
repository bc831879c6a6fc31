/*
 * Base for the React Native module and dev tool tests, running under Robolectric with the app it
 * starts. It builds JS arguments from JSON, records what callbacks and promises receive, creates
 * the activity the code under test started last, registers WeChat as installed, and waits in real
 * time for a condition.
 */
package com.obdetro.react;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The React Native host's part in the module and dev tool tests, over the app Robolectric started. */
@RunWith(RobolectricTestRunner.class)
public abstract class RnHost {
    /** A JS callback or promise: keeps what it gets (several arguments as a list). */
    public static class Js implements Callback, Promise {
        public final List<Object> got = new ArrayList<>();

        @Override
        public void invoke(Object... args) {
            // One argument is kept as it is, several as one list, so a test compares got the same
            // way for callbacks and promises; no arguments give an empty list.
            got.add(args.length == 1 ? args[0] : Arrays.asList(args));
        }

        @Override
        public void resolve(Object value) {
            got.add(value);
        }

        @Override
        public void reject(String code, String message) {
            // Only the code is kept, prefixed with "reject ", so a rejection differs from a
            // resolved string.
            got.add("reject " + code);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static ReactApplicationContext ctx(String projectId) {
        // Each call makes a new context for the given project id over the one application.
        return new ReactApplicationContext(app(), projectId);
    }

    /** A JS object from lenient JSON. */
    protected static WritableMap map(String json) throws Exception {
        return Arguments.fromJsonObject(new JSONObject(json));
    }

    protected static String json(Object map) {
        return Arguments.toJsonObject((ReadableMap) map).toString();
    }

    protected static String q(String s) {
        // Lets tests write JSON with single quotes inside Java strings: q("{'a':1}") gives
        // {"a":1}.
        return s.replace('\'', '"');
    }

    protected static Intent idleAndNextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first runs posted work that starts activities; getNextStartedActivity takes the
        // intent off the queue, so each start is returned once.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Creates the screen started last, as Android would. */
    protected static ActivityController<Activity> createStarted() throws Exception {
        Intent intent = idleAndNextStarted();
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    protected static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // A package named like WeChat's in the shadow package manager makes code that checks for
        // WeChat find it installed.
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 10 s of real time without running the main looper, for work done on other
        // threads.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
