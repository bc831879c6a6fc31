/*
 * Opens React screens of two projects through ActivityStackUtils and sends each dump and profile
 * action with a project id as an extra, then compares the calls each project's bridge recorded.
 * The second test sends an empty id, an id with no instance, an unknown action and a stop for an
 * open project, and expects no calls at all.
 */
package com.obdetro.react.devsupport;

import static com.obdetro.react.devsupport.DumpJSBroadcastReceiver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.obdetro.react.RnHost;
import com.wormpex.sdk.utils.ActivityStackUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Broadcasts to the manifest-declared receiver reach the bridge of the project's own instance. */
public class DumpJSBroadcastReceiverTest extends RnHost {

    /** Opens a React screen of the project; gives the calls that its instance's bridge gets. */
    private static List<String> open(String projectId) throws Exception {
        ActivityStackUtils.openNewVC(null, projectId, null, false, null);
        createStarted();
        // The bridge's own list is returned, so calls made by later broadcasts show up in it.
        return ((ReactApplication) app()).getReactInstanceManager(projectId)
                .getCurrentReactContext().getCatalystInstance().getBridge().getCalls();
    }

    private static void send(Intent intent, String id) {
        app().sendBroadcast(intent.putExtra(EXTRA_PROJECT_ID, id));
        // The receiver runs on the main looper, so idle delivers the broadcast before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachActionCallsTheBridgeOfItsProject() throws Exception {
        List<String> app = open("dump-app"), other = open("dump-other");
        send(new Intent(DUMP_JS_SUMMARY_ACTION), "dump-app");
        send(new Intent(DUMP_JS_CONTEXT_ACTION), "dump-app");
        send(new Intent(START_PROFILE_JS_CONTEXT_ACTION), "dump-app");
        send(new Intent(STOP_PROFILE_JS_CONTEXT_ACTION), "dump-app");
        send(new Intent(DUMP_JS_CONTEXT_ACTION), "dump-other");
        // Summary gives critical memory pressure, context dump gives moderate, and the start
        // action startProfiler naive; the stop action adds a fourth call with a file path.
        assertEquals(Arrays.asList("handleMemoryPressureCritical", "handleMemoryPressureModerate", "startProfiler naive"),
                app.subList(0, 3));
        assertEquals(4, app.size());
        // The profile path holds the project id and a number: /sdcard/v8/dump-app_ then digits
        // then .cpuprofile.
        assertTrue(app.get(3), app.get(3).matches("stopProfiler naive /sdcard/v8/dump-app_\\d+\\.cpuprofile"));
        // Only the bridge of the project named in the broadcast is called.
        assertEquals(Arrays.asList("handleMemoryPressureModerate"), other);
    }

    @Test
    public void refusedBroadcastsCallNothing() throws Exception {
        // "../x" is opened as a real project, so its bridge exists and still records nothing
        // below.
        List<String> calls = open("../x");
        send(new Intent(DUMP_JS_SUMMARY_ACTION), "");
        send(new Intent(DUMP_JS_SUMMARY_ACTION), "unregistered");
        // explicit, so it reaches the receiver past its intent filter
        send(new Intent("BAD_ACTION").setClass(app(), DumpJSBroadcastReceiver.class), "../x");
        send(new Intent(STOP_PROFILE_JS_CONTEXT_ACTION), "../x");
        assertEquals(Arrays.asList(), calls);
    }
}
