/*
 * Registers an account by phone number, optionally binding an existing guest id. It posts the
 * phone, hashed password, SMS code and guest id through an ApiHttpRequest, then reports a response
 * code plus token to the caller. The constructor sets up the reply handler first, then builds the
 * form and posts it to the endpoint chosen by getApiUrl. Whether the call counts as a bind depends
 * only on the visitor argument. A non-empty visitor makes success also require the returned
 * guest_id to match it, and switches the success code to PHONE_BIND_REGISTER_SUCCESS.
 */
package com.solrelor.msdk.member.api;

import android.util.Log;

import com.solrelor.datahub.TDreamDHSDK;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.configs.GlobalConfig;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.data.NameValueCollection;
import com.solrelor.msdk.framework.net.api.ApiHttpRequest;
import com.solrelor.msdk.framework.net.http.HttpRequest;
import com.solrelor.msdk.framework.net.http.HttpResponse;
import com.solrelor.msdk.framework.utility.Base64Formatter;
import com.solrelor.msdk.framework.utility.SHA1;
import com.solrelor.msdk.framework.utility.StringUtils;
import com.solrelor.msdk.widgets.events.RegisterEventMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PhoneRegisterRequest {
    private static final String TAG = "PhoneRegister_Tag";
    /**
     * The callback's third argument is the token string. It stays null unless the reply had ret 0
     * and a token key.
     */
    public PhoneRegisterRequest(final String appId, final String phone, final String password, final String captcha, final String visitor, final IResponse<String> response) {
        HttpRequest httpRequest = new ApiHttpRequest(new HttpResponse() {
            @Override
            public void onResponse(String rawResponse) {
                Log.d(TAG, "rawResponse is " + rawResponse);
                String token = null;
                //成功操作
                Boolean isSuccess = false;
                String message = null;

                // This is computed before parsing so it holds even when the reply is empty. It
                // decides both the extra guest check and which response code is sent.
                Boolean isBindRegister = StringUtils.isNotEmpty(visitor);
                if (StringUtils.isNotEmpty(rawResponse)) {
                    try {
                        JSONTokener jsonParser = new JSONTokener(rawResponse);
                        JSONObject js = (JSONObject) jsonParser.nextValue();
                        // getInt throws if ret is missing or not numeric. The exception is caught
                        // below, and the callback still runs with isSuccess false and message
                        // null.
                        isSuccess = js.getInt("ret") == 0;
                        if (isSuccess) {
                            //手机注册成功, 组装成TD_MSDK-Event
                            TDreamDHSDK.publishEvent(new RegisterEventMessage(phone));

                            message = "注册成功";
                            token = js.getString("token");

                            if(isBindRegister){
                                // For a bind, success needs the returned guest_id to equal visitor
                                // exactly. For example, visitor g1 with guest_id g2 yields
                                // PHONE_REGISTER_ERROR, while message keeps the plain registration
                                // text and the token is still passed on.
                                isSuccess = StringUtils.isNotEmpty(visitor)
                                        && StringUtils.isNotEmpty(js.getString("guest_id"))
                                        && visitor.equals(js.getString("guest_id"));
                                if(isSuccess){
                                    message = "游客绑定成功";
                                }
                            }
                        } else {
                            // Failure text is Base64-decoded from msg. A missing msg throws into
                            // the catch and leaves message null.
                            message = Base64Formatter.decode(js.getString("msg"));
                            Log.d(TAG, message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // When response is null the reply is still parsed and the event may still be
                // published, but no one is told.
                if(response != null){
                    if(isBindRegister){
                        response.onResponse(isSuccess ? ResponseCode.PHONE_BIND_REGISTER_SUCCESS : ResponseCode.PHONE_REGISTER_ERROR, message, token);
                    } else {
                        response.onResponse(isSuccess ? ResponseCode.PHONE_REGISTER_SUCCESS : ResponseCode.PHONE_REGISTER_ERROR, message, token);
                    }
                }
            }
        });

        NameValueCollection dataCollection = new NameValueCollection();
        dataCollection.put("ch_id", WorkContext.getInstance().getChannelId());
        dataCollection.put("app_id", appId);
        dataCollection.put("cell", phone);
        dataCollection.put("upw", SHA1.SHA1Digest(password));
        dataCollection.put("code", captcha);
        // 1 = Android
        dataCollection.put("os", 1);
        // guest_id is put into the form on every call, even when visitor is null or empty.
        dataCollection.put("guest_id", visitor);

        Log.d(TAG, getApiUrl());
        httpRequest.post(getApiUrl(), dataCollection);
    }

    private static final String Debug_Intranet_APIUrl = "http://10.10.0.80/member/app/reg_cell.php?method=register";
    private static final String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/member/app/reg_cell.php?method=register";
    private static final String Release_APIUrl = "http://member.sdk-host.example/app/reg_cell.php?method=register";

    private String getApiUrl() {


        GlobalConfig config = WorkContext.getInstance().getConfig();

        String apiUrl = null;

        // Domain type 1 or 2 selects a debug endpoint, and anything else selects the release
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
}
