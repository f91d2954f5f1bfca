/*
 * Draws circles that spread out from a source circle in the middle of the view and fade as they
 * grow. setCircles sets how many are under way at once, setInterval how many milliseconds one takes
 * from the source radius to the edge, and setWaveAttributes their stroke width, a speed factor,
 * their alpha at the start and at the edge (in percent) and their colour. It redraws itself while
 * it is shown.
 */
package com.melvabex.batterysaver.saver.wedgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class WaterWaveView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float speed = 1f;
    private float startAlpha = 50f;
    private float endAlpha = 10f;
    private int sourceRadius = 100;
    private int interval = 3000;
    private int circles = 3;
    private long startTime = SystemClock.uptimeMillis();

    public WaterWaveView(Context context) {
        this(context, null);
    }

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(10f);
    }

    public void setWaveAttributes(float strokeWidth, float speed, float startAlpha, float endAlpha, int color) {
        this.speed = speed;
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        invalidate();
    }

    public void setSourceRadius(int sourceRadius) {
        this.sourceRadius = sourceRadius;
        invalidate();
    }

    public void setInterval(int interval) {
        this.interval = interval;
        invalidate();
    }

    public void setCircles(int circles) {
        this.circles = circles;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float maxRadius = Math.min(centerX, centerY);
        float elapsed = (SystemClock.uptimeMillis() - startTime) * speed / interval;
        for (int i = 0; i < circles; i++) {
            // circles are spread evenly over one interval, each restarting at the source radius
            float phase = (elapsed + (float) i / circles) % 1f;
            float radius = sourceRadius + (maxRadius - sourceRadius) * phase;
            float alpha = startAlpha + (endAlpha - startAlpha) * phase;
            paint.setAlpha((int) (alpha * 255 / 100));
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
        postInvalidateOnAnimation();
    }
}
