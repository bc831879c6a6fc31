// Stand-in for the maker's SDK (not served): debug log to Logcat.
package com.wormpex.sdk.tool;

import android.util.Log;

public class LogUtil {
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
