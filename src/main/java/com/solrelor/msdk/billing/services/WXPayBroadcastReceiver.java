package com.solrelor.msdk.billing.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solrelor.msdk.framework.WorkContext;

public class WXPayBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WorkContext workContext = WorkContext.getInstance();

        IWXAPI weixinPayAPI = WXAPIFactory.createWXAPI(context, null);
        weixinPayAPI.registerApp(workContext.getConfig().getWXAppID());
    }
}
