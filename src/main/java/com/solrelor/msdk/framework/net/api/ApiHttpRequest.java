/*
 * Wraps HttpRequest so every call goes out as an encrypted, signed envelope and every reply is
 * decrypted back into JSON. submit turns the caller's parameters into a query string, encrypts it
 * with AES_KEY as msg, signs ver, time and msg, and passes only those four fields to the base
 * submit. onReponse takes the msg field of the reply, decrypts it into a query string, converts
 * that to a JSONObject and hands its text to the base class, which forwards it to the
 * HttpResponse.
 */
package com.solrelor.msdk.framework.net.api;

import android.util.Log;

import com.solrelor.datahub.utility.MD5Formatter;
import com.solrelor.msdk.framework.data.NameValueCollection;
import com.solrelor.msdk.framework.net.QueryStringBuilder;
import com.solrelor.msdk.framework.net.http.HttpRequest;
import com.solrelor.msdk.framework.net.http.HttpResponse;
import com.solrelor.msdk.framework.utility.AES;
import com.solrelor.msdk.framework.utility.Base64Formatter;
import com.solrelor.msdk.framework.utility.StringUtils;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiHttpRequest extends HttpRequest {
    private static final String TAG = "ApiHttpRequest_Tag";

    private static final String AES_KEY = "<AES_KEY>";   // AES加密KEY
    private static final String SIGN_KEY = "<SIGN_KEY>";  // MD5密钥


    public ApiHttpRequest (HttpResponse response) {
        super(response);
    }


    @Override
    protected void submit(String url, String method, NameValueCollection parameters) {
        String ver = "xa";                              // 版本号
        // Milliseconds since the epoch, so each request is signed with a different time.
        String time = String.valueOf(new Date().getTime());    // 时间戳

        String msg = buildMsg(parameters);
        // The sign covers the unencoded msg; URL encoding is applied only afterwards, for
        // transport.
        String sign = buildSign(ver, time, msg);

        NameValueCollection newParameters = new NameValueCollection();
        newParameters.put("ver", ver);
        newParameters.put("time", time);
        // The base class joins values without encoding, so msg and sign are URL-encoded here.
        newParameters.put("msg", URLEncoder.encode(msg));
        newParameters.put("sign", URLEncoder.encode(sign));

        super.submit(url, method, newParameters);
    }


    @Override
    protected void onReponse(String result) {
        Log.d(TAG, "result is " + result);

        JSONObject json;
        String msg = "";
        try {
            json = new JSONObject(result);
            // If the reply isn't JSON or has no msg field, msg stays empty and still goes on to
            // decryption.
            msg = json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            msg = new AES(AES_KEY).decrypt(msg);
        } catch (Exception ex)
        {
            ex.printStackTrace();

            // Any decryption failure is replaced by a ret=-1 reply whose msg is a fixed error text
            // run through Base64Formatter.encode, so the caller still gets a JSON object.
            msg  = "ret=-1&msg=" + Base64Formatter.encode("服务器请求异常");
        }

        json = QueryStringBuilder.convertToJSON(msg);

        super.onReponse(json.toString());
    }


    private String buildMsg(NameValueCollection parameters) {
        String querystring = new QueryStringBuilder(parameters).toString();

        try {
            // If encryption throws, the plain query string is returned and sent as msg.
            querystring = new AES(AES_KEY).encrypt(querystring);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return querystring;
    }


    private String buildSign(String ver, String time, String msg) {
        String sign = "";

        // Signature input is ver, time, msg and SIGN_KEY joined in that order; it goes through
        // MD5Formatter.encrypt and the result is then AES-encrypted.
        String signSource = StringUtils.format("{0}{1}{2}{3}", ver, time, msg, SIGN_KEY);
        String signHash = MD5Formatter.encrypt(signSource);

        try {
            sign = new AES(AES_KEY).encrypt(signHash);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Empty when encryption throws.
        return sign;
    }
}
