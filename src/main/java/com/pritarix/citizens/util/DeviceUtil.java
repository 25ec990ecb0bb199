/*
 * Converts dp to pixels by multiplying by screen density and adding 0.5 before truncation, which
 * rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.pritarix.citizens.util;

import android.content.Context;

public class DeviceUtil {

    /** dp转px */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
