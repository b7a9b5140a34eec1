// Stand-in for the WeChat SDK's BaseResp: a response of the WeChat app (type, errCode, errStr).
// The WeChat app hands a response back in the extras of the intent that starts the app's
// wxapi activity; IWXAPI.handleIntent reads it from there with fromBundle. The extras are:
//   "_wxapi_command_type"          int     getType(): 1 = SendAuth, 2 = SendMessageToWX, 5 = PayResp
//   "_wxapi_baseresp_errcode"      int     errCode (ErrCode values)
//   "_wxapi_baseresp_errstr"       String  errStr
//   "_wxapi_sendauth_resp_token"   String  SendAuth.Resp.code (auth responses only)
// A test plays the WeChat app with toBundle, e.g.
//   Bundle b = new Bundle(); resp.toBundle(b); intent.putExtras(b);
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Only errCode and errStr are kept; the SDK's BaseResp also carries transaction and openId.
 */
public abstract class BaseResp {

    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERRSTR = "_wxapi_baseresp_errstr";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(EXTRA_COMMAND_TYPE, getType());
        bundle.putInt(EXTRA_ERRCODE, errCode);
        bundle.putString(EXTRA_ERRSTR, errStr);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(EXTRA_ERRCODE);
        errStr = bundle.getString(EXTRA_ERRSTR);
    }
}
