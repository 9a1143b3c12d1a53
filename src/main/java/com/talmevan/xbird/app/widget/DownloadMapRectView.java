/*
 * Overlay view that fills its bounds with a colour resource and outlines them with a red,
 * anti-aliased stroke 4 pixels wide. What it draws depends only on its current size and the Paint
 * that every constructor sets up.
 */
package com.talmevan.xbird.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.talmevan.xbird.R;

public class DownloadMapRectView extends View {

	private Paint paint;

	private float rectLeft = 0;
	private float rectTop = 0;
	private float rectRight = 0;
	private float rectBottom = 0;

	public DownloadMapRectView(Context context) {
		super(context);
		initPaint();
	}

	public DownloadMapRectView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public DownloadMapRectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private void initPaint() {
		// Set as the view background, so View paints it before onDraw adds the outline.
		this.setBackgroundColor(getResources().getColor(R.color.yc_black_15));

		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setDither(true);
		paint.setStrokeWidth(4);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The stroke is centred on the view's edges, so half its width falls outside and is
		// clipped, leaving about 2 pixels of red visible along each side.
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}
}
