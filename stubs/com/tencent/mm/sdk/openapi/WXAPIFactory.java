// Stand-in for the WeChat SDK's WXAPIFactory and its IWXAPI. The WeChat app is the package
// "com.tencent.mm": isWXAppInstalled() is true only when the PackageManager has it, and
// registerApp/sendReq return false when it is not installed. Otherwise registerApp keeps the app
// id in registeredAppId, and sendReq hands the request to the WeChat app: it is kept in
// lastRequest, where a test (playing the WeChat app) reads it, and sendReq returns true.
// handleIntent reads the WeChat app's response from the intent's extras (names in BaseResp) and
// passes it to handler.onResp; an intent without one returns false.
// Creating the API does not touch the context (PayCenterActivity creates it in a field initializer).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String TAG = "WXAPIStandIn";

    /** The last request that reached the WeChat app (null when none has). */
    public static volatile BaseReq lastRequest;
    /** The app id of the last registerApp that reached the WeChat app. */
    public static volatile String registeredAppId;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXAPI(context, appId);
    }

    /**
     * checkSignature is ignored here; in the SDK it decides whether the installed WeChat app's
     * signature is verified.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXAPI(context, appId);
    }

    private static class WXAPI implements IWXAPI {

        private final Context context;
        private String appId;

        WXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (!isWXAppInstalled()) {
                return false;
            }
            this.appId = appId;
            registeredAppId = appId;
            Log.d(TAG, "registerApp: " + appId);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey(BaseResp.EXTRA_COMMAND_TYPE)) {
                return false;
            }
            BaseResp resp;
            // Types other than 1, 2 and 5 return false without calling the handler, and onReq is
            // never called; the SDK also hands requests coming from the WeChat app to onReq.
            switch (extras.getInt(BaseResp.EXTRA_COMMAND_TYPE)) {
                case 1:
                    resp = new SendAuth.Resp();
                    break;
                case 2:
                    resp = new SendMessageToWX.Resp();
                    break;
                case 5:
                    resp = new PayResp();
                    break;
                default:
                    return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Nothing is launched and the request's fields are never checked; the SDK starts the
            // WeChat app and returns false when the request's checkArgs fails.
            if (!isWXAppInstalled()) {
                return false;
            }
            Log.d(TAG, "sendReq: " + req.getClass().getName() + " (app id " + appId + ")");
            lastRequest = req;
            return true;
        }
    }
}
