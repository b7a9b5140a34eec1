// Stand-in for the WeChat SDK's BaseReq: the common supertype of the requests handed to
// IWXAPI.sendReq (SendAuth.Req, SendMessageToWX.Req, PayReq).
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here, unlike the SDK's BaseReq, which declares members.
 */
public abstract class BaseReq {
}
