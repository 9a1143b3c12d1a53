/*
 * TextView that sizes its compound drawables from custom layout attributes. initAttributes reads
 * up to eight pixel dimensions into the fields, then reapplies each side's drawable with those
 * bounds. The drawables are the ones TextView's own constructor already loaded, so this runs after
 * super. Only the attribute constructors call it, and the one-argument constructor leaves every
 * drawable as TextView set it.
 */
package com.talmevan.xbird.app.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talmevan.xbird.R;

/**
 * 自定义textview
 */
public class BaseTextView extends TextView {

    /**
     * -1 means the dimension was not given; a side is resized only when both its width and height
     * differ from -1.
     */
    private int leftWidth = -1;
    private int leftHeight = -1;
    private int rightWidth = -1;
    private int rightHeight = -1;
    private int topWidth = -1;
    private int topHeight = -1;
    private int bottomWidth = -1;
    private int bottomHeight = -1;

    public BaseTextView(Context context) {
        super(context);
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attributes, int defStyles) {
        TypedArray typedArray = context.obtainStyledAttributes(attributes, R.styleable.TextViewPlus, defStyles, 0);
        if (typedArray == null) {
            return;
        }

        // Iterating only the indices actually present skips attributes absent from the layout,
        // leaving their fields at -1.
        int count = typedArray.getIndexCount();

        for (int i = 0; i < count; i++) {
            int index = typedArray.getIndex(i);
            switch (index) {
                case R.styleable.TextViewPlus_drawableBottomWidth:
                    // Dimensions are converted to whole pixels; for example, 24dp on a screen with
                    // density 2.0 gives 48.
                    bottomWidth = typedArray.getDimensionPixelSize(index, -1);
                    break;
                case R.styleable.TextViewPlus_drawableBottomHeight:
                    bottomHeight = typedArray.getDimensionPixelSize(index, -1);
                    break;
                case R.styleable.TextViewPlus_drawableLeftWidth:
                    leftWidth = typedArray.getDimensionPixelSize(index, -1);
                    break;
                case R.styleable.TextViewPlus_drawableLeftHeight:
                    leftHeight = typedArray.getDimensionPixelSize(index, -1);
                    break;
                case R.styleable.TextViewPlus_drawableRightWidth:
                    rightWidth = typedArray.getDimensionPixelSize(index, -1);
                    break;
                case R.styleable.TextViewPlus_drawableRightHeight:
                    rightHeight = typedArray.getDimensionPixelSize(index, -1);
                    break;
                case R.styleable.TextViewPlus_drawableTopWidth:
                    topWidth = typedArray.getDimensionPixelSize(index, -1);
                    break;
                case R.styleable.TextViewPlus_drawableTopHeight:
                    topHeight = typedArray.getDimensionPixelSize(index, -1);
                    break;
            }
        }
        // The array is ordered left, top, right, bottom, which matches the position cases in
        // applyDrawableBounds.
        Drawable[] drawables = getCompoundDrawables();
        int i = 0;
        for (Drawable drawable : drawables) {
            applyDrawableBounds(drawable, i);
            i++;
        }
        // setCompoundDrawables uses each drawable's current bounds as they are, so the bounds set
        // above take effect; null sides stay empty.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        // Recycled after use so the TypedArray returns to the framework pool.
        typedArray.recycle();
    }


    private void applyDrawableBounds(Drawable drawables, int position) {
        if (drawables == null) {
            return;
        }
        int width = -1;
        int height = -1;
        switch (position) {
            case 0:
                width = leftWidth;
                height = leftHeight;
                break;
            case 1:
                width = topWidth;
                height = topHeight;
                break;
            case 2:
                width = rightWidth;
                height = rightHeight;
                break;
            case 3:
                width = bottomWidth;
                height = bottomHeight;
                break;
        }

        // Both dimensions are needed: with drawableLeftWidth 48 and no drawableLeftHeight, the
        // left drawable keeps its previous bounds.
        if (height != -1 && width != -1) {
            drawables.setBounds(0, 0, width, height);
        }
    }
}
