/*
 * Forwards a click to onSingleClick only when more than delayMillis has passed since that view's
 * previous click.
 */
package com.talmevan.xbird.app.base;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class DebouncedClickListener implements View.OnClickListener {

  private final long delayMillis;
  /**
   * Weak keys let entries vanish once a view is garbage collected.
   */
  private Map<View, Long> lastClickTimes;

  public DebouncedClickListener() {
    this(500);
  }

  public DebouncedClickListener(long delayMillis) {
    this.delayMillis = delayMillis;
    lastClickTimes = new WeakHashMap<View, Long>();
  }

  @Override
  public void onClick(View v) {
    long currentUptimeMillis = SystemClock.uptimeMillis();
    Long previousClickTimeObject = lastClickTimes.get(v);
    // Recorded even for suppressed clicks, so with 500 ms, taps at 0, 300 and 600 fire only the
    // first.
    lastClickTimes.put(v, currentUptimeMillis);

    if (previousClickTimeObject == null) {
      onSingleClick(v);
      return;
    }

    long previousClickTime = previousClickTimeObject.longValue();
    long delay = currentUptimeMillis - previousClickTime;

    if (delay > delayMillis) onSingleClick(v);

  }

  public abstract void onSingleClick(View v);
}
