/*
 * Binds a guest account, given by its guest id and token, to a user id and password, and reports
 * the outcome through an IResponse carrying a GuestRegisterResult. The constructor builds a plain
 * HttpRequest whose handler parses the reply itself. It then posts the app id and channel id from
 * WorkContext, the guest fields, uid, the SHA1.SHA1Digest of the password and os 1 to the URL from
 * getApiUrl. On success it returns a new GuestRegisterResult filled only with the guest id and
 * token sent back by the server.
 */
package com.solrelor.msdk.member.api;

import android.util.Log;

import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.configs.GlobalConfig;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.data.NameValueCollection;
import com.solrelor.msdk.framework.net.http.HttpRequest;
import com.solrelor.msdk.framework.net.http.HttpResponse;
import com.solrelor.msdk.framework.utility.Base64Formatter;
import com.solrelor.msdk.framework.utility.SHA1;
import com.solrelor.msdk.framework.utility.StringUtils;
import com.solrelor.msdk.member.models.GuestRegisterResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 请求接口：将游客与实名账号绑定（bind）。
 */
public class GuestBindRequest {

    private static String TAG = "GuestBind_Tag";

    // Release网址
    private static final String Release_APIUrl = "http://auth.vendor.example/sdk/as_guest.php?method=bind";
    // 内网网址
    private static final String Debug_Intranet_APIUrl = "http://10.10.0.80/auth/sdk/as_guest.php?method=bind";
    // 外网网址
    private static final String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/auth/sdk/as_guest.php?method=bind";

    //-----------------------------------------------------------------------------------------------------------

    public GuestBindRequest(String visitorId, String token, String userId, String password,
                            final IResponse<GuestRegisterResult> response) {

        // Exactly one callback is made per reply, either REGISTER_SUCCESS with a result object or
        // REGISTER_ERROR with null, as long as the listener is non-null.
        HttpRequest request = new HttpRequest(new HttpResponse() {
            @Override
            public void onResponse(String responseString) {
                Log.d(TAG, "rawResponse received");
                Boolean result = false;
                String errorMsg = null;
                String guestId = null;
                // This local shadows the constructor's token parameter inside the handler. It
                // holds the token from the reply, not the one that was posted.
                String token = null;
                // An empty reply skips parsing, so result stays false and the listener gets
                // REGISTER_ERROR with a null message.
                if (StringUtils.isNotEmpty(responseString)) {
                    try {
                        JSONTokener jsonParser = new JSONTokener(responseString);
                        JSONObject returnJson = (JSONObject) jsonParser.nextValue();
                        // getInt throws when ret is missing or not numeric, which ends in the
                        // catch blocks with result still false.
                        result = returnJson.getInt("ret") == 0;
                        if (result) {
                            guestId = returnJson.getString("guest_id");
                            token = returnJson.getString("token");
                            errorMsg = "账号绑定成功";
                        } else {
                            errorMsg = Base64Formatter.decode(returnJson.getString("msg"));
                            Log.d(TAG, "message is " + errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (result) {
                    if (response != null) {
                        // Only guestId and token come from the reply. The other constructor
                        // arguments are the literal empty strings and 0 shown here.
                        response.onResponse(ResponseCode.REGISTER_SUCCESS, errorMsg,
                                new GuestRegisterResult("",
                                        guestId, token, "", 0, ""));
                    }
                } else if (response != null) {
                    response.onResponse(ResponseCode.REGISTER_ERROR, errorMsg, null);
                }
            }
        });

        WorkContext workContext = WorkContext.getInstance();

        NameValueCollection parameters =
                new NameValueCollection();
        parameters.put("app_id", workContext.getAppId());
        parameters.put("ch_id", workContext.getChannelId());
        parameters.put("guest_id", visitorId);
        parameters.put("token", token);
        parameters.put("uid", userId);
        // The password is sent as its SHA1.SHA1Digest, the same form used for upw in
        // FindPasswordResetPasswordRequest.
        parameters.put("upw", SHA1.SHA1Digest(password));
        parameters.put("os", 1);

        Log.d(TAG, getApiUrl());
        request.post(getApiUrl(), parameters);


    }

    /**
     * The domain type is read fresh on each call: 1 gives the intranet URL, 2 gives the internet
     * URL, and anything else gives release.
     */
    private String getApiUrl() {
        String url;
        GlobalConfig globalConfig = WorkContext.getInstance().getConfig();
        switch (globalConfig.getDomainType()) {
            case 1:
                url = Debug_Intranet_APIUrl;
                break;
            case 2:
                url = Debug_Internet_APIUrl;
                break;
            default:
                url = Release_APIUrl;
        }
        return url;
    }
}
