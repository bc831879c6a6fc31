// Stand-in for the maker's SDK (not served): Logcat, and a local log file (files/local_log/local.log) that
// writeLocal and record append to.
package com.wormpex.sdk.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void record(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        writeLocal(tag, msg);
    }

    public static synchronized void writeLocal(String tag, String msg) {
        File dir = new File(SdkUtils.getContext().getFilesDir(), "local_log");
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "local.log"), true)) {
            writer.write(System.currentTimeMillis() + " " + tag + " " + msg + "\n");
        } catch (IOException e) {
            Log.e("LogUtils", "writeLocal", e);
        }
    }
}
