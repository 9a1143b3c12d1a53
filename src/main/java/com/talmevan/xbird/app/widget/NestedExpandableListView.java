/*
 * Measures an expandable list at its full content height so it can sit inside a scrolling parent
 * and show every row rather than scroll by itself.
 */
package com.talmevan.xbird.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class NestedExpandableListView extends ExpandableListView {

    public NestedExpandableListView(Context context) {
        super(context);
    }

    public NestedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest possible height so every group and child is laid out
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The shift keeps the size within the bits a MeasureSpec reserves for it, and AT_MOST lets
        // the list report just the height it needs.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
