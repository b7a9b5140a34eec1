/*
 * Asks the server to send a password-recovery code for a user id, optionally along with an image
 * captcha answer, and reports whether it went out. The constructor builds a reply handler and
 * copies the image-captcha cookie into a Cookie header when there is one. It then posts
 * RequestParams.toData to the URL from getApiUrl. The reply becomes a RequestResult that also
 * carries a threshold flag and a token for later steps.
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

public class FindPasswordSendCaptchaRequest {
    private static final String TAG = "SendFindPwdCaptcha_Tag";

    // Release网址
    private static final String Release_APIUrl = "http://member.vendor.example/app/pwd_reset.php?method=getcode";
    // 内网网址
    private static final String Debug_Intranet_APIUrl = "http://10.10.0.80/member/app/pwd_reset.php?method=getcode";
    // 外网网址
    private static final String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/member/app/pwd_reset.php?method=getcode";

    //-----------------------------------------------------------------------------------------------------------

    public FindPasswordSendCaptchaRequest(RequestParams
                                                  params, FindPasswordSendCaptchaResponse response) {
        // The handler parses the reply text into JSON, then into a RequestResult, and passes that
        // to the listener if one was given.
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
        // The header must be set before post so that the cookie travels in the same request as the
        // yzm answer. With the one-argument RequestParams both are null, so neither is sent.
        if (params.getImageCaptchaCookie() != null) {
            request.setHeader("Cookie", params.getImageCaptchaCookie());
        }
        request.post(getApiUrl(), params.toData());
    }

    /**
     * Domain type 1 selects the intranet URL, 2 selects the internet URL, and every other value
     * selects release. The config is read again on each call.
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
    public interface FindPasswordSendCaptchaResponse {
        void onFinished(RequestResult result);
    }


    public class RequestResult extends BaseRequestResult {
        /**
         * Stays false unless parse sees ret equal to "303". A result never passed through parse
         * reports false.
         */
        private boolean isThresholdOverflow = false;
        /**
         * Set from the reply's token field. optString gives an empty string when the field is
         * missing, so this is null only if parse got null JSON or never ran.
         */
        private String captchaToken;

        public RequestResult() {
            super();
        }

        public RequestResult(String message) {
            super(message);
        }


        /**
         * On success the decoded server message is overwritten with a fixed local text saying the
         * SMS was sent. On failure the decoded server message is kept and logged. A ret of "303"
         * sets isThresholdOverflow but leaves success false, because success needs "0". For
         * example, {"ret":"303"} gives isSuccess false, isThresholdOverflow true and token "".
         */
        public RequestResult parse(JSONObject json) {
            if (json == null) {
                setMessage("json parse error.");
            } else {
                setSuccess(json.optString("ret").equalsIgnoreCase("0"));
                setMessage(Base64Formatter.decode(json.optString("msg")));
                isThresholdOverflow = json.optString("ret").equalsIgnoreCase("303");
                captchaToken = json.optString("token");

                if (!isSuccess()) {
                    Log.d(TAG, "message is " + getMessage());
                } else {
                    setMessage("短信已发送，请注意查收");
                }
            }
            return this;
        }


        public boolean isThresholdOverflow() {
            return isThresholdOverflow;
        }

        public String getCaptchaToken() {
            return captchaToken;
        }
    }

    /**
     * 参数对象
     */
    public static class RequestParams {
        private String userId;
        private String imageCaptchaCookie;
        private String imageCaptcha;

        /**
         * Leaves imageCaptcha and the cookie null, so toData sends only uid and the constructor
         * adds no Cookie header.
         */
        public RequestParams(String userId) {
            this.userId = userId;
        }

        public RequestParams(String userId, String imageCaptcha, String imageCaptchaCookie) {
            this.userId = userId;
            this.imageCaptcha = imageCaptcha;
            this.imageCaptchaCookie = imageCaptchaCookie;
        }

        /**
         * yzm is added only when imageCaptcha is non-null. An empty string is still sent.
         */
        public NameValueCollection toData() {
            NameValueCollection data = new NameValueCollection();
            data.put("uid", userId);
            if (imageCaptcha != null) {
                data.put("yzm", imageCaptcha);
            }
            return data;
        }

        public String getImageCaptchaCookie() {
            return imageCaptchaCookie;
        }
    }
}
