// Stand-in for the WeChat open SDK (the served 6.x lacks IWXAPI.isWXAppSupportAPI()), a pay service: a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
