/*
 * Holds one lazily created WeChat API in a static field. init creates and registers it once, using
 * the application context. getApi returns null before init or after release, and release detaches
 * the API so the next init builds a new one.
 */
package com.obdetro.react.wxapi;

import android.content.Context;

import com.obdetro.react.modules.wxcommon.WXAppConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * One WeChat API for the app, created for the configured app id.
 */
public class WXApiHolder {
    private static IWXAPI api;

    public static synchronized void init(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), WXAppConfig.getAppId(), true);
            api.registerApp(WXAppConfig.getAppId());
        }
    }

    public static synchronized IWXAPI getApi() {
        return api;
    }

    public static synchronized void release() {
        if (api != null) {
            api.detach();
            api = null;
        }
    }
}
