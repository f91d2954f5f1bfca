/*
 * Draws two sine waves that fill the view from the bottom, one vertical line per pixel column, and
 * slides them sideways at different speeds. onSizeChanged builds one period of a sine curve as
 * wide as the view. Each onDraw rotates that curve by a separate offset for each wave into two
 * arrays, draws them, advances the offsets and asks for the next frame, so the view keeps
 * animating while it is drawn. onSizeChanged must run before the first draw, because the arrays
 * are null until then.
 */
package com.melvabex.batterysaver.saver.wedgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.melvabex.batterysaver.saver.utils.DensityUtils;

/**
 * 两个波浪背景
 */
public class DynamicWaveView extends View {
    private int waveColor = 0x880000AA;   //颜色0x880000AA = -2013265750
    private int firstWaveColor = 0x880000AA;
    private int secondWaveColor = 0x880000AA;
    private int firstWaveSpeed = 7;
    private int secondWaveSpeed = 5;
    private int waveHeight = 60; //波浪的高度
    /**
     * Radians per pixel column, chosen so that one full sine period spans the view width.
     */
    private float angularFrequency; //角速度
    /**
     * One sine period with one sample per x column; firstWave and secondWave hold rotated copies
     * of it.
     */
    private float baseWave[];
    private float firstWave[];
    private float secondWave[];
    /**
     * Horizontal shift per frame in pixels, converted from the dp values in firstWaveSpeed and
     * secondWaveSpeed.
     */
    private int firstWaveStep;
    private int secondWaveStep;
    /**
     * Current rotation into baseWave; onDraw resets it to 0 once it passes the width.
     */
    private int firstOffset;
    private int secondOffset;
    private int viewWidth;
    private int viewHeight;
    private Paint basePaint;
    private Paint firstWavePaint;
    private Paint secondWavePaint;
    private DrawFilter drawFilter;  //一个对绘制的图形进行过滤的方法

    public DynamicWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Steps are computed once here, and the speed setters recompute them.
        firstWaveStep = DensityUtils.dpToPx(context, firstWaveSpeed);   //WaveView专有
        secondWaveStep = DensityUtils.dpToPx(context, secondWaveSpeed); //将WaveView的速度的dp值转化为px值
        basePaint = new Paint();
        firstWavePaint = new Paint();   //见名知意，设置画笔
        secondWavePaint = new Paint();
        basePaint.setAntiAlias(true);   //抗锯齿
        firstWavePaint.setAntiAlias(true);
        secondWavePaint.setAntiAlias(true);
        basePaint.setStyle(Paint.Style.STROKE); //Style-样式，STROKE-描边
        firstWavePaint.setStyle(Paint.Style.STROKE);
        secondWavePaint.setStyle(Paint.Style.STROKE);
        basePaint.setColor(waveColor);  //画笔的颜色
        firstWavePaint.setColor(firstWaveColor);
        secondWavePaint.setColor(secondWaveColor);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG); //给予页面过滤效果，此处直接传给onDraw()
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);   //过滤绘制的图形
        shiftWaves();
        for (int index = 0; index < viewWidth; index++) {
            // Each line runs from the wave crest down to the bottom edge, with the crest at height
            // - sample - waveHeight. For example, height 400, sample 20 and waveHeight 60 give a
            // line from y 320 to y 400.
            canvas.drawLine(index, viewHeight - firstWave[index] - waveHeight,
                    index, viewHeight, firstWavePaint);
            Log.i("postion", "" + firstWave[index]);
            canvas.drawLine(index, viewHeight - secondWave[index] - waveHeight,
                    index, viewHeight, secondWavePaint);
        }
        // Offsets advance after drawing, so the next frame shows the curve shifted left by one
        // step. secondOffset may equal viewWidth for one frame, and shiftWaves then copies the
        // curve unshifted.
        firstOffset += firstWaveStep;
        secondOffset += secondWaveStep;
        if (firstOffset >= this.viewWidth) {
            firstOffset = 0;
        }
        if (secondOffset > this.viewWidth) {
            secondOffset = 0;
        }
        // Requests the next frame straight away, which keeps the animation running.
        postInvalidate();
    }


    /**
     * Rotates baseWave left by each offset: the tail from the offset goes to the start and the
     * head fills the rest. For example, width 4 and offset 1 give [b1,b2,b3,b0]. An offset outside
     * 0..length makes arraycopy throw.
     */
    private void shiftWaves() {
        int length = baseWave.length - firstOffset;
        System.arraycopy(baseWave, firstOffset, firstWave, 0, length);
        System.arraycopy(baseWave, 0, firstWave, length, firstOffset);
        length = baseWave.length - secondOffset;
        System.arraycopy(baseWave, secondOffset, secondWave, 0, length);
        System.arraycopy(baseWave, 0, secondWave, length, secondOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The arrays are reallocated at the new width so every pixel column has one sample.
        baseWave = new float[viewWidth];
        firstWave = new float[viewWidth];
        secondWave = new float[viewWidth];
        angularFrequency = (float) (Math.PI * 2 / viewWidth);

        for (int index = 0; index < viewWidth; index++) {
            // The amplitude is 20 px around zero: index 0 gives 0, and index width/4 gives 20.
            baseWave[index] = (float) (0 + 20 * Math.sin(angularFrequency * index));
        }
    }

    /**
     * Only stores the value and redraws; neither wave paint is changed.
     */
    public void setWaveColor(int color) {
        this.waveColor = color;
        invalidate();
    }

    public int getWaveColor() {
        return waveColor;
    }

    public int getWaveHeight() {
        return waveHeight;
    }

    /**
     * Raises or lowers both crests by the same amount.
     */
    public void setWaveHeight(int waveHeight) {
        this.waveHeight = waveHeight;
        invalidate();
    }

    public int getFirstWaveSpeed() {
        return firstWaveSpeed;
    }

    public void setFirstWaveSpeed(int firstWaveSpeed) {
        this.firstWaveSpeed = firstWaveSpeed;
        firstWaveStep = DensityUtils.dpToPx(getContext(), firstWaveSpeed);
        invalidate();
    }

    public int getSecondWaveSpeed() {
        return secondWaveSpeed;
    }

    public void setSecondWaveSpeed(int secondWaveSpeed) {
        this.secondWaveSpeed = secondWaveSpeed;
        secondWaveStep = DensityUtils.dpToPx(getContext(), secondWaveSpeed);
        invalidate();
    }

    public int getSecondWaveColor() {
        return secondWaveColor;
    }

    /**
     * Updates the paint so the next frame uses the new color.
     */
    public void setSecondWaveColor(int secondWaveColor) {
        this.secondWaveColor = secondWaveColor;
        secondWavePaint.setColor(secondWaveColor);
        invalidate();
    }

    public int getFirstWaveColor() {
        return firstWaveColor;
    }

    public void setFirstWaveColor(int firstWaveColor) {
        this.firstWaveColor = firstWaveColor;
        firstWavePaint.setColor(firstWaveColor);
        invalidate();
    }
}
