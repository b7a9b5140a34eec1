/*
 * Asks the billing server to open a Weixin payment order and returns the values the client needs
 * to start the payment. The constructor sets up the reply handler, collects device details, the
 * TalkingData flag and the pipe-joined ext1 string, and posts them to the endpoint that getApiUrl
 * picks from the domain type. A reply with ret_code 0 must carry seven string fields. Those seven
 * fields go to the caller in a WeixinPayProcessResult with PAY_SUCCESS. Any missing field,
 * non-zero code, empty body or parse error gives PAY_ERROR with a null result.
 */
package com.solrelor.msdk.billing.api;

import android.util.Log;

import com.solrelor.msdk.TDreamMSDK;
import com.solrelor.msdk.billing.models.ProductInfo;
import com.solrelor.msdk.billing.models.weixin.WeixinPayProcessResult;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.configs.GlobalConfig;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.data.NameValueCollection;
import com.solrelor.msdk.framework.net.http.HttpRequest;
import com.solrelor.msdk.framework.net.http.HttpResponse;
import com.solrelor.msdk.framework.utility.StringUtils;

import org.json.JSONObject;

public class WeixinPayProcessRequest {
    private static final String TAG = "WeixinPay_Tag";

    /**
     * Weixin购买，获取Weixin支付信息的HTTP请求
     */
    public WeixinPayProcessRequest(String userId, String gameId, final ProductInfo product, final IResponse<WeixinPayProcessResult> response) {

        HttpRequest request = new HttpRequest(new HttpResponse() {
            @Override
            public void onResponse(String rawResponse) {
                Boolean success = false;
                String message = null;
                // These seven values stay null unless the success branch reads every one of them.
                String appId = null, partnerId = null, prepayId = null, packageValue = null, nonceStr = null, timeStamp = null, key = null;

                if (StringUtils.isNotEmpty(rawResponse)) {
                    try {
                        // The JSONObject constructor throws when the body is not a JSON object,
                        // and the catch below turns that into a failure.
                        JSONObject returnJson = new JSONObject(rawResponse);
                        // getInt throws when ret_code is missing, so a reply without a code never
                        // counts as a success.
                        success = returnJson.getInt("ret_code") == 0;

                        if (success) {
                            // Each key must be present, and the match is case-sensitive; note
                            // "timeStamp" is mixed case while the others are lower case. One
                            // missing key throws, and the catch discards the whole reply as a
                            // failure.
                            appId = returnJson.getString("appid");
                            partnerId = returnJson.getString("partnerid");
                            prepayId = returnJson.getString("prepayid");
                            packageValue = returnJson.getString("package");
                            nonceStr = returnJson.getString("noncestr");
                            timeStamp = returnJson.getString("timeStamp");
                            key = returnJson.getString("key");
                            // The success message is a fixed string, not text from the server.
                            message = "微信支付下单成功";

                        } else {
                            message = returnJson.getString("ret_msg");
                            Log.d(TAG, "message is " + message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // The reset is needed because success is already true when one of the
                        // getString calls above throws.
                        success = false;
                    }
                }

                if (success) {
                    if (response != null) {
                        // The result takes the seven values in a fixed order: appid, partnerid,
                        // prepayid, package, noncestr, timeStamp, key.
                        response.onResponse(ResponseCode.PAY_SUCCESS, message, new WeixinPayProcessResult(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, key));
                    }
                } else {
                    if (response != null) {
                        // On failure, message is the server's ret_msg when it was read, and null
                        // otherwise.
                        response.onResponse(ResponseCode.PAY_ERROR, message, null);
                    }
                }
            }
        });

        // The boolean becomes 1 or 0 because "td" is sent as a number.
        boolean tdEnable = TDreamMSDK.getConfig().isTalkingDataEnable();
        int tdFlag = 0;
        if (tdEnable) {
            tdFlag = 1;
        }

        String osVersion = WorkContext.getInstance().getOsVersion();
        String deviceId = WorkContext.getInstance().getDeviceId();
        String deviceName = WorkContext.getInstance().getOsDeviceName();
        String TdDeviceId = WorkContext.getInstance().getTdDeviceId();
        String chanelId = WorkContext.getInstance().getChannelId();


        // ext1 joins code, count, channel, bill number and sign with '|'. For example, code g1,
        // count 2, channel c3, bill b4 and sign s5 give "g1|2|c3|b4|s5".
        String extInfo = StringUtils.format("{0}|{1}|{2}|{3}|{4}",
                product.getCode(),
                product.getCount(),
                chanelId,
                product.getBillNo(),
                product.getSign()
        );

        NameValueCollection params = new NameValueCollection();
        params.put("deviceid", deviceId);
        params.put("u_id", userId);
        params.put("game_id", gameId);
        params.put("area_id", product.getAreaId());
        params.put("cash", String.valueOf(product.getTotalPrice()));
        // The product name is sent as "body"; unlike the Alipay and Tencent requests, no
        // description field is sent.
        params.put("body", product.getName());
        params.put("ext1", extInfo);
        params.put("origin", product.getOrigin());
        params.put("td", tdFlag);
        // os is always sent as 1 by this request.
        params.put("os", 1);
        params.put("osversion", osVersion);
        params.put("tdid", TdDeviceId);
        params.put("device_name", deviceName);

        // The URL is chosen from the domain type when the request is sent.
        request.post(getApiUrl(), params);
    }

    private final static String Debug_Intranet_APIUrl = "http://10.10.0.80/billing/control/weixinpay_order_receive.php";
    private final static String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/billing/control/weixinpay_order_receive.php";
    private final static String Release_APIUrl = "http://billing.sample.example/control/weixinpay_order_receive.php";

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
