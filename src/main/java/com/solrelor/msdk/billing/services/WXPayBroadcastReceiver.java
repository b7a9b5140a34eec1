/*
 * On any broadcast it receives, registers the WeChat app ID from the shared WorkContext config
 * with the WeChat API, ignoring the intent's contents.
 */
package com.solrelor.msdk.billing.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solrelor.msdk.framework.WorkContext;

public class WXPayBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WorkContext workContext = WorkContext.getInstance();

        WXAPIFactory.createWXAPI(context, null).registerApp(workContext.getConfig().getWXAppID());
    }
}
