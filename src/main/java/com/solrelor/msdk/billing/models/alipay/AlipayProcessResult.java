/*
 * Immutable holder for an order ID, a profile ID and the Alipay payment string that go together;
 * all three are set once in the constructor and are only read after that.
 */
package com.solrelor.msdk.billing.models.alipay;

public class AlipayProcessResult {

    private String orderId, profileId, alipayPayment;

    public AlipayProcessResult(String orderId, String profileId, String alipayPayment){
        this.orderId = orderId;
        this.profileId = profileId;
        this.alipayPayment = alipayPayment;
    }

    public String getOrderId(){
        return orderId;
    }

    public String getProfileId(){
        return profileId;
    }

    public String getAlipayPayment(){
        return alipayPayment;
    }
}
