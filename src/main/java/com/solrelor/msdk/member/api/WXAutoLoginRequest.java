/*
 * Sends an auto-login with an existing x_token and user id. The form also carries the channel id,
 * the app id and the method "auto_login", and goes to the login endpoint chosen from the domain
 * type. The reply is parsed into a WXAutoLoginResult holding token, user id and nickname, and
 * login analytics fire on success. The callback receives LOGIN_SUCCESS or LOGIN_ERROR with the
 * decoded message and that result.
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
import com.solrelor.msdk.framework.utility.StringUtils;
import com.solrelor.msdk.member.models.WXAutoLoginResult;
import com.solrelor.msdk.widgets.talkingdatasdk.TalkingDataUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 此类用于处理微信登陆
 */
public class WXAutoLoginRequest {
    /**
     * This field holds the WorkContext singleton captured at construction; it supplies the channel
     * and app ids for the form.
     */
    private WorkContext _workContext;
    public WXAutoLoginRequest(String xToken, String userId, final IResponse<WXAutoLoginResult> response) {
        _workContext = WorkContext.getInstance();
        // This request is built on HttpRequest directly, whereas the member requests use
        // ApiHttpRequest.
        HttpRequest request = new HttpRequest(new HttpResponse() {
            @Override
            public void onResponse(String rawResponse) {
                // The result is created before parsing and passed to the callback in every
                // outcome. On failure the caller still gets a non-null result whose fields were
                // never filled here.
                WXAutoLoginResult result = new WXAutoLoginResult();
                Boolean success = false;
                String message = null;

                if (StringUtils.isNotEmpty(rawResponse))
                {
                    try {
                        //获取json对象
                        JSONTokener jsonParser = new JSONTokener(rawResponse);
                        JSONObject returnJson = (JSONObject) jsonParser.nextValue();

                        // ret must be present and numeric; if getInt throws, the exception is
                        // caught and success stays false.
                        success = returnJson.getInt("ret") == 0 ? true : false;
                        if (success) {
                            // optString fills missing fields with empty strings rather than
                            // failing, so a ret of 0 with no token still reports success.
                            result.Token = returnJson.optString("token");
                            result.userId = returnJson.optString("uid");
                            result.nackName = returnJson.optString("nickName");
                            Log.d(TAG,"WXAutoLoginRequest userId is: "+result.userId);
                            TalkingDataUtils.setLoginSuccessBusiness(result.userId);
                        }else {
                            message = Base64Formatter.decode(returnJson.getString("msg"));
                            Log.d(TAG, "message is " + message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (response != null) {
                    response.onResponse(success? ResponseCode.LOGIN_SUCCESS:ResponseCode.LOGIN_ERROR, message, result);
                }
            }
        });
        NameValueCollection params = new NameValueCollection();
        params.put("x_token", xToken);
        params.put("ch_id", _workContext.getChannelId());
        params.put("app_id", _workContext.getAppId());
        params.put("uid", userId);
        // The method is sent as a form field. The release URL carries no query string, while the
        // test URLs also name a method in theirs.
        params.put("method", "auto_login");
        Log.d(TAG,getApiUrl());
        request.post(getApiUrl(), params);
    }
    private static final String TAG = "WXLoginRequest_Tag";
    /**正式服务器*/
    private static final String Release_APIUrl = "http://auth.sdk.example/sdk/as_login.php";
    /**测试内网服务器*/
    private static final String Debug_Intranet_APIUrl = "http://10.10.0.80/auth/sdk/as_login.php?method=wx_login";
    /**测试外网服务器*/
    private static final String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/auth/sdk/as_login.php?method=wx_login";

    /**
     * Domain type 1 selects the intranet test URL, 2 the internet test URL, and anything else the
     * release URL.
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
}
