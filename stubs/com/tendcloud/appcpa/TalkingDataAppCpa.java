// Stand-in for the TalkingData Ad Tracking SDK: logs each call. getDeviceId gives the device's
// ANDROID_ID, or an id generated once per process when the device has none.
package com.tendcloud.appcpa;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

public class TalkingDataAppCpa {

    private static final String TAG = "TalkingDataStandIn";
    private static final String GENERATED_ID = UUID.randomUUID().toString();

    /**
     * The real SDK sets up tracking here, but this stub keeps neither id, so no later call depends
     * on init having run first.
     */
    public static void init(Context context, String appId, String channelId) {
        Log.d(TAG, "init: " + appId + ", " + channelId);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = GENERATED_ID;
        }
        Log.d(TAG, "getDeviceId: " + id);
        return id;
    }

    public static void onRegister(String account) {
        Log.d(TAG, "onRegister: " + account);
    }

    public static void onLogin(String account) {
        Log.d(TAG, "onLogin: " + account);
    }

    public static void onPay(String orderId, String payType, int amount, String currencyType) {
        Log.d(TAG, "onPay: " + orderId + ", " + payType + ", " + amount + ", " + currencyType);
    }

    public static void onCustEvent1() {
        Log.d(TAG, "onCustEvent1");
    }

    public static void onCustEvent2() {
        Log.d(TAG, "onCustEvent2");
    }

    public static void onCustEvent3() {
        Log.d(TAG, "onCustEvent3");
    }

    public static void onCustEvent4() {
        Log.d(TAG, "onCustEvent4");
    }

    public static void onCustEvent5() {
        Log.d(TAG, "onCustEvent5");
    }

    public static void onCustEvent6() {
        Log.d(TAG, "onCustEvent6");
    }

    public static void onCustEvent7() {
        Log.d(TAG, "onCustEvent7");
    }

    public static void onCustEvent8() {
        Log.d(TAG, "onCustEvent8");
    }

    public static void onCustEvent9() {
        Log.d(TAG, "onCustEvent9");
    }

    public static void onCustEvent10() {
        Log.d(TAG, "onCustEvent10");
    }
}
