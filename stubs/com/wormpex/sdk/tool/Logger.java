// Stand-in for the maker's SDK (not served): push connection log to Logcat.
package com.wormpex.sdk.tool;

import android.util.Log;

public class Logger {
    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
