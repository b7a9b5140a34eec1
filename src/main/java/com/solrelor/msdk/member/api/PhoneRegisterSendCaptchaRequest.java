/*
 * Asks the server to send a registration SMS code to a phone. The caller supplies RequestParams:
 * its toData builds the form, and its optional cookie is attached as a Cookie header alongside the
 * yzm field. The constructor posts through ApiHttpRequest to the getcode endpoint chosen by domain
 * type. The reply is parsed into a RequestResult carrying the success flag, a message, a token and
 * a separate flag for ret 303, then handed to SendPhoneRegisterCaptchaResponse.onFinished.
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

public class PhoneRegisterSendCaptchaRequest {
    private static final String TAG = "SendPhoneCaptcha_Tag";

    /**
     * params must not be null, since its cookie is read before posting. response may be null, in
     * which case the parsed reply is dropped.
     */
    public PhoneRegisterSendCaptchaRequest(RequestParams params, final SendPhoneRegisterCaptchaResponse response) {
        HttpRequest request = new ApiHttpRequest(new HttpResponse() {
            @Override
            public void onResponse(String content) {
                JSONObject jsonObject = EntityConverter.convertToJSONObject(content);
                RequestResult requestResult = new RequestResult().parse(jsonObject);
                if (response != null) {
                    response.onFinished(requestResult);
                }
            }
        });
        // The header is set before post so it travels with this request. A null cookie leaves the
        // headers unchanged, but an empty string is still sent.
        if (params.getImageCaptchaCookie() != null) {
            request.setHeader("Cookie", params.getImageCaptchaCookie());
        }
        Log.d(TAG, getApiUrl());
        request.post(getApiUrl(), params.toData());
    }

    private static final String Debug_Intranet_APIUrl = "http://10.10.0.80/member/app/reg_cell.php?method=getcode";
    private static final String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/member/app/reg_cell.php?method=getcode";
    private static final String Release_APIUrl = "http://member.sdk-host.example/app/reg_cell.php?method=getcode";

    private String getApiUrl() {


        GlobalConfig config = WorkContext.getInstance().getConfig();

        String apiUrl = null;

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

    public interface SendPhoneRegisterCaptchaResponse {
        void onFinished(RequestResult result);
    }

    public static class RequestParams {
        private String appId;
        private String phone;
        private String imageCaptchaCookie;
        private String imageCaptcha;

        /**
         * This form leaves imageCaptcha and imageCaptchaCookie null, so neither yzm nor the Cookie
         * header is sent.
         */
        public RequestParams(String appId, String phone) {
            this.appId = appId;
            this.phone = phone;
        }

        public RequestParams(String appId, String phone, String imageCaptcha, String imageCaptchaCookie) {
            this.appId = appId;
            this.phone = phone;
            this.imageCaptcha = imageCaptcha;
            this.imageCaptchaCookie = imageCaptchaCookie;
        }

        public NameValueCollection toData() {
            NameValueCollection data = new NameValueCollection();
            data.put("app_id", appId);
            data.put("cell", phone);
            // yzm is added only when an image answer was given, and an empty string still counts
            // as given.
            if (imageCaptcha != null) {
                data.put("yzm", imageCaptcha);
            }
            return data;
        }

        public String getImageCaptchaCookie() {
            return imageCaptchaCookie;
        }
    }

    /**
     * This is an inner class tied to a request instance. Its fields keep their defaults until
     * parse runs.
     */
    public class RequestResult extends BaseRequestResult {
        private String captchaToken;
        private boolean isThresholdOverflow = false;

        public RequestResult() {

        }

        public RequestResult(String message) {
            super(message);
        }

        public RequestResult parse(JSONObject jsonObject) {
            if (jsonObject == null) {
                setMessage("json parse error.");
            } else {
                // ret is compared as a string, so a numeric 0 or the text "0" both mean success,
                // and a missing ret means failure.
                this.setSuccess(jsonObject.optString("ret").equalsIgnoreCase("0"));
                this.setMessage(Base64Formatter.decode(jsonObject.optString("msg")));
                // token is read on every parse and becomes an empty string when the key is
                // missing.
                this.captchaToken = jsonObject.optString("token");
                // ret 303 is tracked apart from plain failure. Such a reply has isSuccess false
                // and isThresholdOverflow true, which lets callers tell it from other errors.
                this.isThresholdOverflow = jsonObject.optString("ret").equalsIgnoreCase("303");
                if (!isSuccess()) {
                    Log.d(TAG, "message is " + this.getMessage());
                } else {
                    // On success the decoded server message is replaced by a fixed local text, so
                    // the server's msg survives only on failure.
                    this.setMessage("短信已发送，请注意查收");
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
}
