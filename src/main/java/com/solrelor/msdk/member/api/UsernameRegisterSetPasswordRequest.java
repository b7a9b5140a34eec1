/*
 * Registers a username account, or binds a guest account to a new username when a visitor id is
 * given. The constructor posts the channel, app id, user id, SHA-1 password digest, os flag and
 * guest id to the register endpoint. On ret 0 the reply handler fires analytics, builds a token
 * string and, in bind mode, checks the returned guest_id. The callback gets a code chosen by mode
 * and outcome, a message and the token.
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
import com.solrelor.msdk.widgets.talkingdatasdk.TalkingDataUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 此类用于设置账号密码
 */
public class UsernameRegisterSetPasswordRequest {

    /**
     * @param appId    应用ID
     * @param userId   账号
     * @param password 密码
     * @param response 响应回调
     */
    public UsernameRegisterSetPasswordRequest(String appId, final String userId, String password, final String visitor, final String uname, String usid, final IResponse<String> response) {
        HttpRequest request = new ApiHttpRequest(new HttpResponse() {
            @Override
            public void onResponse(String rawResponse) {
                // 原始响应含有登录令牌，不写入日志
                Log.d(TAG, "rawResponse received");
                // Every variable starts as failure. An empty reply, or a ret that cannot be read,
                // leaves success false and message and token null, which reaches the callback as
                // ACCOUNT_REGISTER_ERROR.
                Boolean success = false;
                String message = null;
                String token = null;
                // A non-empty visitor switches to bind mode, which changes both the guest_id check
                // and the success code reported.
                boolean isBindRegister = StringUtils.isNotEmpty(visitor);
                if (StringUtils.isNotEmpty(rawResponse)) {
                    try {
                        //获取json对象
                        JSONTokener jsonParser = new JSONTokener(rawResponse);
                        JSONObject returnJson = (JSONObject) jsonParser.nextValue();
                        success = returnJson.getInt("ret") == 0;
                        // The analytics calls below run whenever ret is 0, before the guest_id
                        // comparison in bind mode.
                        if (success) {
                            /**游戏统计分析 -- data hub*/
                            TDreamDHSDK.publishEvent(new RegisterEventMessage(userId));
                            /**数据统计-- talking data*/
                            TalkingDataUtils.RegisterCount(userId);
                            TalkingDataUtils.setLoginSuccessBusiness(userId);

                            message = "注册成功";

                            token = returnJson.getString("token");
                            // The caller's token is the server token and the adult value joined by
                            // "#"; for example, token "abc" with adult 1 gives "abc#1".
                            token = token + "#" + returnJson.getInt("adult");

                            // In bind mode success is decided again. It stays true only if the
                            // returned guest_id is non-empty and equals visitor; otherwise the
                            // message becomes the bind-failure text and the token is cleared, so a
                            // mismatched guest_id returns no token.
                            if (isBindRegister) {
                                // 游客绑定：返回的guest_id须与当前游客一致
                                if (StringUtils.isNotEmpty(visitor) && StringUtils.isNotEmpty(returnJson.getString("guest_id")) &&
                                        visitor.equals(returnJson.getString("guest_id"))) {
                                    success = true;
                                } else {
                                    success = false;
                                    message = "游客绑定失败";
                                    token = null;
                                }
                                if (success) {
                                    message = "游客绑定成功";
                                }
                            }
                        } else {
                            // On a non-zero ret the server message is Base64-decoded for the
                            // callback.
                            message = Base64Formatter.decode(returnJson.getString("msg"));
                            Log.d(TAG, "message is " + message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Bind mode reports ACCOUNT_BIND_REGISTER_SUCCESS and plain mode
                // ACCOUNT_REGISTER_SUCCESS; both modes report ACCOUNT_REGISTER_ERROR on failure.
                if (isBindRegister) {
                    if (response != null) {
                        response.onResponse(success ? ResponseCode.ACCOUNT_BIND_REGISTER_SUCCESS : ResponseCode.ACCOUNT_REGISTER_ERROR, message, token);
                    }
                } else {
                    if (response != null) {
                        response.onResponse(success ? ResponseCode.ACCOUNT_REGISTER_SUCCESS : ResponseCode.ACCOUNT_REGISTER_ERROR, message, token);
                    }
                }
            }
        });
        NameValueCollection params = new NameValueCollection();
        params.put("ch_id", WorkContext.getInstance().getChannelId());
        params.put("app_id", appId);
        params.put("uid", userId);
        params.put("upw", SHA1.SHA1Digest(password));
        // os is sent as the number 1. guest_id is sent even in plain mode and carries whatever
        // visitor holds.
        params.put("os", 1);
        params.put("guest_id", visitor);
        Log.d(TAG,getApiUrl());
        request.post(getApiUrl(), params);
    }

    private static final String TAG = "AccountRegister_Tag";
    /**正式服务器*/
    private static final String Release_APIUrl = "http://member.sdk.example/app/reg_user.php?method=register";
    /**测试内网服务器*/
    private static final String Debug_Intranet_APIUrl = "http://10.10.0.80/member/app/reg_user.php?method=register";
    /**测试外网服务器*/
    private static final String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/member/app/reg_user.php?method=register";

    /**
     * Domain type 1 gives the intranet test URL, 2 the internet test URL, and any other value the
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
