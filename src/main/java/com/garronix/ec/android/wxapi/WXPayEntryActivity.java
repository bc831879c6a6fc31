/*
 * Receives WeChat SDK callbacks for this app: a fresh launch and a reused instance both pass their
 * intent to the shared WeChat API, which calls back onReq or onResp. A PayResp is forwarded to
 * WXPayModule, and the screen closes after any response.
 */
package com.garronix.ec.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obdetro.react.modules.wxpay.WXPayModule;
import com.obdetro.react.wxapi.WXApiHolder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat hands its pay answer to this screen (it must sit at <applicationId>.wxapi); the answer
 * goes on to the JS callback waiting in WXPayModule.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery, so later reads don't see the
        // launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        WXApiHolder.init(this);
        WXApiHolder.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp) {
            WXPayModule.onPayResult((PayResp) resp);
        }
        finish();
    }
}
