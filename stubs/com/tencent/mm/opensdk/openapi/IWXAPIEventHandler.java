// Stand-in for the WeChat open SDK (the served 6.x lacks IWXAPI.isWXAppSupportAPI()), a pay service: takes what WeChat hands to the app's entry screen.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
