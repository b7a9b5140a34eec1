/*
 * Sends a received code together with its token to the server to be checked during password
 * recovery, and reports pass or fail through a callback. The constructor does the whole call: it
 * builds the reply handler, takes the URL from getApiUrl and posts RequestParams.toData. The reply
 * is turned into a RequestResult that carries only success and a decoded message.
 */
package com.solrelor.msdk.member.api;

import android.util.Log;

import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.configs.GlobalConfig;
import com.solrelor.msdk.framework.core.BaseRequestResult;
import com.solrelor.msdk.framework.data.NameValueCollection;
import com.solrelor.msdk.framework.net.api.ApiHttpRequest;
import com.solrelor.msdk.framework.net.http.EntityConverter;
import com.solrelor.msdk.framework.net.http.HttpRequest;
import com.solrelor.msdk.framework.net.http.HttpResponse;
import com.solrelor.msdk.framework.utility.Base64Formatter;

import org.json.JSONObject;

public class FindPasswordValidateCaptchaRequest {
    /**
     * The tag is the same text used by FindPasswordSendCaptchaRequest, so log lines from both show
     * up under one filter.
     */
    private static final String TAG = "SendFindPwdCaptcha_Tag";

    // Release网址
    private static final String Release_APIUrl = "http://member.vendor.example/app/pwd_reset.php?method=verifycode";
    // 内网网址
    private static final String Debug_Intranet_APIUrl = "http://10.10.0.80/member/app/pwd_reset.php?method=verifycode";
    // 外网网址
    private static final String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/member/app/pwd_reset.php?method=verifycode";

    //-----------------------------------------------------------------------------------------------------------

    public FindPasswordValidateCaptchaRequest(RequestParams
                                                      params, FindPasswordValidateCaptchaResponse response) {
        // Parses the reply into JSON and then a RequestResult. The listener is called only when it
        // is non-null.
        HttpRequest request = new ApiHttpRequest(new HttpResponse() {
            @Override
            public void onResponse(String responseString) {
                JSONObject jsonResult =
                        EntityConverter.convertToJSONObject(responseString);
                RequestResult result = new RequestResult().parse(jsonResult);
                if (response != null) {
                    response.onFinished(result);
                }
            }
        });
        // A null params throws here from toData, before any request is sent.
        request.post(getApiUrl(), params.toData());
    }

    /**
     * Domain type 1 maps to the intranet URL, 2 to the internet URL, and anything else to release.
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

    //--------------------------------------------------------------------------------------------------------
    public interface FindPasswordValidateCaptchaResponse {
        void onFinished(RequestResult result);
    }


    public class RequestResult extends BaseRequestResult {
        public RequestResult() {
            super();
        }

        public RequestResult(String message) {
            super(message);
        }


        /**
         * Null JSON sets only the error message, leaving success unset. Otherwise success needs
         * ret to equal "0" ignoring case, so a missing ret, read as "", counts as failure. The msg
         * field is decoded with Base64Formatter.decode, and failures log that message.
         */
        public RequestResult parse(JSONObject json) {
            if (json == null) {
                setMessage("json parse error.");
            } else {
                setSuccess(json.optString("ret").equalsIgnoreCase("0"));
                setMessage(Base64Formatter.decode(json.optString("msg")));

                if (!isSuccess()) {
                    Log.d(TAG, "message is " + getMessage());
                }
            }
            return this;
        }
    }

    /**
     * 参数对象
     */
    public static class RequestParams {
        private String captcha;
        private String captchaToken;

        public RequestParams(String captcha, String captchaToken) {
            this.captcha = captcha;
            this.captchaToken = captchaToken;
        }

        /**
         * Both code and token are put unconditionally, so null values go into the collection as
         * they are.
         */
        public NameValueCollection toData() {
            NameValueCollection data = new NameValueCollection();
            data.put("code", captcha);
            data.put("token", captchaToken);

            return data;
        }
    }
}
