package com.obdetro.reswizard.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The MD5 of the last verified download of each package, keyed by package id.
 */
public class Md5Store {
    private static final String PREFS_NAME = "reswizard_md5";
    private final SharedPreferences prefs;

    Md5Store(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    SharedPreferences getPrefs() {
        return prefs;
    }
}
