/*
 * Receives broadcasts that drive debugging of a project's JavaScript context, with the project
 * chosen by the PROJECT_ID extra. Each broadcast is checked in order: the project id must be
 * non-empty, the React instance manager for that id must be found in the registry, and that
 * manager must have a current React context. Only then is the intent action dispatched to a bridge
 * call. These calls handle memory pressure at the critical or moderate level, start the "naive"
 * profiler, or stop it and write a .cpuprofile file under /sdcard/v8.
 */
package com.obdetro.react.devsupport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.obdetro.react.init.ReactInstanceRegistry;
import com.wormpex.sdk.utils.LogUtils;

import java.io.File;
import java.io.IOException;

public class DumpJSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Action strings the broadcast must carry; the intent filter that routes them to this receiver
     * is declared elsewhere.
     */
    public static final String START_PROFILE_JS_CONTEXT_ACTION = "START_PROFILE_JS_CONTEXT_ACTION";
    public static final String STOP_PROFILE_JS_CONTEXT_ACTION = "STOP_PROFILE_JS_CONTEXT_ACTION";
    public static final String DUMP_JS_CONTEXT_ACTION = "DUMP_JS_CONTEXT_ACTION";
    public static final String DUMP_JS_SUMMARY_ACTION = "DUMP_JS_SUMMARY_ACTION";

    public static final String EXTRA_PROJECT_ID = "PROJECT_ID";

    public static final String TAG = DumpJSBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String projectId = intent.getStringExtra(EXTRA_PROJECT_ID);
        if (TextUtils.isEmpty(projectId)) {
            LogUtils.e(TAG, "Empty project id, cannot dump js context");
            return;
        }

        // The directory is created before the manager lookup, so it exists even when a broadcast
        // is rejected later; the result of mkdirs is not checked.
        File file = new File("/sdcard/v8");
        if (!file.exists()) {
            file.mkdirs();
        }

        ReactInstanceManager reactInstanceManager = ReactInstanceRegistry.getInstance().getReactInstanceManager(projectId);
        if (reactInstanceManager == null) {
            LogUtils.e(TAG, "ReactInstanceManager is null, cannot dump js context");
            return;
        }
        if (reactInstanceManager.getCurrentReactContext() == null) {
            LogUtils.e(TAG, "React context is not created, cannot dump js context");
            return;
        }

        String action = intent.getAction();
        switch (action) {
            case DUMP_JS_SUMMARY_ACTION: {
                LogUtils.e(TAG, "Dump js context summary " + projectId);
                // The summary action maps to the critical memory-pressure call and the detail
                // action below maps to the moderate one.
                reactInstanceManager.getCurrentReactContext().getCatalystInstance().getBridge().handleMemoryPressureCritical();
                break;
            }
            case DUMP_JS_CONTEXT_ACTION: {
                LogUtils.e(TAG, "Dump js context detail " + projectId);
                reactInstanceManager.getCurrentReactContext().getCatalystInstance().getBridge().handleMemoryPressureModerate();
                break;
            }
            case START_PROFILE_JS_CONTEXT_ACTION: {
                LogUtils.e(TAG, "start profile js context " + projectId);
                reactInstanceManager.getCurrentReactContext().getCatalystInstance().getBridge().startProfiler("naive");
                break;
            }
            case STOP_PROFILE_JS_CONTEXT_ACTION: {
                LogUtils.e(TAG, "stop profile js context " + projectId);
                // The file name is built from the project id taken from the intent, for example
                // "shop_1700000000000.cpuprofile", so the id decides where the file would land.
                File profileFile = new File(file, projectId + "_" + System.currentTimeMillis() + ".cpuprofile");
                // An id such as "../x" resolves outside /sdcard/v8; in that case the profiler is
                // not stopped and the broadcast ends here.
                if (!isInsideDirectory(file, profileFile)) {
                    LogUtils.e(TAG, "Invalid project id, cannot write profile: " + projectId);
                    break;
                }
                String filename = profileFile.getPath();
                reactInstanceManager.getCurrentReactContext().getCatalystInstance().getBridge().stopProfiler("naive", filename);
                break;
            }
            default: {
                LogUtils.e(TAG, "Wrong action name: " + action);
                break;
            }
        }
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links, before they are
     * compared. The trailing separator keeps a sibling like /sdcard/v8x from matching /sdcard/v8.
     * Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File child) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return child.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
