/*
 * Draws a wrapping wheel picker whose position is the index of the centred entry, with every other
 * row drawn relative to it. During a drag, dragOffset shifts all rows. On release the drag is
 * rounded to whole rows and passed to setPosition. setPosition is the one place the index changes:
 * it wraps the index, redraws, and notifies the listener only on a real change.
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

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel over a list of strings that wraps around. Dragging turns it; on release it settles on
 * the entry nearest the middle. The listener hears the shown position when it is set and on every
 * change.
 */
public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private List<String> items = new ArrayList<>();
    private int position;
    /**
     * Pixels the finger has moved since ACTION_DOWN, added to every row's y; it is back to 0 once
     * the drag ends.
     */
    private float dragOffset;
    private float downY;
    private OnLoopChangeListener listener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = DensityUtil.dp2px(context, 36);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDataList(List<String> items) {
        // Keeps the caller's list itself and moves to the first entry, which notifies the listener
        // only if the position was not already 0.
        this.items = items;
        setPosition(0);
    }

    public void setInitPosition(int position) {
        setPosition(position);
    }

    public void setLoopListener(OnLoopChangeListener listener) {
        this.listener = listener;
        // The current position is reported at once, so a listener set after the data need not wait
        // for a change; an empty list reports nothing.
        if (listener != null && !items.isEmpty()) {
            listener.onChanged(position);
        }
    }

    private void setPosition(int newPosition) {
        int size = items.size();
        // Java's % keeps the dividend's sign, so size is added and % applied again: with 5
        // entries, -1 becomes (-1 + 5) % 5 = 4 and 7 becomes 2; an empty list always gives 0.
        int wrapped = size == 0 ? 0 : ((newPosition % size) + size) % size;
        boolean changed = wrapped != position;
        position = wrapped;
        invalidate();
        if (changed && listener != null) {
            listener.onChanged(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = items.size();
        if (size == 0) {
            return;
        }
        float middle = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, middle - itemHeight / 2f, getWidth(), middle - itemHeight / 2f, paint);
        canvas.drawLine(0, middle + itemHeight / 2f, getWidth(), middle + itemHeight / 2f, paint);
        // Seven rows, -3 to 3, so the edges stay filled while the wheel is dragged by less than a
        // row.
        for (int row = -VISIBLE_ITEMS / 2 - 1; row <= VISIBLE_ITEMS / 2 + 1; row++) {
            float y = middle + row * itemHeight + dragOffset;
            // Example: with itemHeight 100 and a drag of 60 px downwards, row -1 sits 40 px above
            // the middle and is drawn large and black, while row 0, 60 px below, is not.
            boolean selected = Math.abs(y - middle) < itemHeight / 2f;
            paint.setColor(selected ? Color.BLACK : Color.GRAY);
            paint.setTextSize(itemHeight * (selected ? 0.5f : 0.42f));
            String text = items.get((((position + row) % size) + size) % size);
            canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dragging down brings earlier entries to the middle: with itemHeight 100, a
                // release 160 px below downY rounds to 2 steps and position drops by 2.
                int steps = Math.round((event.getY() - downY) / itemHeight);
                dragOffset = 0;
                setPosition(position - steps);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
