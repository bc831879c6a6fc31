/*
 * Tells JavaScript whether the WeChat app is installed and whether it supports the API, using the
 * shared IWXAPI held by WXApiHolder. It also exports the configured app id as the constant APPID.
 * Each query initializes the holder first and answers false when no api is available.
 */
package com.obdetro.react.modules.wxcommon;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obdetro.react.wxapi.WXApiHolder;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

public class WXAPIModule extends ReactContextBaseJavaModule {

    public WXAPIModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNXWXApi";
    }

    @ReactMethod
    public void isWXAppInstalled(String APPID, Callback callback) {
        // The holder is initialized on every call because WXPayModule releases it when the React
        // instance is destroyed.
        WXApiHolder.init(getReactApplicationContext());
        IWXAPI api = WXApiHolder.getApi();
        if(api != null){
            callback.invoke(api.isWXAppInstalled());
        }else{
            callback.invoke(false);
        }
    }

    @ReactMethod
    public void isWXAppSupportAPI(String APPID, Callback callback) {
        WXApiHolder.init(getReactApplicationContext());
        IWXAPI api = WXApiHolder.getApi();
        if(api != null){
            callback.invoke(api.isWXAppSupportAPI());
        }else{
            callback.invoke(false);
        }

    }


    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        // React collects constants when it sets up the module, so APPID reflects the production or
        // beta choice made at that point.
        constants.put("APPID", WXAppConfig.getAppId());
        return constants;
    }
}
