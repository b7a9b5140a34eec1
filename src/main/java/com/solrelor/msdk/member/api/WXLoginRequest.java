/*
 * Sends a WeChat login code to the auth server and turns the JSON reply into a WXLoginResult for
 * the caller. All the work starts in the constructor. It builds an HttpResponse callback, then
 * posts the code, channel id, app id and os=1 to the URL that getApiUrl picks. The callback parses
 * the body, records analytics on success, and then calls the supplied IResponse once.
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
import com.solrelor.msdk.member.models.WXLoginResult;
import com.solrelor.msdk.widgets.talkingdatasdk.TalkingDataUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 微信登录接口
 */
public class WXLoginRequest
{
    private static final String TAG = "WXLoginRequest_Tag";

    private final static String Release_APIUrl = "http://auth.sdk-vendor.example/sdk/as_login.php?method=wx_login";
    private final static String Debug_Intranet_APIUrl = "http://203.0.113.20/auth/sdk/as_login.php?method=wx_login";
    private final static String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/auth/sdk/as_login.php?method=wx_login";

    /**
     * Taken from the WorkContext singleton when the object is built. It supplies the channel and
     * app ids that are posted with the code.
     */
    private WorkContext _workContext = WorkContext.getInstance();

    public WXLoginRequest(String code, final IResponse<WXLoginResult> response)
    {
        HttpResponse httpResponse = new HttpResponse()
        {
            @Override
            public void onResponse(String responseBody)
            {
                WXLoginResult wxResult = new WXLoginResult();
                String message = null;
                // Starts false, so an empty body, a parse error or a non-zero ret all end as
                // LOGIN_ERROR. The caller always receives wxResult, which stays empty unless the
                // server reported success.
                Boolean success = false;
                if (StringUtils.isNotEmpty(responseBody))
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(responseBody);
                        // If the body's top-level value is not a JSON object, this cast throws
                        // ClassCastException, and the generic catch below turns that into a
                        // failure.
                        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                        // A ret of 0 is the only success signal. For example, {"ret":0,...} fills
                        // the result, while {"ret":5,"msg":...} takes the error branch.
                        success = (jsonObject.getInt("ret") == 0);

                        if (success)
                        {
                            wxResult.userId = jsonObject.optString("uid");
                            // A new_user of 0 is read as a new WeChat user, which triggers the
                            // registration count below.
                            wxResult.isNewWXUser = jsonObject.getInt("new_user") == 0 ? true : false;
                            // getString throws if token, nickName or x_token is missing. The catch
                            // then resets success to false, even though fields read earlier are
                            // already filled in.
                            wxResult.token = jsonObject.getString("token");
                            wxResult.nickName = jsonObject.getString("nickName");
                            wxResult.xToken = jsonObject.getString("x_token");
                            Log.d(TAG, "WXLoginRequest userId is: " + wxResult.userId);

                            if (wxResult.isNewWXUser)
                            {
                                TalkingDataUtils.RegisterCount(wxResult.userId);
                            }
                            // Analytics run before the caller's callback, so they are recorded
                            // even when response is null.
                            TalkingDataUtils.setLoginSuccessBusiness(wxResult.userId);
                        } else
                        {
                            // The failure message arrives Base64-encoded and is decoded before
                            // being passed on. If msg is missing, the exception leaves message
                            // null.
                            message = Base64Formatter.decode(jsonObject.getString("msg"));
                            Log.d(TAG, "message is " + message);
                        }
                    } catch (JSONException e)
                    {
                        success = false;
                        e.printStackTrace();
                    } catch (Exception e)
                    {
                        success = false;
                        e.printStackTrace();
                    }
                }
                if (response != null)
                {
                    response.onResponse(success ? ResponseCode.LOGIN_SUCCESS : ResponseCode.LOGIN_ERROR, message, wxResult);
                }
            }
        };

        HttpRequest httpRequest = new HttpRequest(httpResponse);
        NameValueCollection postData = new NameValueCollection();
        postData.put("code", code);
        postData.put("ch_id", _workContext.getChannelId());
        postData.put("app_id", _workContext.getAppId());
        postData.put("os", 1);

        Log.d(TAG, getApiUrl());
        httpRequest.post(getApiUrl(), postData);
    }

    /**
     * Picks the endpoint from GlobalConfig.getDomainType. A value of 1 gives the intranet debug
     * URL and 2 gives the internet debug URL; any other value falls back to the release URL.
     */
    private String getApiUrl()
    {
        GlobalConfig config = WorkContext.getInstance().getConfig();
        String apiUrl = Release_APIUrl;
        switch (config.getDomainType())
        {
            case 1:
                // 内网
                apiUrl = Debug_Intranet_APIUrl;
                break;
            case 2:
                // 外网
                apiUrl = Debug_Internet_APIUrl;
                break;
        }

        return apiUrl;
    }
}
