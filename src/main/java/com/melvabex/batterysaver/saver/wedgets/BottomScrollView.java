/*
 * A ScrollView that passes its scroll events to one optional listener: every change of scroll
 * position goes to onPositionChanged, and every over-scroll with a nonzero vertical offset goes to
 * onBottomReached along with the clamped flag.
 */
package com.melvabex.batterysaver.saver.wedgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 到底滑动事件自定义ScrollView
 */
public class BottomScrollView extends ScrollView {

    private ScrollToBottomListener listener;

    public BottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // A scrollY of 0 means the view is at the top edge, so over-scrolls there are ignored and
        // any over-scroll away from the top is reported.
        if (scrollY != 0 && listener != null) {
            listener.onBottomReached(clampedY);
        }


    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onPositionChanged(l, t, oldl, oldt);
        }
    }


    /**
     * Replaces any earlier listener, and passing null turns off both callbacks.
     */
    public void setOnScrollToBottomListener(ScrollToBottomListener listener) {
        this.listener = listener;
    }

    public interface ScrollToBottomListener {
        void onPositionChanged(int l, int t, int oldl, int oldt);
        void onBottomReached(boolean clampedY);
    }

}
