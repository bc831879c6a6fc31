/*
 * Starts WeChat payments from JavaScript and routes each result back to the callback stored in the
 * static sPayCallback. pay builds a PayReq from the map, using the app id from WXAppConfig, and
 * sends it through the api held by WXApiHolder. The public static onPayResult(PayResp) delivers
 * the result and clears the callback. The module registers as a lifecycle listener in initialize
 * and removes itself on destroy, when the holder is also released. If the host resumes while a
 * callback is still pending, the payment is reported as cancelled by the user.
 */
package com.obdetro.react.modules.wxpay;

import android.support.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.obdetro.react.modules.wxcommon.WXAppConfig;
import com.obdetro.react.wxapi.WXApiHolder;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.wormpex.sdk.utils.StringUtils;

public class WXPayModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    private static final String KEY_PARTNER_ID = "partnerId";
    private static final String KEY_PREPAY_ID = "prepayId";
    private static final String KEY_PACKAGE_VALUE = "packageValue";
    private static final String KEY_NONCE_STR = "nonceStr";
    private static final String KEY_TIMESTAMP = "timeStamp";
    private static final String KEY_SIGN = "sign";
    /**
     * Error code given to a pending callback when a new pay call displaces it.
     */
    private static final int CODE_DUPLICATE_CALL = -100;

    /**
     * Static, so onPayResult can reach it without a module instance; at most one payment is
     * pending at a time.
     */
    private static Callback sPayCallback;

    public WXPayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNXWXPay";
    }

    @Override
    public void initialize() {
        super.initialize();
        getReactApplicationContext().addLifecycleEventListener(this);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        WXApiHolder.release();
        getReactApplicationContext().removeLifecycleEventListener(this);
    }

    @ReactMethod
    public void pay(ReadableMap payReq, Callback callback) {
        // 参数检验
        if (payReq == null) {
            // A null request is answered at once as a user cancel, with errCode as the only entry.
            callback.invoke(getResultMap(BaseResp.ErrCode.ERR_USER_CANCEL));
            return;
        }

        WXApiHolder.init(getReactApplicationContext());
        PayReq request = new PayReq();
        request.appId = WXAppConfig.getAppId();
        // Missing keys leave the matching PayReq fields unset; for example, a map without "sign"
        // sends a request with no sign.
        if (payReq.hasKey(KEY_PARTNER_ID))
            request.partnerId = payReq.getString(KEY_PARTNER_ID);
        if (payReq.hasKey(KEY_PREPAY_ID))
            request.prepayId = payReq.getString(KEY_PREPAY_ID);
        if (payReq.hasKey(KEY_PACKAGE_VALUE))
            request.packageValue = payReq.getString(KEY_PACKAGE_VALUE);
        if (payReq.hasKey(KEY_NONCE_STR))
            request.nonceStr = payReq.getString(KEY_NONCE_STR);
        if (payReq.hasKey(KEY_TIMESTAMP))
            request.timeStamp = payReq.getString(KEY_TIMESTAMP);
        if (payReq.hasKey(KEY_SIGN))
            request.sign = payReq.getString(KEY_SIGN);

        IWXAPI api = WXApiHolder.getApi();
        // When no api is available, the callback is neither stored nor invoked.
        if (api != null) {
            // 当前正处于重复调用
            if (sPayCallback != null) {
                // The earlier callback receives -100 and is cleared before the new one is stored,
                // so each callback is invoked once.
                onPayResult(CODE_DUPLICATE_CALL);
            }
            sPayCallback = callback;
            api.sendReq(request);
        }
    }

    /**
     * Does nothing when no callback is pending, so a result that arrives after onHostResume has
     * already reported a cancel is dropped.
     */
    public static void onPayResult(PayResp resp) {
        if (sPayCallback != null) {
            WritableMap map = getResultMap(resp);
            sPayCallback.invoke(map);
            sPayCallback = null;
        }
    }

    @NonNull
    private static WritableMap getResultMap(PayResp resp) {
        WritableMap map = Arguments.createMap();
        // A null response produces an empty map.
        if (resp != null) {
            map.putInt("errCode", resp.errCode);
            map.putString("errString", StringUtils.nullToEmpty(resp.errStr));
            map.putString("returnKey", StringUtils.nullToEmpty(resp.returnKey));
        }
        return map;
    }

    @Override
    public void onHostStart() {
    }

    @Override
    public void onHostStop() {
    }

    /**
     * Assumes sPayCallback is non-null; both callers check this first.
     */
    private static void onPayResult(int code) {
        WritableMap map = getResultMap(code);
        sPayCallback.invoke(map);
        sPayCallback = null;
    }

    @NonNull
    private static WritableMap getResultMap(int code) {
        WritableMap map = Arguments.createMap();
        map.putInt("errCode", code);
        return map;
    }

    @Override
    public void onHostResume() {
        // Returning to the app with a payment still pending settles it as a user cancel and clears
        // the callback.
        if (sPayCallback != null) {
            onPayResult(BaseResp.ErrCode.ERR_USER_CANCEL);
        }
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
    }
}
