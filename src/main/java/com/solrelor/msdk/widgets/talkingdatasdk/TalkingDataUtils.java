/*
 * Wraps static calls to the TalkingData AppCpa SDK. It covers initialization with the configured
 * key, registration, login and payment reports, and custom events chosen by number. Each method
 * forwards its arguments unchanged, and most also log them under one tag.
 */
package com.solrelor.msdk.widgets.talkingdatasdk;

import android.app.Activity;
import android.util.Log;

import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.solrelor.msdk.TDreamMSDKConfig;

public class TalkingDataUtils {
    public static final String TAG = "TalkingData_tag";

    public static void initTalkingDataSDK(Activity activity, TDreamMSDKConfig sdkConfig) {
        // Init is given the activity's application context together with the TalkingData key read
        // from the SDK config.
        TalkingDataAppCpa.init(activity.getApplicationContext(), sdkConfig.getTalkingDataKey(),"");
        Log.d(TAG, "initWithKey:" + sdkConfig.getTalkingDataKey()+"       channel:" );
    }

    public static void RegisterCount(String accountID) {
        TalkingDataAppCpa.onRegister(accountID);
        Log.d(TAG, "RegisterCount:" + accountID);
    }

    public static void setLoginSuccessBusiness(String accountID) {
        TalkingDataAppCpa.onLogin(accountID);
        Log.d(TAG, "LoginSuccessCount:" + accountID);
    }

    /**
     * Forwards the order id, payment kind label and amount as given; unlike the other reporters it
     * writes no log line.
     */
    public static void PaymentCount(String orderID,String IAPorOther,int amount) {
        TalkingDataAppCpa.onPay(orderID,IAPorOther,amount,"");
    }

    /**
     * Maps codes 1 to 10 onto onCustEvent1 through onCustEvent10. Any other value, such as 0 or
     * 11, falls to default and reports nothing. For example, TalkingDataConstant.Start_Game (3)
     * triggers onCustEvent3.
     */
    public static void setEventCount(int EventCount) {
        switch (EventCount) {
            case 1:
                TalkingDataAppCpa.onCustEvent1();
                break;
            case 2:
                TalkingDataAppCpa.onCustEvent2();
                break;
            case 3:
                TalkingDataAppCpa.onCustEvent3();
                break;
            case 4:
                TalkingDataAppCpa.onCustEvent4();
                break;
            case 5:
                TalkingDataAppCpa.onCustEvent5();
                break;
            case 6:
                TalkingDataAppCpa.onCustEvent6();
                break;
            case 7:
                TalkingDataAppCpa.onCustEvent7();
                break;
            case 8:
                TalkingDataAppCpa.onCustEvent8();
                break;
            case 9:
                TalkingDataAppCpa.onCustEvent9();
                break;
            case 10:
                TalkingDataAppCpa.onCustEvent10();
                break;
            default:
                break;
        }
    }

}
