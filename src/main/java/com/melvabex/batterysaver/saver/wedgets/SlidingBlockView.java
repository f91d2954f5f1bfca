/*
 * A Button that keeps a flag set while a finger is down on it and otherwise consumes no touches.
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
    public void setMe(boolean me) {
        pressed = me;
    }

    // 当手指触摸或离开SlidingBlockView，改变pressed
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN sets and UP clears the flag, so a cancelled gesture leaves it true. Returning
        // false from DOWN means the rest of the gesture is not delivered to this view, and
        // Button's own click handling is skipped.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            pressed = false;
        }
        return false;
    }
}
