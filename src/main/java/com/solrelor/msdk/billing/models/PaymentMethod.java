/*
 * Each payment channel's name, given as a String constant.
 */
package com.solrelor.msdk.billing.models;

public interface PaymentMethod {
	String AliPay = "AliPay";
	String WeiXinPay = "WeiXinPay";
	String TencentPay = "TencentPay";
	String JDPay = "JDPay";
	String ShengftPay = "ShengftPay";
}
