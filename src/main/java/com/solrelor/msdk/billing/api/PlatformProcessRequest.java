/*
 * Charges a user's platform balance by posting user, game, area, cash and extra data through
 * ApiHttpRequest to a fixed deposit endpoint. The reply is parsed for the return code, transaction
 * id and remaining balance and handed to the caller as a PlatformProcessResult. No callback is
 * made when the body is empty.
 */
package com.solrelor.msdk.billing.api;

import com.solrelor.msdk.billing.models.platform.PlatformProcessResult;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.data.NameValueCollection;
import com.solrelor.msdk.framework.net.api.ApiHttpRequest;
import com.solrelor.msdk.framework.net.http.HttpRequest;
import com.solrelor.msdk.framework.net.http.HttpResponse;
import com.solrelor.msdk.framework.utility.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台付费
 */
public class PlatformProcessRequest {

    /**
     * 平台付费url
     */
    private final String url = "http://billing.sample.example/control/deposit_x.php";


    /**
     * 平台付费
     */
    public PlatformProcessRequest(String uId, String gameId, String areaId, int cash, String extra, final IResponse<PlatformProcessResult> response) {

        HttpRequest httpRequest = new ApiHttpRequest(new HttpResponse() {
            @Override
            public void onResponse(String rawResponse) {

                // A null or empty body ends here, and the caller is never called back.
                if (StringUtils.isNotEmpty(rawResponse)) {
                    int retCode = -1;
                    int transactionId = -1;
                    int balance = -1;
                    String message = null;

                    try {
                        JSONObject jsonObject = new JSONObject(rawResponse);
                        // optInt returns 0 for a missing ret_code, so a reply without a code is
                        // reported as a success. t_id and balance are read whatever the code is,
                        // and each becomes 0 when absent.
                        retCode = jsonObject.optInt("ret_code");
                        transactionId = jsonObject.optInt("t_id");
                        balance = jsonObject.optInt("balance");

                        if (retCode == 0) {
                            // On success the message is a fixed string, not anything sent by the
                            // server.
                            message = "支付成功";
                        } else {
                            message = jsonObject.optString("ret_mag");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // When the body is not a JSON object, the caller gets retCode -1, transaction
                    // id -1, balance -1 and a null message.
                    response.onResponse(retCode, message, new PlatformProcessResult(transactionId, balance));
                }

            }
        });

        NameValueCollection collection = new NameValueCollection();
        collection.put("u_id", uId);
        collection.put("game_id", gameId);
        collection.put("area_id", areaId);
        // cash goes out as an int, and extra is passed unchanged as ext1.
        collection.put("cash", cash);
        collection.put("ext1", extra);

        httpRequest.post(url, collection);

    }


}
