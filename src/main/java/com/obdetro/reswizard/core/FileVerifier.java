package com.obdetro.reswizard.core;

import android.text.TextUtils;

import com.wormpex.sdk.utils.FileHashUtil;
import com.wormpex.sdk.utils.LogUtil;

import java.io.File;

public class FileVerifier {
    private static final String TAG = "ResFileVerifier";

    /**
     * True when the file's MD5 equals md5 (case ignored). An empty md5 or an unreadable file
     * fails. from names the caller in the log: 1 apply pending, 2 patched file, 3 full download.
     */
    static boolean verify(File file, String md5, int from) {
        String actual = FileHashUtil.hash(file);
        boolean ok = !TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(actual);
        if (!ok) {
            String msg = String.format("verify() fail. from=%s file=%s expected=%s actual=%s", from, file.getName(), md5, actual);
            LogUtil.e(TAG, msg);
            LogUtil.record("QPPackage", msg);
        }
        return ok;
    }
}
