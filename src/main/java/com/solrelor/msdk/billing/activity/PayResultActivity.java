/*
 * Shows the payment-result layout, looked up by resource name; initView is empty, so the screen
 * shows only what that layout defines.
 */
package com.solrelor.msdk.billing.activity;

import android.os.Bundle;

import com.solrelor.msdk.framework.ui.TDBaseActivity;

/**
 * 支付 完成返回的结果。
 */
public class PayResultActivity extends TDBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResId("layout", "td_activity_pay_result"));
        initView();
    }

    private void initView(){

    }
}
