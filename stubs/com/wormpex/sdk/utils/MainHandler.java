// Stand-in for the maker's SDK (not served): a Handler on the main thread.
package com.wormpex.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static Handler handler;

    public static synchronized Handler get() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
