/*
 * Writes string settings into the private react_dev_settings preferences of the context SdkUtils
 * holds; apply saves to disk asynchronously.
 */
package com.obdetro.react.devsupport;

import android.content.Context;

import com.wormpex.sdk.utils.SdkUtils;

/**
 * Developer settings, kept in SharedPreferences.
 */
public class DevSettingsStore {
    private static final String PREFS_NAME = "react_dev_settings";

    public static void putString(String key, String value) {
        SdkUtils.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
