package com.obdetro.kit.application;

import android.app.Application;

import com.obdetro.react.activityfork.ReactActivityStack;
import com.obdetro.react.modules.wxcommon.WXAppConfig;
import com.wormpex.sdk.errors.CrashHandler;
import com.wormpex.sdk.utils.ActivityStackUtils;
import com.wormpex.sdk.utils.SdkUtils;
import com.wormpex.standardwormpex.ConfigLoader;

/**
 * Sets going what every process of the app needs: the SDK context, the crash handler, the React
 * screen stack, screen tracking and the @ConfigKey values.
 */
public abstract class RNXBaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SdkUtils.setContext(this);
        CrashHandler.getInstance().init(this);
        ReactActivityStack.getInstance().register(this);
        ActivityStackUtils.init(this);
        ConfigLoader.load(this, WXAppConfig.class);
    }

    /**
     * Drawable shown while the app starts.
     */
    public abstract int getSplashImageId();
}
