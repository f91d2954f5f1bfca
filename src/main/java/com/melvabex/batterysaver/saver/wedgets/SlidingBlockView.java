/*
 * A Button that keeps a flag set while a finger is down on it. It takes the gestures that start on
 * it, so that the UP arrives, and skips Button's own click handling.
 */
package com.melvabex.batterysaver.saver.wedgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class SlidingBlockView extends Button {

    private boolean pressed = false;    //记录是否触发

    public SlidingBlockView(Context context) {
        super(context);
    }

    public SlidingBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingBlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lets callers set the flag directly, outside any touch.
     */
    public void setPressedFlag(boolean pressed) {
        this.pressed = pressed;
    }

    // 当手指触摸或离开SlidingBlockView，改变pressed
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN sets the flag and UP or CANCEL clears it. The gesture is taken while the flag is
        // set, so the rest of it is delivered to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
        }
        return pressed;
    }
}
