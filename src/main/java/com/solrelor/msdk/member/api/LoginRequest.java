/*
 * Logs a user in by posting the channel id, app id, user id, a SHA-1 digest of the password, a
 * ticket and an OS marker, then parses the JSON reply into a RequestResult. The constructor wires
 * an HttpResponse handler before building and sending the form. The handler converts the raw text
 * with EntityConverter and lets RequestResult.parse fill itself. On success it reports a
 * TalkingData login, and in every case it passes LOGIN_SUCCESS or LOGIN_ERROR with the result to
 * the caller. getApiUrl picks the endpoint by switching on the configured domain type.
 */
package com.solrelor.msdk.member.api;

import android.util.Log;

import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.configs.GlobalConfig;
import com.solrelor.msdk.framework.core.BaseRequestResult;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.data.NameValueCollection;
import com.solrelor.msdk.framework.net.http.EntityConverter;
import com.solrelor.msdk.framework.net.http.HttpRequest;
import com.solrelor.msdk.framework.net.http.HttpResponse;
import com.solrelor.msdk.framework.utility.Base64Formatter;
import com.solrelor.msdk.framework.utility.SHA1;
import com.solrelor.msdk.framework.utility.StringUtils;
import com.solrelor.msdk.widgets.talkingdatasdk.TalkingDataUtils;

import org.json.JSONObject;

public class LoginRequest {
    private static final String TAG = "LoginRequest_Tag";
    /**
     * Sending happens inside the constructor. userId is captured for the handler so it can stand
     * in when the server returns no uid.
     */
    public LoginRequest(final String appId, final String userId, final String password, final String ticket,
                        final IResponse<LoginRequest.RequestResult> response) {
        HttpRequest httpRequest = new HttpRequest(new HttpResponse() {
            @Override
            public void onResponse(String rawResponse) {
                JSONObject jsonObject = EntityConverter.convertToJSONObject(rawResponse);
                // parse always returns this, so result is never null. A null jsonObject only sets
                // a parse-error message and leaves the success flag untouched.
                RequestResult result = new RequestResult().parse(jsonObject);
                if (result.isSuccess()) {
                    // prefer the server-side uid, fall back to the login name
                    String loginUserId = StringUtils.isEmpty(result.userId) ? userId : result.userId;

                    //talkingdata
                    TalkingDataUtils.setLoginSuccessBusiness(loginUserId);
                }
                if(response != null){
                    // The result goes to the caller on both outcomes, so a failed login still
                    // exposes the decoded message and whatever token or flags the server sent.
                    response.onResponse(result.isSuccess() ? ResponseCode.LOGIN_SUCCESS : ResponseCode.LOGIN_ERROR, result.getMessage(), result);
                }
            }
        });

        NameValueCollection dataCollection = new NameValueCollection();
        dataCollection.put("ch_id", WorkContext.getInstance().getChannelId());
        dataCollection.put("app_id", appId);
        dataCollection.put("uid", userId);
        // Only the SHA1Digest output of the password goes into upw; the plain password is never
        // placed in the form.
        dataCollection.put("upw", SHA1.SHA1Digest(password));
        dataCollection.put("ticket", ticket);
        // 1 = Android
        dataCollection.put("os", 1);

        Log.d(TAG, getApiUrl());
        httpRequest.post(getApiUrl(), dataCollection);
    }

    private static final String Debug_Intranet_APIUrl = "http://10.10.0.80/auth/sdk/as_login.php?method=login";
    private static final String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/auth/sdk/as_login.php?method=login";
    private static final String Release_APIUrl = "http://auth.sdk-host.example/sdk/as_login.php?method=login";

    private String getApiUrl() {


        GlobalConfig config = WorkContext.getInstance().getConfig();

        String apiUrl = null;

        // Domain type 1 or 2 selects a debug endpoint, and any other value selects the release
        // endpoint.
        switch (config.getDomainType()) {
            case 1: // debug intranet
                apiUrl = Debug_Intranet_APIUrl;
                break;
            case 2: // debug internet
                apiUrl = Debug_Internet_APIUrl;
                break;
            default:
                apiUrl = Release_APIUrl;
                break;
        }

        return apiUrl;
    }

    /**
     * This is a non-static inner class, so it is created through a LoginRequest instance, which
     * the handler does implicitly. Its fields are filled only by parse and stay null or zero
     * before that.
     */
    public class RequestResult extends BaseRequestResult {

        private String accessToken;
        private Boolean hasMobileBind;
        private String userId;
        private int adultTag;

        public RequestResult() {

        }

        public RequestResult(String message) {
            super(message);
        }

        public RequestResult parse(JSONObject jsonObject) {
            if (jsonObject == null) {
                setMessage("json parse error.");
            } else {
                // ret is compared as a string, so both a numeric 0 and the text "0" count as
                // success. A missing ret becomes an empty string and counts as failure.
                this.setSuccess(jsonObject.optString("ret").equalsIgnoreCase("0"));
                this.setMessage(Base64Formatter.decode(jsonObject.optString("msg")));
                this.accessToken = jsonObject.optString("token");
                // mobile_bind is true only for the value 1, whether sent as a number or a string;
                // anything else, including absence, gives false.
                this.hasMobileBind = "1".equalsIgnoreCase(jsonObject.optString("mobile_bind"));
                this.userId = jsonObject.optString("uid");
                // optInt yields 0 when adult is missing or not numeric.
                this.adultTag = jsonObject.optInt("adult");
                if (!isSuccess()) {
                    Log.d(TAG, "message is " + this.getMessage());
                }
            }
            return this;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public int getAdultTag() {
            return adultTag;
        }

        public Boolean hasMobileBind() {
            return hasMobileBind;
        }
    }
}
