/*
 * Vertical ScrollView that intercepts touches only for mostly vertical drags, so horizontal
 * gestures reach its children, and that reports the scroll offset to one listener. During a touch,
 * it reports the offset on every event. After the finger lifts, a Handler polls the offset every
 * few milliseconds until it stops changing, so the listener also sees the positions a fling
 * reaches.
 */
package com.talmevan.xbird.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	private OnScrollListener scrollListener;
	private int lastY;
	private int lastX;
	// 系统认定为滑动的最短距离
	private final int touchSlop;
	private GestureDetector gestureDetector;
	private int scrollYPos;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context,new ScrollDirectionListener());
		setFadingEdgeLength(0); // 去除上下边缘渐变
		ViewConfiguration conf = ViewConfiguration.get(context);
		// Scaled to the screen density by ViewConfiguration.
		touchSlop = conf.getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are stored, so the move delta is not affected by this view's
			// own scrolling.
			lastX = (int) ev.getRawX();
			lastY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = (int) ev.getRawY() - lastY;
			if (Math.abs(deltaY) > touchSlop) {
				// 不在此处拦截，交由下面的判断处理
			}
			break;
		}
		// Intercepts only when ScrollView would and the detector sees a mostly vertical scroll.
		// The non-short-circuit & feeds the detector every event, the down included.
		return super.onInterceptTouchEvent(ev)
				& gestureDetector.onTouchEvent(ev);
	}

	class ScrollDirectionListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
			// distanceX and distanceY are the movement since the previous scroll callback; 3 and
			// 10, for example, count as vertical and return true. On a down event the detector
			// returns the inherited onDown result, false, so interception never starts on a down.
			if(Math.abs(distanceY) > Math.abs(distanceX)) {
	            return true;
	       }
	       return false;
		}
	}
	
	/**
	 * Created without a Looper argument, so its messages run on the thread that constructs the
	 * view.
	 */
	private Handler scrollHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int scrollY = CustomScrollView.this.getScrollY();

			// Re-posting only while the offset changes ends the loop once scrolling settles. After
			// a lift at 100, offsets of 140, 160 and 160 are all reported, and polling stops after
			// the third.
			if(scrollYPos != scrollY) {
				scrollYPos = scrollY;
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
			}
			if(scrollListener != null) {
				scrollListener.onScrollChanged(scrollY);
			}
			
			System.out.println("scrollY===>" + scrollY);
		}
	};
	
	//定义接口
	public interface OnScrollListener {
		public void onScrollChanged(int scrollY);
	}

	public void setOnScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(scrollListener != null) {
			// Keeps scrollYPos in step with the touch, so the polling after the lift compares
			// against the last reported position.
			scrollYPos = getScrollY();
			scrollListener.onScrollChanged(scrollYPos);
		}
		
		switch(ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// The first poll runs 20 ms after the lift; later polls follow every 5 ms while the
			// offset keeps changing.
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
			break;
		}
		
		return super.onTouchEvent(ev);
	}
}
