/*
 * Round progress indicator drawn entirely in onDraw with one reused Paint: a filled disk (in its
 * own color while pressed), a ring outline, centred text that may span several lines, and a
 * progress arc. Style 0 draws the arc as a stroke starting at the top and shows the text. Style 1
 * draws a filled wedge starting at three o'clock and hides the text. Colours, widths, max and the
 * initial progress come from XML attributes with defaults. setProgress clamps the value and
 * replaces the text with a percentage, while setText clears the progress, so the two compete for
 * what is shown.
 */
package com.talmevan.xbird.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.util.DensityUtil;

public class CircleProgressBarView extends View {
	
	/**
	 * 画笔对象
	 */
	protected Paint paint = new Paint();
	/**
	 * 圆环的颜色
	 */
	private int cricleColor;
	
	private int backgroundColor;
	private int backgroundPressColor;
	/**
	 * 圆环进度的颜色
	 */
	private int cricleProgressColor;

	/**
	 * 中间进度百分比的字符串的颜色
	 */
	private int textColor;

	/**
	 * 中间进度百分比的字符串的字体
	 */
	private float textSize;
	/**
	 * Overwritten with null by the constructor when the circleText attribute is absent; onDraw
	 * treats null like empty.
	 */
	private String text = "";

	/**
	 * 圆环的宽度
	 */
	private float roundWidth;
	/**
	 * Extra inset subtracted from both the ring radius and the arc radius, leaving that margin
	 * free inside the view's bounds.
	 */
	private float outerBackgroundWidth =0;
	
	/**
	 * 圆环进度的宽度
	 */
	private float roundProgressWidth;

	/**
	 * 最大进度
	 */
	private int max;

	/**
	 * 当前进度
	 */
	private int progress;

	/**
	 * 是否显示中间的进度
	 */
	private boolean textIsDisplayable;

	/**
	 * 进度的风格，实心或者空心
	 */
	private int style;

	/**
	 * Every attribute falls back to a default, for example max 100, progress 0, text shown and
	 * style 0.
	 */
	public CircleProgressBarView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.CircleProgressBarView);
		Resources resources = context.getResources();
		// 获取自定义属性和默认值
		cricleColor = mTypedArray.getColor(R.styleable.CircleProgressBarView_circleRoundColor,resources.getColor(R.color.lightspaceline));
		backgroundColor = mTypedArray.getColor(R.styleable.CircleProgressBarView_circleBackgroundColor,resources.getColor(android.R.color.white));
		backgroundPressColor = mTypedArray.getColor(R.styleable.CircleProgressBarView_circleBackgroundColor,resources.getColor(R.color.circlegray));
		cricleProgressColor = mTypedArray.getColor(R.styleable.CircleProgressBarView_circleRoundProgressColor,resources.getColor(R.color.red));
		text = mTypedArray.getString(R.styleable.CircleProgressBarView_circleText);
		textColor = mTypedArray.getColor(R.styleable.CircleProgressBarView_circleTextColor,Color.RED);
		textSize = mTypedArray.getDimension(R.styleable.CircleProgressBarView_circleTextSize,resources.getDimension(R.dimen.font_12));
		roundWidth = mTypedArray.getDimension(R.styleable.CircleProgressBarView_circleRoundWidth, DensityUtil.dip2px(context, 2));
		roundProgressWidth = mTypedArray.getDimension(R.styleable.CircleProgressBarView_circleRoundProgressWidth, DensityUtil.dip2px(context, 3));
		max = mTypedArray.getInteger(R.styleable.CircleProgressBarView_circleMax,100);
		progress = mTypedArray.getInteger(R.styleable.CircleProgressBarView_circleProgress, 0);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.CircleProgressBarView_circleTextIsDisplayable,true);
		style = mTypedArray.getInt(R.styleable.CircleProgressBarView_circleStyle, 0);

		// The TypedArray must not be read after recycle, so every value is copied into a field
		// first.
		mTypedArray.recycle();
	}

	public CircleProgressBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressBarView(Context context) {
		this(context, null);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// 中心点
		float centre = getWidth() / 2.0F;
		// The radius comes from the shorter half-side so the circle fits both dimensions; for
		// example, a 100 by 80 view gives centre 50, centreY 40 and a starting radius of 40.
		float centreY = getHeight() / 2.0F;
		// 半径 取中心店的最小值
		float radius = (centre >= centreY) ? centreY : centre;
		// Pulling the radius in by half the stroke keeps the ring's outer edge inside the view:
		// with no inset and roundWidth 4, the radius becomes 38 and the stroke covers 36 to 40.
		radius -= outerBackgroundWidth;

		radius -= roundWidth / 2;
		
		// Both circles are skipped in the layout editor preview, which then shows only the text
		// and the arc.
		if (!isInEditMode()) {
			if (isPressed()) {
				// Chosen through isPressed, which onTouchEvent refreshes by requesting a redraw on
				// down and up.
				paint.setColor(backgroundPressColor);
			} else {
				paint.setColor(backgroundColor); // 设置圆环背景色
			}
			paint.setStyle(Paint.Style.FILL_AND_STROKE); // 设置实心
			paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
			paint.setAntiAlias(true); // 消除锯齿
			canvas.drawCircle(centre, centreY, radius, paint); // 画出圆环
		}
		
		if (!isInEditMode()) {
			paint.setColor(cricleColor); // 设置圆环的颜色
			paint.setStyle(Paint.Style.STROKE); // 设置空心
			paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
			paint.setAntiAlias(true); // 消除锯齿
			canvas.drawCircle(centre, centreY, radius, paint); // 画出圆环
		}
		
		// The paint is shared, so the text settings first reset the stroke width left over from
		// the ring before the text is measured and drawn.
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置为默认的粗体

		// 画百分比吧
		if (textIsDisplayable && !TextUtils.isEmpty(text) && style == 0) {
			// Each newline starts a new centred line.
			String[] texts = text.split("\n");
			if (texts.length == 1) {
				float textWidth = paint.measureText(text); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
				// Placing the baseline half a text size below the centre roughly centres a single
				// line vertically.
				canvas.drawText(text, centre - textWidth / 2, centreY + textSize / 2, paint); // 画出进度百分比
			} else {
				// Lines are stacked from a first baseline that uses the integer n/2. With textSize
				// 12 at centreY 40, two lines land at 40 and 52, and three at 34, 46 and 58. Empty
				// lines keep their slot but draw nothing.
				float textY = centreY - (texts.length * textSize) / 2 + (texts.length / 2 * textSize);
				for (int i = 0; i < texts.length; i++) {
					String temp = texts[i];
					if (!TextUtils.isEmpty(temp)) {
						float textWidth = paint.measureText(temp);
						canvas.drawText(temp, centre - textWidth / 2, (i == 0) ? textY : (textY + i * textSize), paint); // 画出进度百分比
					}
				}
			}
		}
		// 画进度圈
		paint.setStrokeWidth(roundProgressWidth); // 设置圆环的宽度
		paint.setColor(cricleProgressColor); // 设置进度的颜色
		paint.setAntiAlias(true);
		// 圆弧
		float radius2 = (centre >= centreY) ? centreY : centre;
		// The arc uses its own radius based on roundProgressWidth, so the ring and the arc share
		// their outer edge even when their widths differ; width 3 in the 100 by 80 view gives
		// 38.5.
		radius2 -= outerBackgroundWidth;
		radius2 -= roundProgressWidth / 2;
		RectF oval = new RectF(centre - radius2, centreY - radius2, centre
				+ radius2, centreY + radius2); // 用于定义的圆弧的形状和大小的界限
		// Style values other than 0 and 1 draw no arc.
		switch (style) {
		case 0: {
			paint.setStyle(Paint.Style.STROKE);
			// Integer math truncates the sweep: progress 33 of max 100 gives 11880 / 100 = 118
			// degrees, drawn clockwise from the top.
			canvas.drawArc(oval, -90, 360 * progress / max, false, paint); // 根据进度画圆弧
			break;
		}
		case 1: {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// Skipped at zero progress; useCenter true closes the arc through the centre into a
			// wedge.
			if (progress != 0)
				canvas.drawArc(oval, 0, 360 * progress / max, true, paint); // 根据进度画圆弧
			break;
		}

		}

	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 */
	public synchronized void setMax(int max) {
		// onDraw divides by max, so 0 is rejected along with negative values.
		if (max <= 0) {
			throw new IllegalArgumentException("max not less than 1");
		}
		this.max = max;
	}

	/**
	 * 获取进度.需要同步
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，由于考虑多线程的问题，需要同步
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		// After the clamping above, this only excludes a max of 0 or less.
		if (progress <= max && max > 0) {
			this.progress = progress;
			// The percentage is truncated and padded to two characters: 7 of 40 is 17.5 and shows
			// as "17%", while 5 of 100 shows as " 5%".
			final String cur = String.format("%2d%%",(int) ((float) progress / max * 100));
			this.text = cur;
			invalidate();
		}
	}

	public int getCricleColor() {
		return cricleColor;
	}

	/**
	 * These colour and size setters store the value without calling invalidate, so the change
	 * appears on the next redraw.
	 */
	public void setCricleColor(int cricleColor) {
		this.cricleColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return cricleProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.cricleProgressColor = cricleProgressColor;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		// Resetting progress gives a style 0 arc zero sweep and suppresses the style 1 wedge, so
		// the text is shown on its own.
		this.text = text;
		this.progress = 0;
		invalidate();
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void setRoundProgressWidth(float roundProgressWidth) {
		this.roundProgressWidth = roundProgressWidth;
	}

	public void setTextIsDisplayable(boolean textIsDisplayable) {
		this.textIsDisplayable = textIsDisplayable;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		// Does not call super, so only the disk colour used in onDraw changes and the view's own
		// background stays as it was.
		this.backgroundColor = backgroundColor;
	}

	public int getBackgroundPressColor() {
		return backgroundPressColor;
	}

	public void setBackgroundPressColor(int backgroundPressColor) {
		this.backgroundPressColor = backgroundPressColor;
	}

	public void setOuterBackgroundWidth(float width) {
		this.outerBackgroundWidth = width;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
			    || event.getAction() == MotionEvent.ACTION_UP) {
			// invalidate only schedules a redraw, so the draw runs after super.onTouchEvent has
			// updated the pressed state. View sets the pressed state only for clickable views, so
			// an unclickable one keeps the normal colour.
			invalidate();
		}
		return super.onTouchEvent(event);
	}
}
