/*
 * Tests the bundle load settings form on a plain activity. bind shows one HybridIdDetail of a
 * list; the save buttons check the form and toast the first bad field, or write the whole list as
 * JSON to the react_dev_settings preferences and then call the close callback or broadcast a
 * reload; confirmExit closes at once or asks first when the form has unsaved edits. The closed
 * counter records calls of the close callback.
 */
package com.obdetro.react.devsupport.view;

import static com.obdetro.react.devsupport.InitEnvironment.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.react.R;
import com.obdetro.react.devsupport.HybridIdDetail;
import com.obdetro.react.devsupport.InitEnvironment;
import com.wormpex.sdk.utils.BundleReloader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The bundle load settings form. */
@RunWith(RobolectricTestRunner.class)
public class ReactJsBundleSettingViewTest {
    /**
     * View ids of the form's fields, the Chrome debug checkbox and the save button.
     */
    private static final int ID = R.id.dev_jsbundle_et_hybridId, HOST = R.id.dev_jsbundle_et_host,
            PORT = R.id.dev_jsbundle_et_port, BRANCH = R.id.dev_jsbundle_et_beta_branch,
            CHROME = R.id.dev_jsbundle_cb_debug, SAVE = R.id.dev_jsbundle_detail_save;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit makes a new test object per test, so each test gets its own activity and form.
     */
    private final ReactJsBundleSettingView view = new ReactJsBundleSettingView(activity);
    private int closed;

    private static HybridIdDetail entry(String id, InitEnvironment env) {
        HybridIdDetail d = new HybridIdDetail();
        d.hybridId = id;
        d.curModule = env;
        return d;
    }

    private void bind(int position, HybridIdDetail... details) {
        // position picks which entry of the list the form edits; the callback adds one to closed.
        view.bind(Arrays.asList(details), position, () -> closed++);
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void set(int id, String s) {
        ((TextView) view.findViewById(id)).setText(s);
    }

    private boolean checked(int id) {
        return ((CompoundButton) view.findViewById(id)).isChecked();
    }

    private void click(int id) {
        view.findViewById(id).performClick();
    }

    private String stored() {
        // Mode 0 is private; the key holds the saved list as a JSON array, or nothing when no save
        // succeeded.
        return activity.getSharedPreferences("react_dev_settings", 0).getString("key_js_bundle_load_way_data", null);
    }

    private void assertToast(String field) {
        // The expected toast is the resource string formatted with the name of the failing field.
        assertEquals(activity.getString(R.string.pub_react_jsload_way_modify_check, field), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindShowsTheEntry() {
        HybridIdDetail d = entry("shop", DEV);
        d.host = "10.0.2.2";
        d.port = "8081";
        d.debugMode = true;
        d.betaBranch = "feature";
        // Position 1 shows d, not "other"; its DEV module checks the local server button, and
        // debugMode checks its box.
        bind(1, entry("other", BETA), d);
        assertEquals(Arrays.asList("shop", "10.0.2.2", "8081", "feature"),
                Arrays.asList(text(ID), text(HOST), text(PORT), text(BRANCH)));
        assertTrue(checked(R.id.dev_jsbundle_rb_local_server) && checked(R.id.dev_jsbundle_cb_debug_mode));
        assertFalse(checked(R.id.dev_jsbundle_rb_beta) || checked(CHROME));
    }

    @Test
    public void invalidSaveToastsAndStoresNothing() {
        // A null hybridId with a host but no port fails on the id first.
        HybridIdDetail d = entry(null, DEV);
        d.host = "h";
        bind(0, d);
        click(SAVE);
        assertToast("hybridId");
        set(ID, "shop");
        click(SAVE);
        // With the id set, the missing port is the next failure.
        assertToast("Host或者Port");
        click(R.id.dev_jsbundle_rb_beta);
        click(SAVE);
        // The beta choice needs a branch, and none is set.
        assertToast("分支");
        // The id typed into the form is not copied into the entry when save fails.
        assertNull(d.hybridId); // a failed save changes nothing, not even the hybridId
        assertNull(stored());
        assertEquals(0, closed);
    }

    @Test
    public void saveStoresWholeListAndCloses() throws Exception {
        bind(0, entry("shop", RELEASE), entry("other", BETA));
        // Moving a RELEASE entry to the local server with host and port set makes the form valid.
        click(R.id.dev_jsbundle_rb_local_server);
        set(HOST, "10.0.2.2");
        set(PORT, "8081");
        click(R.id.dev_jsbundle_cb_debug_frame);
        click(SAVE);
        JSONArray list = new JSONArray(stored());
        JSONObject first = list.getJSONObject(0);
        assertEquals(2, list.length());
        // The module is stored by name, the port as text and the debug frame flag from the
        // checkbox click.
        assertEquals("DEV 8081 true", first.get("curModule") + " " + first.get("port") + " " + first.get("debugFrame"));
        // The second entry is written unchanged, so save writes the whole list.
        assertEquals("other", list.getJSONObject(1).get("hybridId"));
        assertEquals(1, closed);
    }

    @Test
    public void saveReloadStoresAndReloadsWithoutClosing() {
        bind(0, entry("shop", RELEASE));
        // Save and reload stores the list, sends the reload broadcast and leaves the form open.
        click(R.id.dev_jsbundle_detail_save_reload);
        assertTrue(stored().contains("\"shop\""));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(BundleReloader.ACTION_RELOAD_BUNDLE, sent.get(sent.size() - 1).getAction());
        assertEquals(0, closed);
    }

    @Test
    public void chromeDebugStaysWithTheOtherEntry() {
        HybridIdDetail other = entry("other", DEV);
        other.debugInChrome = true;
        bind(0, entry("shop", RELEASE), other);
        click(CHROME);
        // Only one entry may debug in Chrome: the toast names the entry that has it, and the box
        // stays unchecked.
        assertEquals("other已处于DebugInChrome模式", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(CHROME));
    }

    @Test
    public void confirmExitAsksOnlyWithUnsavedEdits() {
        bind(0, entry("shop", RELEASE));
        // With nothing edited, the form closes at once and shows no dialog.
        view.confirmExit();
        assertEquals(1, closed);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        set(ID, "shop2");
        view.confirmExit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, closed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The close runs only after the dialog's click is processed on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, closed);
    }
}
