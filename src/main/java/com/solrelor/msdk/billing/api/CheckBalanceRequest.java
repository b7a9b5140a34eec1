/*
 * Looks up a user's balance by posting u_id to a fixed billing endpoint through ApiHttpRequest and
 * reports the reply to the caller. The callback always fires: a reply with ret_code 0 carries the
 * balance, and any other code carries the decoded server message.
 */
package com.solrelor.msdk.billing.api;

import com.solrelor.msdk.billing.models.platform.CheckBalanceResult;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.data.NameValueCollection;
import com.solrelor.msdk.framework.net.api.ApiHttpRequest;
import com.solrelor.msdk.framework.net.http.HttpRequest;
import com.solrelor.msdk.framework.net.http.HttpResponse;
import com.solrelor.msdk.framework.utility.Base64Formatter;
import com.solrelor.msdk.framework.utility.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBalanceRequest {

    /**
     * 余额查询url
     */
    private static final String url = "http://billing.sample.example/control/balance_x.php";

    /**
     * 检测用户余额
     */
    public CheckBalanceRequest(String uId, final IResponse<CheckBalanceResult> response) {
        HttpRequest httpRequest = new ApiHttpRequest(new HttpResponse() {
            @Override
            public void onResponse(String rawResponse) {
                // These -1 defaults are what the caller gets when the body is empty or is not a
                // JSON object: code -1, null message, balance -1.
                int retCode = -1;
                String message = null;
                int balance = -1;

                if (StringUtils.isNotEmpty(rawResponse)) {
                    try {
                        JSONObject jsonObject = new JSONObject(rawResponse);
                        // optInt returns 0 when ret_code is missing, so a reply without a code is
                        // treated as a successful lookup.
                        retCode = jsonObject.optInt("ret_code");
                        if(retCode == 0){
                            // A missing balance field reads as 0 here, not -1.
                            balance = jsonObject.optInt("balance");
                            message = "查询成功";
                        }else{
                            message = jsonObject.optString("ret_msg");
                            // The server's ret_msg is passed through Base64Formatter.decode before
                            // it reaches the caller.
                            message = Base64Formatter.decode(message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // response is not checked for null here, so callers must always supply one.
                response.onResponse(retCode,message,new CheckBalanceResult(balance));
            }
        });

        NameValueCollection collection = new NameValueCollection();
        collection.put("u_id", uId);
        httpRequest.post(url,collection);
    }

}
