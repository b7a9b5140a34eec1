/*
 * Immutable holder for the order ID, profile ID and bill number of a finished payment; the
 * constructor is the only place they are set.
 */
package com.solrelor.msdk.billing.models;

public class PayResult {

    private String orderId, profileId, billNo;

    public PayResult(String orderId, String profileId, String billNo){
        this.orderId = orderId;
        this.profileId = profileId;
        this.billNo = billNo;
    }

    public String getOrderId(){
        return orderId;
    }

    public String getProfileId(){
        return profileId;
    }

    public String getBillNo(){
        return billNo;
    }
}
