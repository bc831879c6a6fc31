/*
 * Sets up the application on top of its base class. After base startup it registers, in the main
 * process only, a crash callback that adds build details to each crash report, and it supplies the
 * splash drawable.
 */
package com.garronix.ec.android;

import com.obdetro.kit.application.RNXBaseApplication;
import com.obdetro.react.utils.ProcessUtil;
import com.wormpex.sdk.errors.CrashHandler;

import java.util.Map;

public class MainApplication extends RNXBaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Other processes of the app skip this, so the crash callback is added only by the main
        // process.
        if (ProcessUtil.isMainProcess(getApplicationContext())) {
            registerCrashInfo();
        }
    }

    @Override
    public int getSplashImageId() {
        return R.drawable.launchimage_02;
    }

    public void registerCrashInfo() {
        CrashHandler.getInstance().addCrashInfoCallback(new CrashHandler.CrashInfoCallback() {
            @Override
            public void onCrash(Thread thread, Throwable throwable, Map<String, String> customMap) {
                customMap.put("applicationId", BuildConfig.APPLICATION_ID);
                customMap.put("appVersionName", BuildConfig.VERSION_NAME);
                customMap.put("appVersionCode", String.valueOf(BuildConfig.VERSION_CODE));
                customMap.put("buildNumber", BuildConfig.BUILD_NUMBER);
            }
        });
    }
}
