/*
 * Fetches a login ticket for an app id and reports it with a platform response code through an
 * IResponse callback. It uses a plain HttpRequest and parses the reply itself. A ret of 0 yields
 * the ticket and a fixed success text, any other ret yields the decoded server message, and a
 * parse failure yields a fixed server-error text. The body carries the channel id from
 * WorkContext, the given app id and os 1.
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

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 请求接口：/sdk/as_login.php（ticket）
 */

public class GetLoginTicketRequest {
    private static final String TAG = "GetLoginTicket_Tag";

    // Release网址
    private static final String Release_APIUrl = "http://auth.vendor.example/sdk/as_login.php?method=ticket";
    // 内网网址
    private static final String Debug_Intranet_APIUrl = "http://10.10.0.80/auth/sdk/as_login.php?method=ticket";
    // 外网网址
    private static final String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/auth/sdk/as_login.php?method=ticket";

    //-----------------------------------------------------------------------------------------------------------

    public GetLoginTicketRequest(String appId, final IResponse<String> response) {
        // Every outcome, including an empty reply, ends in one callback. GET_LOGIN_TICKET_SUCCESS
        // is used only when result is true; everything else gets GET_LOGIN_TICKET_ERROR.
        HttpRequest request = new HttpRequest(new HttpResponse() {
            @Override
            public void onResponse(String responseString) {
                Log.d(TAG, "rawResponse received");
                Boolean result = false;
                String errorMsg = null;
                String ticket = null;
                // For an empty reply parsing is skipped, so result stays false and errorMsg and
                // ticket stay null. The callback then gets the error code with a null message.
                if (StringUtils.isNotEmpty(responseString)) {
                    try {
                        JSONTokener jsonParser = new JSONTokener(responseString);
                        // If the top-level value is not an object, for example an array, the cast
                        // throws ClassCastException. That falls into the general catch and gives
                        // the same server-error text as malformed JSON.
                        JSONObject returnJson = (JSONObject) jsonParser.nextValue();
                        // getInt throws JSONException when ret is missing or not numeric. A
                        // numeric string such as "0" is coerced and still counts as success.
                        result = returnJson.getInt("ret") == 0;
                        if (result) {
                            ticket = returnJson.getString("ticket");
                            errorMsg = "成功获取登录凭证";
                        } else {
                            errorMsg = Base64Formatter.decode(returnJson.getString("msg"));
                        }
                    } catch (JSONException e) {
                        errorMsg = "验证服务器异常";
                        e.printStackTrace();
                    } catch (Exception e) {
                        errorMsg = "验证服务器异常";
                        e.printStackTrace();
                    }
                }

                // The code depends only on result. errorMsg and ticket are passed as they stand,
                // so the ticket is null on every failure path.
                if (response != null) {
                    // 平台接口的请求code
                    int DreamAPIcode = 0;
                    if (result) {
                        // 成功
                        DreamAPIcode = ResponseCode.GET_LOGIN_TICKET_SUCCESS;
                    } else {
                        // 失败
                        DreamAPIcode = ResponseCode.GET_LOGIN_TICKET_ERROR;
                    }
                    response.onResponse(DreamAPIcode, errorMsg, ticket);
                }
            }
        });
        NameValueCollection parameters =
                new NameValueCollection();
        // The channel id comes from the shared WorkContext, while the app id comes from the
        // caller. By contrast, GuestBindRequest reads both from WorkContext.
        parameters.put("ch_id", WorkContext.getInstance().getChannelId());
        parameters.put("app_id", appId);
        parameters.put("os", 1);

        Log.d(TAG, "GetLoginTicketRequest post");
        Log.d(TAG, getApiUrl());
        // getApiUrl is called twice, once for the log and once here, and each call reads the
        // config again.
        request.post(getApiUrl(), parameters);
    }

    /**
     * Domain type 1 selects the intranet URL, 2 selects the internet URL, and all other values
     * select release.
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
}
