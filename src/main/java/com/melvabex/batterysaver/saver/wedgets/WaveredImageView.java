/*
 * An ImageView with a main-thread handler. On each message the handler shows the image whose
 * resource id is in the view's tag, switches the tag to the other of the two ids in resourceIds,
 * and sends itself the message again 200 ms later.
 */
package com.melvabex.batterysaver.saver.wedgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WaveredImageView extends ImageView {
    /**
     * The two ids it alternates between; both start as 0.
     */
    private int[] resourceIds = new int[2];

    public WaveredImageView(Context context) {
        this(context, null);
    }

    public WaveredImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveredImageView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    // 每200毫秒在两张图片之间切换
    private Handler flipHandler = new Handler(
            Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // The tag must already hold an Integer; a null tag throws when it is unboxed. A tag
            // that matches neither id moves on to resourceIds[0].
            int currentId = (int) getTag();
            setImageResource(currentId);
            int nextId = currentId == resourceIds[0] ? resourceIds[1]
                    : resourceIds[0];
            setTag(nextId);
            flipHandler.sendEmptyMessageDelayed(0, 200);

        }
    };
}
