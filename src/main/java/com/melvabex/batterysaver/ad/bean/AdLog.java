/*
 * Debug log of the ad screens.
 */
package com.melvabex.batterysaver.ad.bean;

import android.util.Log;

public class AdLog {

    private static final String TAG = "AdLog";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
