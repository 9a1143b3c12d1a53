/*
 * Lets the user pick a range of whole levels from 3 to 19 with two thumbs. xOf turns a level into
 * a pixel x and valueAt turns a touch x back into the nearest level, so drawing and touch share
 * one mapping. onTouchEvent chooses a thumb on ACTION_DOWN and then updates only that thumb on
 * down, move and up. The selection starts at 12 to 16, changes only through touch, and each change
 * is redrawn and reported once.
 */
package com.talmevan.xbird.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talmevan.xbird.app.util.DensityUtil;

/**
 * A bar with two thumbs over the whole zoom levels 3 to 19. Dragging moves the nearer thumb; the
 * lower value never passes the upper one. The listener hears every change.
 */
public class RangeSeekBar extends View {

    private static final int ABSOLUTE_MIN = 3;
    private static final int ABSOLUTE_MAX = 19;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also insets the track by one radius at each end, so the end thumbs fit inside the view.
     */
    private final float thumbRadius;
    private int selectedMin = 12;
    private int selectedMax = 16;
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener listener;

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, Number minValue, Number maxValue);
    }

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = DensityUtil.dp2px(context, 10);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtil.dp2px(context, 12));
    }

    public Number getSelectedMinValue() {
        return selectedMin;
    }

    public Number getSelectedMaxValue() {
        return selectedMax;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** Tall enough for the level labels drawn above the thumbs, with the bar in the middle. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 10dp radius and 12dp text give a preferred height of 40 + 24 = 64dp.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 4 + paint.getTextSize() * 2), heightMeasureSpec));
    }

    private float xOf(int value) {
        float width = getWidth() - 2 * thumbRadius;
        // Example: a width of 360 px and a radius of 20 leave a 320 px track, so level 11, halfway
        // through the 16 steps, sits at 20 + 160 = 180.
        return thumbRadius + width * (value - ABSOLUTE_MIN) / (ABSOLUTE_MAX - ABSOLUTE_MIN);
    }

    private int valueAt(float x) {
        // Keeps the divisor positive before layout, or when the view is narrower than two radii.
        float width = Math.max(1, getWidth() - 2 * thumbRadius);
        int value = Math.round(ABSOLUTE_MIN + (x - thumbRadius) / width * (ABSOLUTE_MAX - ABSOLUTE_MIN));
        // Touches beyond either end clamp to 3 or 19; with the numbers above, x = 180 maps back to
        // 11.
        return Math.max(ABSOLUTE_MIN, Math.min(ABSOLUTE_MAX, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(0x00, 0x9c, 0xff));
        canvas.drawLine(xOf(selectedMin), y, xOf(selectedMax), y, paint);
        for (int value : new int[]{selectedMin, selectedMax}) {
            paint.setColor(Color.rgb(0x00, 0x9c, 0xff));
            canvas.drawCircle(xOf(value), y, thumbRadius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf(value), xOf(value), y - thumbRadius * 1.3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the upper thumb. When both thumbs share a level their distances tie,
                // so a touch left of them picks the lower thumb.
                draggingMin = Math.abs(event.getX() - xOf(selectedMin)) < Math.abs(event.getX() - xOf(selectedMax))
                        || (selectedMin == selectedMax && value < selectedMin);
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: a tap moves the nearer thumb too
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Each thumb is held at the other's value: with the upper thumb at 16, dragging
                // the lower one to 18 leaves it at 16.
                int min = draggingMin ? Math.min(value, selectedMax) : selectedMin;
                int max = draggingMin ? selectedMax : Math.max(value, selectedMin);
                // A move within the same level changes nothing and notifies no one.
                if (min != selectedMin || max != selectedMax) {
                    selectedMin = min;
                    selectedMax = max;
                    invalidate();
                    if (listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
