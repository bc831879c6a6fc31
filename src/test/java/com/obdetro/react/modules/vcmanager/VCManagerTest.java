/*
 * Drives VCManager the way JS calls it, with a Js callback whose got list gathers every answer in
 * order. The tests cover opening screens (the intent extras and the vcId answered to JS), going
 * back and closing through the activity stack, and view history kept per screen and dropped once
 * that screen closes. They also cover sendScheme, which is answered by the first schemeCallBack or
 * with an empty map when no activity handles the scheme, and auto rotation that follows the
 * accelerometer only for the current activity. open pairs openNewVC with the controller of the
 * next started activity, so the screen exists before later calls look it up by id.
 */
package com.obdetro.react.modules.vcmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.obdetro.react.RnHost;
import com.obdetro.react.activityfork.ReactActivity1;
import com.obdetro.react.activityfork.ReactActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.List;

/** RNXViewControllerManager as JS calls it. */
public class VCManagerTest extends RnHost {
    /**
     * One instance per test, so the indexes into got count every earlier answer of that test,
     * including those of open.
     */
    private final Js js = new Js();

    /** JS opens a screen, the host creates it. */
    private ActivityController<Activity> open(VCManager vc, String projectId, String params) throws Exception {
        // openNewVC only starts an intent; the returned controller comes from createStarted, which
        // the tests use as the created screen.
        vc.openNewVC(projectId, map(params), js);
        return createStarted();
    }

    private String lastVcId() {
        // The open answer is a list [null, vcId]; its second item is turned into the String that
        // backToVC, closeVC and recordViewHistory take, e.g. [null, 3] gives "3".
        return "" + ((List<?>) js.got.get(js.got.size() - 1)).get(1);
    }

    @Test
    public void openBackToAndCloseScreens() throws Exception {
        ActivityController<ReactActivity1> used = Robolectric.buildActivity(ReactActivity1.class).setup();
        used.get().finish();
        used.destroy(); // so ReactActivity1 is the class handed out next
        // the module of the project's own instance; each screen's resume makes it the current one
        VCManager vc = (VCManager) ((ReactApplication) app()).getReactInstanceManager("p14").getNativeModule("RNXViewControllerManager");
        // host is given as 'TRUE' in capitals and must still become a true boolean extra, and the
        // nested data map must arrive as a Bundle.
        Activity first = open(vc, "p14", "{tag:'t',host:'TRUE',data:{k:'v'}}").get();
        Intent intent = first.getIntent();
        String firstId = lastVcId();
        assertEquals(ReactActivity1.class, first.getClass());
        // Arrays.asList is used because List.of rejects the null first item; the id JS gets equals
        // the intent's vcId extra.
        assertEquals(List.of(Arrays.asList(null, intent.getIntExtra("vcId", -1))), js.got);
        assertEquals("p14", intent.getStringExtra("projectId"));
        assertEquals("t", intent.getStringExtra("tag"));
        assertTrue(intent.getBooleanExtra("host", false));
        assertEquals("v", intent.getBundleExtra("data").getString("k"));

        Activity second = open(vc, "p14", "{}").get();
        // Going back starts ReactActivity1 with exactly CLEAR_TOP and SINGLE_TOP, which in Android
        // brings the existing first screen forward and clears those above it instead of creating a
        // new one.
        vc.backToVC(firstId);
        Intent back = idleAndNextStarted();
        assertEquals(ReactActivity1.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());

        // Closing the current screen finishes only the second one; the first then closes by its
        // id.
        vc.closeCurrentVC();
        idleAndNextStarted();
        assertTrue(second.isFinishing() && !first.isFinishing());
        vc.closeVC(firstId);
        assertTrue(first.isFinishing());
        vc.closeVC("-1"); // no such screen in the stack: nothing to close
    }

    @Test
    public void viewHistoryListsOpenScreens() throws Exception {
        VCManager vc = new VCManager(ctx("p15"));
        ActivityController<Activity> screen = open(vc, "p15", "{tag:'t15'}");
        WritableArray names = Arguments.createArray();
        names.pushString("home");
        names.pushString("detail");
        // The names are tied to the screen's vcId and are reported in order with the project id
        // and tag it was opened with.
        vc.recordViewHistory(lastVcId(), names);
        vc.queryViewHistory(js);
        screen.get().finish();
        screen.destroy();
        vc.queryViewHistory(js);

        // got[0] is the open answer and got[1] and got[2] are the two queries. Only the last two
        // entries are checked, because the history may also hold other screens. The second query
        // must be exactly two shorter, e.g. 5 entries then 3.
        ReadableArray open = (ReadableArray) js.got.get(1), afterClose = (ReadableArray) js.got.get(2);
        int n = open.size();
        assertEquals(q("{'name':'home','projectId':'p15','tag':'t15'}"), json(open.getMap(n - 2)));
        assertEquals(q("{'name':'detail','projectId':'p15','tag':'t15'}"), json(open.getMap(n - 1)));
        assertEquals(n - 2, afterClose.size());
    }

    @Test
    public void sendSchemeResolvesWithCallBackDataOrEmptyWhenNothingOpensIt() throws Exception {
        // Registering this filter for ReactActivity2 makes rnx16 links resolvable, while nothing16
        // stays unresolved.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("rnx16");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName(app(), ReactActivity2.class), filter);
        VCManager vc = new VCManager(ctx("p16"));

        vc.sendScheme("rnx16://pick", js);
        assertEquals("rnx16://pick", idleAndNextStarted().getDataString());
        // sendScheme does not answer at once; it waits for a schemeCallBack with the same URL.
        assertEquals(0, js.got.size());
        vc.schemeCallBack("rnx16://pick", map("{data:{id:7}}"));
        // A second callback for the same URL gives no second answer: got ends with the first
        // callback's data and the empty map for the scheme nothing opens.
        vc.schemeCallBack("rnx16://pick", map("{data:{id:8}}"));
        vc.sendScheme("nothing16://x", js);

        assertEquals(2, js.got.size());
        assertEquals(q("{'data':{'id':7}}"), json(js.got.get(0)));
        assertEquals("{}", json(js.got.get(1)));
    }

    @Test
    public void autoRotationFollowsSensorUntilDisabledAndRejectsWithoutActivity() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = app().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(accelerometer);
        ReactApplicationContext ctx = ctx("p17");
        VCManager vc = new VCManager(ctx);
        // No activity is current yet, so this call is rejected, which is the first entry of got.
        vc.setCurrentVCAutoRotation(true, 0, js);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ctx.onHostResume(activity);

        vc.setCurrentVCAutoRotation(true, 0, js);
        // Gravity of 9.8 along x means the device lies on its side, giving landscape; along y
        // later, it stands upright, giving portrait.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0, 0}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        ctx.onHostResume(next);
        vc.setCurrentVCAutoRotation(true, 0, js); // now the next screen turns, the first one no longer
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9.8f, 0}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, next.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Disabling stops the turning, so the later landscape event leaves the next screen in
        // portrait.
        vc.setCurrentVCAutoRotation(false, 0, js);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0, 0}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, next.getRequestedOrientation());
        // One rejection, then true for each of the three calls made while an activity was current:
        // two enables and the disable.
        assertEquals(List.of("reject 1", true, true, true), js.got);
    }
}
