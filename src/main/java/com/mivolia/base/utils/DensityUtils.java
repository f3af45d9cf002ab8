/*
 * Converts dp and sp sizes to whole pixels using the Context's display metrics.
 */
package com.mivolia.base.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds: 10dp at density 2.75 gives 27.5 + 0.5, so 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * sp to px with the user's font scale, rounded to the nearest pixel.
     */
    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
