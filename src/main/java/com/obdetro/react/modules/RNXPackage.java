/*
 * Supplies the native modules React registers for a context: WXPayModule, WXAPIModule, UELogModule
 * and VCManager, each built fresh for the given reactContext.
 */
package com.obdetro.react.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obdetro.react.modules.uelog.UELogModule;
import com.obdetro.react.modules.vcmanager.VCManager;
import com.obdetro.react.modules.wxcommon.WXAPIModule;
import com.obdetro.react.modules.wxpay.WXPayModule;

import java.util.Arrays;
import java.util.List;

/**
 * The app's native modules, created on each project's React context.
 */
public class RNXPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, so callers can't add modules to it or remove any.
        return Arrays.<NativeModule>asList(
                new WXPayModule(reactContext),
                new WXAPIModule(reactContext),
                new UELogModule(reactContext),
                new VCManager(reactContext));
    }
}
