/*
 * Reads and writes strings in the private SharedPreferences file named "lefeng", using "error" as
 * the marker for a missing key.
 */
package com.melvabex.batterysaver.saver.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    /**
     * Missing keys read back as this value, so hasValue also reports false for a key whose stored
     * value is exactly "error".
     */
    private static String defaultValue = "error";

    public static void putString(Context ctx, String key, String value) {
        try{
            SharedPreferences sp = ctx.getSharedPreferences("lefeng", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            // commit writes before returning. Any failure is printed and swallowed, so callers get
            // no error.
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static String getString(Context ctx,String key){
        SharedPreferences sp = ctx.getSharedPreferences("lefeng",Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static boolean hasValue(Context ctx, String key){
        return !getString(ctx,key).equals(defaultValue);
    }

}
