// Stand-in for the WeChat SDK's SendAuth: the login authorization request (Req) and the WeChat
// app's answer (Resp, type 1, carrying the auth code in the "_wxapi_sendauth_resp_token" extra).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /**
     * Only the code is read back; the SDK's Resp also carries the request's state.
     */
    public static class Resp extends BaseResp {

        public static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";

        public String code;

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(EXTRA_CODE, code);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString(EXTRA_CODE);
        }
    }
}
