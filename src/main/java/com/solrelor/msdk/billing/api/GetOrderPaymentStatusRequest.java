/*
 * Asks the billing server for the payment result of one order by posting its id to the pay_return
 * endpoint chosen from the domain type. The reply handler only logs: it logs the raw body and,
 * when ret_code is non-zero, the server's ret_msg. The constructor takes no callback, so no
 * outcome reaches a caller, and the nested PaymentStatus constants are not referenced in this
 * code.
 */
package com.solrelor.msdk.billing.api;

import android.util.Log;

import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.configs.GlobalConfig;
import com.solrelor.msdk.framework.data.NameValueCollection;
import com.solrelor.msdk.framework.net.http.HttpRequest;
import com.solrelor.msdk.framework.net.http.HttpResponse;
import com.solrelor.msdk.framework.utility.StringUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

public class GetOrderPaymentStatusRequest {
    /**
     * Status codes for the payment-result reply. Zero means paid; the negative values stand for
     * order not found, payment failed, waiting for the channel push, notifying the game server,
     * and game-server notification failed.
     */
    public interface PaymentStatus {
        int PAY_SUCCESS = 0;
        int ORDER_NOT_FOUNDED = -90057;
        int PAY_FAILED = -90058;
        int WAITING_FOR_PAY_CHANNEL_PUSH = -90059;
        int NOTIFING_GAME_SERVER = -90060;
        int NOTIFY_GAME_SERVER_FAILED = -90061;
    }


    private static final String TAG = "PayStatus_Tag";

    /**
     * 获取购买结果
     */
    public GetOrderPaymentStatusRequest(String orderId) {
        HttpRequest request = new HttpRequest(new HttpResponse() {
            @Override
            public void onResponse(String rawResponse) {
                // The whole raw reply is logged before any parsing.
                Log.d(TAG, "rawResponse is " + rawResponse);
                Boolean success = false;
                String message;

                if (StringUtils.isNotEmpty(rawResponse)) {
                    try {
                        JSONTokener jsonParser = new JSONTokener(rawResponse);
                        // A top-level value that is not an object throws ClassCastException, which
                        // is caught below.
                        JSONObject returnJson = (JSONObject) jsonParser.nextValue();
                        success = returnJson.getInt("ret_code") == 0;

                        if (!success) {
                            // The failure message is only logged; it is not stored or returned.
                            message = returnJson.getString("ret_msg");
                            Log.d(TAG, "message is " + message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        success = false;
                    }
                }
            }
        });

        NameValueCollection params = new NameValueCollection();
        // The order id is sent under the key "tid".
        params.put("tid", orderId);

        request.post(getApiUrl(), params);
    }

    private final static String Debug_Intranet_APIUrl = "http://10.10.0.80/test1/billing/callback/pay_return.php";
    private final static String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/billing/callback/pay_return.php";
    private final static String Release_APIUrl = "http://billing.sample.example/callback/pay_return.php";

    /**
     * Domain type 1 picks the intranet debug URL and 2 picks the internet debug URL. Every other
     * value picks the release URL.
     */
    private String getApiUrl() {
        GlobalConfig config = WorkContext.getInstance().getConfig();
        int domainType = config.getDomainType();

        String apiUrl;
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
