// Stand-in for the maker's SDK (not served): Logcat, with record() also kept in the local log.
package com.wormpex.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void record(String tag, String msg) {
        LogUtils.record(tag, msg);
    }
}
