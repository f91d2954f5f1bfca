/*
 * Converts dp to pixels by the display density, adding 0.5 then truncating: 10dp at density 1.5
 * gives 15.
 */
package com.melvabex.batterysaver.saver.utils;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
