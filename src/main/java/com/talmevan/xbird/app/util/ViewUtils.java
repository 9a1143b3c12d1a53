/*
 * Renders a view off screen into a bitmap drawable by measuring it, laying it out and drawing it,
 * in that order.
 */
package com.talmevan.xbird.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtils {

    /**
     * Draws a view, measured at its wanted size, into a bitmap drawable.
     */
    public static Drawable toDrawable(Context context, View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        // Layout after measure gives the view bounds of its measured size, and draw uses those
        // bounds.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Bitmap creation rejects a zero width or height, so a view measured at zero gets a
        // one-pixel bitmap instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
