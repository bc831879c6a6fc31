// Stand-in for the maker's SDK (not served): the application context, set at start.
package com.wormpex.sdk.utils;

import android.content.Context;

public class SdkUtils {
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
