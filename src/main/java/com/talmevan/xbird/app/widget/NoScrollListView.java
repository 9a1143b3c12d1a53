/*
 * A list view that ignores drag gestures, so it never scrolls by itself, while taps still reach
 * it.
 */
package com.talmevan.xbird.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NoScrollListView extends ListView {

    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Swallows move events so the list itself does not scroll.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only moves are consumed. Down and up events still pass through, so item clicks keep
        // working, and returning true marks each move as handled without it reaching the list.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;// Cancel the slide event
        }
        return super.dispatchTouchEvent(ev);
    }
}
