// Stand-in for the maker's SDK (not served): stack trace as text.
package com.wormpex.sdk.errors;

import android.util.Log;

public class ErrorUtil {
    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
