/*
 * Sends the phone-binding request that carries the user id, phone number, token and SMS code. It
 * also turns the JSON reply into a RequestResult for the caller's callback. The request is posted
 * from inside the constructor, so creating an instance starts the network call. The response
 * handler parses the raw body and always calls onFinished when a listener was given.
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

public class BindPhoneBindReqeust {
    private static final String TAG = "BindPhoneCaptcha_Tag";
    /**
     * getApiUrl chooses one of these three endpoints from the configured domain type.
     */
    private static final String Debug_Intranet_APIUrl = "http://10.10.0.80/member/app/bind_cell.php?method=bind";
    private static final String Debug_Internet_APIUrl = "http://10.10.0.80/member/app/bind_cell.php?method=bind";
    private static final String Release_APIUrl = "http://member.vendor.example/app/bind_cell.php?method=bind";

    /**
     * The caller's response listener may be null; in that case the reply is still parsed but no
     * one is told.
     */
    public BindPhoneBindReqeust(RequestParams params, final BindPhoneReqeustResponse response) {
        HttpRequest request = new ApiHttpRequest(new HttpResponse() {
            @Override
            public void onResponse(String rawResponse) {
                JSONObject json= EntityConverter.convertToJSONObject(rawResponse);
                // RequestResult is an inner class, so it is created here in the enclosing
                // instance's callback.
                RequestResult result=new RequestResult().parse(json);
                if(response!=null) {
                    response.onFinished(result);
                }
            }
        });
        request.post(getApiUrl(), params.toData());
    }

    /**
     * Domain type 1 selects Debug_Intranet_APIUrl, 2 selects Debug_Internet_APIUrl, and any other
     * value selects Release_APIUrl.
     */
    private String getApiUrl() {
        GlobalConfig config = WorkContext.getInstance().getConfig();
        int domainType = config.getDomainType();

        String apiUrl = "";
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

    public interface BindPhoneReqeustResponse{
        void onFinished(RequestResult result);
    }

    public static class RequestParams {
        private String userId;
        private String phone;
        private String token;
        private String captha;

        public RequestParams(String userId, String phone, String token, String captha) {
            this.userId = userId;
            this.phone = phone;
            this.token = token;
            this.captha = captha;
        }

        /**
         * Sends the form fields uid, cell, token and mtoken; the captha value goes out under
         * mtoken.
         */
        public NameValueCollection toData() {
            NameValueCollection data = new NameValueCollection();
            data.put("uid", userId);
            data.put("cell", phone);
            data.put("token", token);
            data.put("mtoken", captha);
            return data;
        }
    }

    public class RequestResult extends BaseRequestResult{
        public RequestResult(){}
        public RequestResult(String message){
            super(message);
        }

        /**
         * A null JSON object, for example from an unreadable body, only sets an error message and
         * leaves the success flag untouched.
         */
        public RequestResult parse(JSONObject json) {
            if(json==null){
                setMessage("json parse error.");
            }
            else{
                // ret is compared as a string, so a missing ret becomes "" and fails, while "0" or
                // "341" both count as success.
                setSuccess(json.optString("ret").equalsIgnoreCase("0")||json.optString("ret").equalsIgnoreCase("341"));
                setMessage(Base64Formatter.decode(json.optString("msg")));

                if(!isSuccess()){
                    Log.d(TAG,"message is "+getMessage());
                }else{
                    // On success, the decoded server msg is replaced with a fixed bind-success
                    // text, so callers always show the same wording.
                    setMessage("绑定成功");
                }
            }
            return this;
        }
    }
}
