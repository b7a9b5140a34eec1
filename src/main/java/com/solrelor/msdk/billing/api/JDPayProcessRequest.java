/*
 * Asks the billing server to open a JD payment order and reports the result to the caller. The
 * constructor builds the reply handler, forms the pipe-joined ext1 string from product fields and
 * the channel id, and posts five parameters to the endpoint that getApiUrl picks from the domain
 * type. This request sends no device or TalkingData fields. On ret_code 0 it hands the whole reply
 * object to JDPayProcessResult.parse and returns what that produces with PAY_SUCCESS. Otherwise it
 * returns PAY_ERROR with a null result.
 */
package com.solrelor.msdk.billing.api;

import android.util.Log;

import com.solrelor.msdk.billing.models.ProductInfo;
import com.solrelor.msdk.billing.models.jdpay.JDPayProcessResult;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.configs.GlobalConfig;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.data.NameValueCollection;
import com.solrelor.msdk.framework.net.http.HttpRequest;
import com.solrelor.msdk.framework.net.http.HttpResponse;
import com.solrelor.msdk.framework.utility.StringUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

public class JDPayProcessRequest {
    private static final String TAG = "JDPayProcess_Tag";

    /**
     * JDPay购买，获取JD支付信息的HTTP请求
     */
    public JDPayProcessRequest(String userId,
                               String gameId,
                               ProductInfo product,
                               final IResponse<JDPayProcessResult> response) {

        HttpRequest request = new HttpRequest(new HttpResponse() {
            @Override
            public void onResponse(String rawResponse) {
                Log.d(TAG, rawResponse);
                Boolean success = false;
                // The "n/a" default is what both callbacks carry when no ret_msg was read,
                // including the success callback.
                String message = "n/a";
                JDPayProcessResult processResult = null;
                if (StringUtils.isNotEmpty(rawResponse)) {
                    try {
                        JSONTokener jsonParser = new JSONTokener(rawResponse);
                        JSONObject returnJSON = (JSONObject) jsonParser.nextValue();
                        // getInt throws when ret_code is absent, so a reply without a code ends in
                        // the error callback.
                        success = returnJSON.getInt("ret_code") == 0;

                        if (success) {
                            //处理成功
                            processResult = JDPayProcessResult.parse(returnJSON);

                        } else {
                            //处理失败
                            message = returnJSON.getString("ret_msg");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // The reset is needed because success may already be true when parse or
                        // getString throws.
                        success = false;
                    }
                }

                if (success) {
                    if (response != null) {
                        // A null response is allowed, and the parsed result is then dropped.
                        response.onResponse(ResponseCode.PAY_SUCCESS, message, processResult);
                    }
                } else {
                    if (response != null) {
                        response.onResponse(ResponseCode.PAY_ERROR, message, null);
                    }
                }
            }
        });

        String chanelId = WorkContext.getInstance().getChannelId();

        // ext1 uses the same order as the other payment requests: code, count, channel, bill
        // number, sign, joined with '|'. For example, "g1|2|c3|b4|s5".
        String extString = StringUtils.format("{0}|{1}|{2}|{3}|{4}",
                product.getCode(),
                product.getCount(),
                chanelId,
                product.getBillNo(),
                product.getSign()
        );

        NameValueCollection params = new NameValueCollection();
        params.put("u_id", userId);
        params.put("game_id", gameId);
        params.put("area_id", product.getAreaId());
        // cash is sent as the decimal string of the product's total price.
        params.put("cash", String.valueOf(product.getTotalPrice()));
        params.put("ext1", extString);

        request.post(getApiUrl(), params);
    }

    private final static String Debug_Intranet_APIUrl = "http://10.10.0.80/billing/control/jd_order_receive.php";
    private final static String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/billing/control/jd_order_receive.php";
    private final static String Release_APIUrl = "http://billing.sample.example/control/jd_order_receive.php";

    /**
     * Domain type 1 picks the intranet debug URL and 2 picks the internet debug URL. Any other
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
