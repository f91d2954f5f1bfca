/*
 * Builds property animators over float or int values.
 */
package com.melvabex.batterysaver;

import android.animation.ObjectAnimator;

public class AnimatorBuilder {

    public static ObjectAnimator animate(Object target, String property, float[] values) {
        return ObjectAnimator.ofFloat(target, property, values);
    }

    public static ObjectAnimator animate(Object target, String property, int[] values) {
        return ObjectAnimator.ofInt(target, property, values);
    }
}
