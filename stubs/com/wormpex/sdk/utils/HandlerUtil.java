// Stand-in for the maker's SDK (not served): the Handler for delayed SDK work, on the main thread.
package com.wormpex.sdk.utils;

import android.os.Handler;

public class HandlerUtil {
    public static Handler getHandler() {
        return MainHandler.get();
    }
}
