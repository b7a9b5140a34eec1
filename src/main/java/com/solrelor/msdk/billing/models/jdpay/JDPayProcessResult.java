/*
 * parse builds a result from JSON, reading t_id as orderId and profile_id as profileId.
 */
package com.solrelor.msdk.billing.models.jdpay;

import org.json.JSONObject;

public class JDPayProcessResult {

    private String orderId, profileId;

    public static JDPayProcessResult parse(JSONObject json) {
        JDPayProcessResult result = new JDPayProcessResult();
        // optString returns an empty string, not null, when the key is missing.
        result.orderId = json.optString("t_id");
        result.profileId = json.optString("profile_id");
        return result;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProfileId() {
        return profileId;
    }
}
