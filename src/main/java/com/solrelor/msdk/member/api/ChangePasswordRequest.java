/*
 * Posts a password change for a user and reports the outcome through IResponse as
 * CHANGE_PASSWORD_SUCCESS or CHANGE_PASSWORD_ERROR. Both passwords are sent as SHA1.SHA1Digest
 * values together with channel, app and user ids. The constructor starts the request, and the
 * callback parses the reply's ret and msg fields.
 */
package com.solrelor.msdk.member.api;

import android.util.Log;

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

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 修改密码
 */
public class ChangePasswordRequest {
    private static final String TAG = "ChangePwdRequest_Tag";
    /**
     * getApiUrl selects one of these three endpoints from the config's domain type.
     */
    private static final String Debug_Intranet_APIUrl = "http://10.10.0.80/member/app/pwd_change.php";
    private static final String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/member/app/pwd_change.php";
    private static final String Release_APIUrl = "http://member.vendor.example/app/pwd_change.php";

    public ChangePasswordRequest(String appId, String userId, String oldPassword, String newPassword, final IResponse<Void> response) {
        HttpRequest request = new ApiHttpRequest(new HttpResponse() {
            @Override
            public void onResponse(String rawResponse) {
                // Starts as failure with no message, so an empty body or any parse error is
                // reported as CHANGE_PASSWORD_ERROR with a null message.
                Boolean success = false;
                String returnMessage=null;

                if (StringUtils.isNotEmpty(rawResponse)) {
                    try {
                        JSONTokener jsonParser=new JSONTokener(rawResponse);
                        // A reply that is not a JSON object makes this cast throw; the generic
                        // catch below handles it and the request counts as failed.
                        JSONObject returnJson=(JSONObject)jsonParser.nextValue();
                        // Success only when the integer ret is 0; a missing ret makes getInt
                        // throw, which counts as failure.
                        success = returnJson.getInt("ret")==0;
                        if(success){
                            returnMessage="密码修改成功";
                        }else{
                            // On failure, the server's msg is Base64Formatter-decoded and passed
                            // to the caller; on success, a fixed success text is used.
                            returnMessage= Base64Formatter.decode(returnJson.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (response != null) {
                    // The result payload is always null; only the code and the message carry the
                    // outcome.
                    response.onResponse(success ? ResponseCode.CHANGE_PASSWORD_SUCCESS : ResponseCode.CHANGE_PASSWORD_ERROR, returnMessage, null);
                }
            }
        });

        NameValueCollection parameters = new NameValueCollection();
        // The channel id comes from the global WorkContext, not from the caller.
        parameters.put("ch_id", WorkContext.getInstance().getChannelId());
        parameters.put("app_id", appId);
        parameters.put("uid", userId);
        // The old and new passwords are hashed the same way before they leave the device.
        parameters.put("upw_old", SHA1.SHA1Digest(oldPassword));
        parameters.put("upw_new", SHA1.SHA1Digest(newPassword));
        // os is always sent as 1.
        parameters.put("os", 1);
        Log.d(TAG, getApiUrl());
        request.post(getApiUrl(), parameters);
    }

    /**
     * Domain type 1 gives the intranet debug URL, 2 the internet debug URL, and anything else the
     * release URL, so this never returns null.
     */
    private String getApiUrl() {
        GlobalConfig config = WorkContext.getInstance().getConfig();
        int domainType = config.getDomainType();

        String apiUrl = null;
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
