/*
 * Sends a phone-registration captcha check: the constructor builds the form from RequestParams,
 * picks an endpoint with getApiUrl and posts at once, so creating the object is the whole call.
 * The raw reply is converted to JSON, parsed by RequestResult into a success flag and decoded
 * message, and passed to the callback if one was given.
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

/**
 * 手机注册验证验证码请求
 */
public class PhoneRegisterValidateCaptchaRequest {

    /**
     * params must be non-null because toData is called on it directly; a null response is allowed
     * and just discards the result.
     */
    public PhoneRegisterValidateCaptchaRequest(RequestParams params, final PhoneRegisterValidateCaptchaResponse response) {
        HttpRequest request = new ApiHttpRequest(new HttpResponse() {
            @Override
            public void onResponse(String rawResponse) {
                JSONObject json = EntityConverter.convertToJSONObject(rawResponse);
                RequestResult result = new RequestResult().parse(json);
                if (response != null) {
                    response.onFinished(result);
                }
            }
        });
        Log.d(TAG,getApiUrl());
        request.post(getApiUrl(), params.toData());
    }
    private static final String TAG = "SendPhoneCaptcha_Tag";
    /**
     * 正式服务器
     */
    private static final String Release_APIUrl = "http://member.sdk.example/app/reg_cell.php?method=verifycode";
    /**
     * 测试内网服务器
     */
    private static final String Debug_Intranet_APIUrl = "http://10.10.0.80/member/app/reg_cell.php?method=verifycode";
    /**
     * 测试外网服务器
     */
    private static final String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/member/app/reg_cell.php?method=verifycode";

    /**
     * Domain type 1 selects the intranet test server, 2 the internet test server, and any other
     * value, for example 0, the release server; the config is read fresh on every call.
     */
    private String getApiUrl() {
        String apiUrl;
        GlobalConfig config = WorkContext.getInstance().getConfig();
        int domainType = config.getDomainType();
        switch (domainType) {
            case 1:
                apiUrl = Debug_Intranet_APIUrl;
                break;
            case 2:
                apiUrl = Debug_Internet_APIUrl;
                break;
            default:
                apiUrl = Release_APIUrl;
                break;
        }
        return apiUrl;
    }


    public interface PhoneRegisterValidateCaptchaResponse {
        void onFinished(RequestResult requestResult);
    }

    public static class RequestParams {
        private String captcha;
        private String captchaToken;

        public RequestParams(String captcha, String captchaToken) {
            this.captcha = captcha;
            this.captchaToken = captchaToken;
        }

        /**
         * The captcha goes under "code" and its token under "token", both passed to put unchanged.
         */
        public NameValueCollection toData() {
            NameValueCollection data = new NameValueCollection();
            data.put("code", captcha);
            data.put("token", captchaToken);
            return data;
        }
    }

    public class RequestResult extends BaseRequestResult {

        public RequestResult() {
        }

        public RequestResult(String message) {
            super(message);
        }

        /**
         * Success means ret, read as text, equals "0" ignoring case: a numeric 0 or the string "0"
         * succeeds, while a missing ret reads as an empty string and fails. msg is Base64-decoded
         * into the message in both outcomes. A null object only sets a fixed error message and
         * leaves the success flag as it was.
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
}
