/*
 * Converts a Drawable into a Bitmap, returning a BitmapDrawable's own bitmap and otherwise
 * painting the drawable into a new ARGB_8888 bitmap.
 */
package com.melvabex.batterysaver.saver.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils {
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The returned bitmap is the one held by the drawable, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // adaptive and vector icons are drawn into a bitmap of their own size
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds cover the whole bitmap, so the drawable fills it. The size is at least 1×1
        // because drawables without an intrinsic size report -1.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}
