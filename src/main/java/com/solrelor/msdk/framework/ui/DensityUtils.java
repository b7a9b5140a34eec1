/*
 * Converts dp to pixels using the screen density.
 */
package com.solrelor.msdk.framework.ui;

import android.content.Context;

public class DensityUtils {
    /**
     * dp 转为 px
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5, plus 0.5 is 5 px.
        return (int) (dp * density + 0.5f);
    }
}
