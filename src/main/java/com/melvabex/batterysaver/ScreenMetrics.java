/*
 * The screen's size in pixels.
 */
package com.melvabex.batterysaver;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenMetrics {

    private int width;
    private int height;

    public ScreenMetrics(Context context) {
        // Read once at construction, so width and height stay at the values of that moment after a
        // rotation or resize.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
