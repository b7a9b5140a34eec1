/*
 * Bridges a web payment page to the app: the page calls onPayCompleted with a JSON string, which
 * is parsed into H5PayResult and reported on the main thread. A failed parse or a nonzero code
 * shows a toast, and success shows a dialog. Confirming the dialog returns to PayCenterActivity
 * with extras that mark the H5 payment as completed. The one stored Context is used both for the
 * UI and for starting that activity.
 */
package com.solrelor.msdk.billing.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.solrelor.msdk.billing.activity.PayCenterActivity;
import com.solrelor.msdk.framework.core.ResponseCode;

public class H5PayJSAPI {

    private static final String Tag = "H5PayJSAPI_Tag";
    private Context _context;

    public H5PayJSAPI(Context context){
        this._context = context;
    }

    /**
     * Only methods with this annotation can be called from page script, so the page must call
     * exactly onPayCompleted; the call returns before the result is shown.
     */
    @JavascriptInterface
    public void onPayCompleted(final String jsonResult){
        // 网页在WebView的桥接线程上调用，提示和对话框须回到主线程
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showPayResult(jsonResult);
            }
        });
    }

    /**
     * Picks one of three outcomes: a fixed toast when parsing fails, a toast with the page's
     * retMsg for a nonzero retCode, or a success dialog when retCode is 0.
     */
    private void showPayResult(String jsonResult){
        Log.d(Tag, jsonResult);
        Log.d(Tag, "onPayCompleted jsonResult is null? " + (jsonResult == null));

        // Null here only means the string was not valid JSON; missing keys still yield an object,
        // as parseJSON shows.
        H5PayResult payResult = H5PayResult.parseJSON(jsonResult);
        if(payResult == null){
            Toast.makeText(_context, "json解析失败", Toast.LENGTH_LONG).show();
        }else{
            // Any code but 0 counts as failure, including the default -1 left when ret_code is
            // absent, in which case the toast text is empty.
            if(payResult.retCode != 0){
                Toast.makeText(_context, payResult.retMsg,Toast.LENGTH_LONG).show();
            }else{
                // AlertDialog needs a window token, so _context must be an Activity; an
                // application context would make show() fail.
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setTitle("提示");
                builder.setMessage("恭喜，支付成功！");
                builder.setPositiveButton("返回游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(_context, PayCenterActivity.class);
                        // CLEAR_TOP removes activities above an existing PayCenterActivity in the
                        // task, so the user lands back on it rather than on the web page.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // "H5-Pay" is a literal here and is not one of the PaymentMethod
                        // constants, so readers of this extra must match this exact string.
                        intent.putExtra(PayCenterActivity.EXTRA_PAYMENT_METHOD, "H5-Pay");
                        intent.putExtra(PayCenterActivity.EXTRA_PAYMENT_RESPONSEMESSAGE, "恭喜，支付成功！");
                        intent.putExtra(PayCenterActivity.EXTRA_PAYMENT_COMPLETED, true);
                        intent.putExtra(PayCenterActivity.EXTRA_PAYMENT_RESPONSECODE, ResponseCode.PAY_SUCCESS);
                        _context.startActivity(intent);
                    }
                });
                builder.show();

            }
        }
    }
}
