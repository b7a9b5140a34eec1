/*
 * Immutable bundle of seven values, set once in the constructor and read back through getters;
 * there are no setters.
 */
package com.solrelor.msdk.billing.models.weixin;

public class WeixinPayProcessResult {

    private String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, key;

    /**
     * All arguments are positional Strings, so swapping two of them still compiles; keep call
     * sites in the order appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, key.
     */
    public WeixinPayProcessResult(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String key) {
        this.appId = appId;
        this.partnerId = partnerId;
        this.prepayId = prepayId;
        this.packageValue = packageValue;
        this.nonceStr = nonceStr;
        this.timeStamp = timeStamp;
        this.key = key;
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getKey() {
        return key;
    }
}
