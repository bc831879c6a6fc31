// Stand-in for the WeChat open SDK (the served 6.x lacks IWXAPI.isWXAppSupportAPI()), a pay service: creates the API. WeChat counts as installed
// when its package is installed on the device (never here, unless a test installs it). Without it a request sent answers nothing and
// returns false. With it a pay request is answered as WeChat does: it starts the app's <package>.wxapi.WXPayEntryActivity with a PayResp,
// which handleIntent hands to the screen. The answer is unpaid (ERR_USER_CANCEL) unless a test's own call of setPays(true) says otherwise.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String EXTRA_PAY_ERR_CODE = "wechat_stand_in_pay_err_code";
    private static volatile boolean pays;

    /** For tests only: whether WeChat pays the requests sent from now on. */
    public static void setPays(boolean pays) {
        WXAPIFactory.pays = pays;
    }

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private boolean detached;

            @Override
            public boolean registerApp(String id) {
                return !detached && isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return !detached;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return isWXAppInstalled();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq) || !isWXAppInstalled()) {
                    return false;
                }
                String packageName = context.getPackageName();
                context.startActivity(new Intent()
                        .setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_PAY_ERR_CODE, pays ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_PAY_ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_PAY_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }

            @Override
            public void detach() {
                detached = true;
            }
        };
    }
}
