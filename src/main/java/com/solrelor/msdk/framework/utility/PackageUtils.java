/*
 * Checks installation by asking PackageManager for the package info and treating
 * NameNotFoundException as not installed.
 */
package com.solrelor.msdk.framework.utility;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
    /**
     * 指定包名的应用是否已安装
     */
    public static boolean isAPPInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            // Any other exception propagates to the caller.
            return false;
        }
    }
}
