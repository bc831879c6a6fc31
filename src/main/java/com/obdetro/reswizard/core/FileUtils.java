package com.obdetro.reswizard.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.wormpex.sdk.utils.LogUtil;
import com.wormpex.sdk.utils.SdkUtils;

import java.io.File;

public class FileUtils {
    private static final String TAG = "ResFileUtils";

    /**
     * Deletes the file; failMsg is logged when it is still there afterwards.
     */
    static void deleteFile(File file, String failMsg) {
        if (!file.delete() && file.exists()) {
            LogUtil.e(TAG, failMsg);
        }
    }

    /**
     * The app's versionName, "" when it can't be read.
     */
    static String appVersion() {
        Context context = SdkUtils.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "Cannot read versionName", e);
            return "";
        }
    }

    /**
     * The leading number of a version name: "3.2.1" gives 3; none gives 0.
     */
    static int versionLevel(String version) {
        int level = 0;
        for (int i = 0; version != null && i < version.length(); i++) {
            char c = version.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
            level = level * 10 + (c - '0');
        }
        return level;
    }
}
