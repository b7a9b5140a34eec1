// Stand-in for the Alipay SDK's PayTask. No Alipay app is here, so pay answers as if the user
// cancelled: resultStatus={6001};memo={用户取消};result={}. A test sets another answer for the next
// pay with setNextResult (used once).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private static final String TAG = "PayTaskStandIn";
    private static final String USER_CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    private static String nextResult;

    public PayTask(Activity activity) {
    }

    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    /**
     * Returns at once; Alipay's pay shows its payment screen and blocks until it ends.
     */
    public String pay(String orderInfo) {
        String result;
        synchronized (PayTask.class) {
            result = nextResult != null ? nextResult : USER_CANCELLED;
            nextResult = null;
        }
        Log.d(TAG, "pay: " + orderInfo + " -> " + result);
        return result;
    }
}
