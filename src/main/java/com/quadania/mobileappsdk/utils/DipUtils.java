/*
 * Converts dp to pixels, rounding to nearest; for example, 10 dp at density 2.75 gives 27.5 + 0.5,
 * which is 28.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;

public class DipUtils {

    public static int dip2px(int dip, Context context) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
