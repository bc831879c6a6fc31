package com.obdetro.react.devsupport;

import static com.obdetro.react.devsupport.DumpJSBroadcastReceiver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obdetro.react.init.ReactInstanceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** J19: broadcasts to the manifest-declared receiver reach the bridge of the registered instance. */
@RunWith(RobolectricTestRunner.class)
public class DumpJSBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = register("app", "../x");

    private List<String> register(String... ids) {
        ReactInstanceManager m = new ReactInstanceManager(new ReactApplicationContext(app, ids[0]));
        for (String id : ids) ReactInstanceRegistry.getInstance().register(id, m);
        return m.getCurrentReactContext().getCatalystInstance().getBridge().getCalls();
    }

    private void send(Intent intent, String id) {
        app.sendBroadcast(intent.putExtra(EXTRA_PROJECT_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachActionCallsItsBridgeMethod() {
        send(new Intent(DUMP_JS_SUMMARY_ACTION), "app");
        send(new Intent(DUMP_JS_CONTEXT_ACTION), "app");
        send(new Intent(START_PROFILE_JS_CONTEXT_ACTION), "app");
        send(new Intent(STOP_PROFILE_JS_CONTEXT_ACTION), "app");
        assertEquals(Arrays.asList("handleMemoryPressureCritical", "handleMemoryPressureModerate", "startProfiler naive"),
                calls.subList(0, 3));
        assertEquals(4, calls.size());
        assertTrue(calls.get(3), calls.get(3).matches("stopProfiler naive /sdcard/v8/app_\\d+\\.cpuprofile"));
    }

    @Test
    public void refusedBroadcastsCallNothing() {
        send(new Intent(DUMP_JS_SUMMARY_ACTION), "");
        send(new Intent(DUMP_JS_SUMMARY_ACTION), "unregistered");
        // explicit, so it reaches the receiver past its intent filter
        send(new Intent("BAD_ACTION").setClass(app, DumpJSBroadcastReceiver.class), "app");
        send(new Intent(STOP_PROFILE_JS_CONTEXT_ACTION), "../x");
        assertEquals(Arrays.asList(), calls);
    }
}
