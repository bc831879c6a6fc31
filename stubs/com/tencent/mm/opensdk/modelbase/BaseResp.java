// Stand-in for the WeChat open SDK (the served 6.x lacks IWXAPI.isWXAppSupportAPI()), a pay service: a response from WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
}
