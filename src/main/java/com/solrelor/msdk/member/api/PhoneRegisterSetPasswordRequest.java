/*
 * Completes phone registration by posting the app id, channel id, phone, a SHA-1 digest of the
 * password, a token from the captcha step and, when set, a guest id to bind. The constructor
 * registers the reply handler, then posts params.toData to the endpoint chosen by domain type. The
 * handler parses the reply into RequestResult. On success it publishes a register event and
 * records TalkingData register and login calls, keyed by the server uid or else the phone, and in
 * every case it passes the result to onFinished. setVisitor must be called before the constructor,
 * because toData is read once during construction.
 */
package com.solrelor.msdk.member.api;

import android.util.Log;

import com.solrelor.datahub.TDreamDHSDK;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.configs.GlobalConfig;
import com.solrelor.msdk.framework.core.BaseRequestResult;
import com.solrelor.msdk.framework.data.NameValueCollection;
import com.solrelor.msdk.framework.net.api.ApiHttpRequest;
import com.solrelor.msdk.framework.net.http.EntityConverter;
import com.solrelor.msdk.framework.net.http.HttpRequest;
import com.solrelor.msdk.framework.net.http.HttpResponse;
import com.solrelor.msdk.framework.utility.Base64Formatter;
import com.solrelor.msdk.framework.utility.SHA1;
import com.solrelor.msdk.framework.utility.StringUtils;
import com.solrelor.msdk.widgets.events.RegisterEventMessage;
import com.solrelor.msdk.widgets.talkingdatasdk.TalkingDataUtils;

import org.json.JSONObject;

public class PhoneRegisterSetPasswordRequest {
    private static final String TAG = "PhoneReg_SetPwd_Tag";
    /**
     * params is used twice: toData during construction, and params.phone later in the handler as
     * the fallback id.
     */
    public PhoneRegisterSetPasswordRequest(final RequestParams params, final PhoneRegisterSetPasswordResponse response) {
        HttpRequest request = new ApiHttpRequest(new HttpResponse() {
            @Override
            public void onResponse(String content) {
                JSONObject jsonObject = EntityConverter.convertToJSONObject(content);
                RequestResult requestResult = new RequestResult().parse(jsonObject);
                if(requestResult.isSuccess()){
                    //TalkingData的账号ID需要使用userId
                    String useId = StringUtils.isNotEmpty(requestResult.userId) ? requestResult.userId : params.phone;
                    Log.d(TAG, "PhoneRegister useId: " + useId);
                    TDreamDHSDK.publishEvent(new RegisterEventMessage(useId));

                    //talkingdata
                    TalkingDataUtils.RegisterCount(useId);
                    TalkingDataUtils.setLoginSuccessBusiness(useId);
                }
                if (response != null) {
                    response.onFinished(requestResult);
                }
            }
        });
        // Whatever visitor is set at this moment is what goes into guest_id. Later setVisitor
        // calls have no effect on this request.
        request.post(getApiUrl(), params.toData());
    }

    private static final String Debug_Intranet_APIUrl = "http://10.10.0.80/member/app/reg_cell.php?method=register";
    private static final String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/member/app/reg_cell.php?method=register";
    private static final String Release_APIUrl = "http://member.sdk-host.example/app/reg_cell.php?method=register";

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

    public interface PhoneRegisterSetPasswordResponse {
        void onFinished(RequestResult result);
    }

    public static class RequestParams {
        private String appId;
        private String channelId;
        private String phone;
        private String password;
        private String captchaToken;
        private String visitor;
        private String sid;
        private String name;

        /**
         * visitor starts null and is set only through setVisitor.
         */
        public RequestParams(String appId, String channelId, String phone, String password, String captchaToken, String name, String sid) {
            this.appId = appId;
            this.channelId = channelId;
            this.phone = phone;
            this.password = password;
            this.captchaToken = captchaToken;
        }

        public NameValueCollection toData() {
            NameValueCollection data = new NameValueCollection();
            data.put("app_id", appId);
            data.put("ch_id", channelId);
            data.put("cell", phone);
            // params keeps the raw password, but only its SHA1Digest goes into the form.
            data.put("upw", SHA1.SHA1Digest(password));
            data.put("token", captchaToken);
            // guest_id is omitted for a null or empty visitor, so a plain registration sends no
            // guest field at all.
            if(StringUtils.isNotEmpty(visitor)){
                data.put("guest_id", visitor);
            }
            return data;
        }

        public void setVisitor(String visitor) {
            this.visitor = visitor;
        }
    }

    /**
     * This is an inner class, which the handler builds through the enclosing instance. Its fields
     * stay at defaults until parse runs.
     */
    public class RequestResult extends BaseRequestResult {
        //ret msg uid token guest_id adult

        private String accessToken;
        private String bindVisitor;
        private Integer adultTag;
        private String userId;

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
                this.accessToken = jsonObject.optString("token");
                // bindVisitor holds whatever guest_id the server echoed, or an empty string when
                // it is absent. It is the value isBindVisitorRegister tests.
                this.bindVisitor = jsonObject.optString("guest_id");
                this.userId = jsonObject.optString("uid");
                // adultTag is boxed, but optInt always yields a number (0 when missing). It is
                // therefore null only if parse never ran or received null JSON.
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

        public String getBindVisitor(){
            return bindVisitor;
        }

        public Integer getAdultTag() {
            return adultTag;
        }

        /**
         * Returns true when the reply carried a non-empty guest_id. This is judged from the
         * server's answer, not from whether a visitor was sent.
         */
        public boolean isBindVisitorRegister() {
            return StringUtils.isNotEmpty(this.bindVisitor);
        }
    }
}
