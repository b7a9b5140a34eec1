/*
 * Mutable holder of a pay outcome, with public fields and no logic.
 */
package com.solrelor.msdk.billing.models.tencentpay;

public class TencentPayProcessResult {
    public boolean Success;
    public String OrderId;
    public String ProfileId;
    public String TokenId;
    public String Message;
}
