// Stand-in for the maker's SDK (not served): asks the React host to reload the JS bundle, by a broadcast to
// this app (there is no JS engine here).
package com.wormpex.sdk.utils;

import android.content.Context;
import android.content.Intent;

public class BundleReloader {
    public static final String ACTION_RELOAD_BUNDLE = "com.wormpex.sdk.RELOAD_BUNDLE";

    public static void reload(Context context) {
        context.sendBroadcast(new Intent(ACTION_RELOAD_BUNDLE).setPackage(context.getPackageName()));
    }
}
