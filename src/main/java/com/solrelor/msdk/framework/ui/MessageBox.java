/*
 * Shows an alert dialog with one button; the button has no listener, so tapping it only dismisses
 * the dialog.
 */
package com.solrelor.msdk.framework.ui;

import android.app.AlertDialog;
import android.content.Context;

public class MessageBox {
    /**
     * 显示带“确定”按钮的提示框
     */
    public static void show(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}
