package com.obdetro.kit.application;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obdetro.react.activityfork.ReactActivityStack;
import com.obdetro.react.init.ReactInstanceRegistry;
import com.obdetro.react.modules.RNXPackage;
import com.obdetro.react.modules.wxcommon.WXAppConfig;
import com.wormpex.sdk.errors.CrashHandler;
import com.wormpex.sdk.utils.ActivityStackUtils;
import com.wormpex.sdk.utils.SdkUtils;
import com.wormpex.standardwormpex.ConfigLoader;

import java.util.Collections;

/**
 * Sets going what every process of the app needs: the SDK context, the crash handler, the React
 * screen stack, screen tracking and the @ConfigKey values. Each project's screens share one React
 * instance, created with the app's modules on first use.
 */
public abstract class RNXBaseApplication extends Application implements ReactApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        SdkUtils.setContext(this);
        CrashHandler.getInstance().init(this);
        ReactActivityStack.getInstance().register(this);
        ActivityStackUtils.init(this);
        ConfigLoader.load(this, WXAppConfig.class);
    }

    @Override
    public synchronized ReactInstanceManager getReactInstanceManager(String projectId) {
        ReactInstanceManager manager = ReactInstanceRegistry.getInstance().getReactInstanceManager(projectId);
        if (manager == null) {
            manager = new ReactInstanceManager(new ReactApplicationContext(this, projectId),
                    Collections.<ReactPackage>singletonList(new RNXPackage()));
            ReactInstanceRegistry.getInstance().register(projectId, manager);
        }
        return manager;
    }

    /**
     * Drawable shown while the app starts.
     */
    public abstract int getSplashImageId();
}
