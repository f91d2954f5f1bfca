/*
 * Shows a short toast whose text comes from a string resource.
 */
package com.melvabex.batterysaver.saver.utils;

import android.content.Context;
import android.widget.Toast;

import com.melvabex.batterysaver.BatteryApplication;

public class ToastUtils {

    private static Context appContext = BatteryApplication.getContext();

    public static void showToast(Context context, int resId) {
        // The text is resolved through the passed context, not through appContext.
        Toast.makeText(context,
                context.getResources().getString(resId), Toast.LENGTH_SHORT)
                .show();
    }

}
