/*
 * Holds what a web payment page reports, read from the JSON keys ret_code, ret_msg and tid, with
 * tid stored as orderId.
 */
package com.solrelor.msdk.billing.web;

import org.json.JSONException;
import org.json.JSONObject;

class H5PayResult {
    private H5PayResult(){}
    public Integer retCode = -1;
    public String retMsg = "";
    public String orderId = "";

    /**
     * Returns null only when the string is not valid JSON. If a key is missing or has the wrong
     * type, the exception comes after the object is built, so the partly filled object is returned
     * with defaults such as retCode -1 and empty strings.
     */
    public static H5PayResult parseJSON(String json){
        JSONObject data = null;
        H5PayResult payResult = null;
        try {
            data = new JSONObject(json);
            payResult = new H5PayResult();
            payResult.retCode = data.getInt("ret_code");
            payResult.retMsg = data.getString("ret_msg");
            payResult.orderId = data.getString("tid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payResult;
    }
}
