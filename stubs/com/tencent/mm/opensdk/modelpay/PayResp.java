// Stand-in for the WeChat open SDK (the served 6.x lacks IWXAPI.isWXAppSupportAPI()), a pay service: the result of a pay request.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String returnKey;
}
