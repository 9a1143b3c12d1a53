/*
 * Passes an item click to onSingleItemClick only when more than delayMillis has passed since the
 * previous click on the same row view.
 */
package com.talmevan.xbird.app.base;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {

  private final long delayMillis;
  /**
   * Keyed by the row View object, not the position, so a recycled row view carries its timing to
   * whatever position it now shows.
   */
  private Map<View, Long> lastClickTimes;

  public DebouncedItemClickListener() {
    this(500);
  }

  public DebouncedItemClickListener(long delayMillis) {
    this.delayMillis = delayMillis;
    lastClickTimes = new WeakHashMap<View, Long>();
  }


  /**
   * Final, so subclasses cannot skip the debounce by overriding this method.
   */
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    long currentUpTimeMillis = SystemClock.uptimeMillis();
    Long previousClickTimeObject = lastClickTimes.get(view);
    lastClickTimes.put(view, currentUpTimeMillis);
    if (previousClickTimeObject == null) {
      onSingleItemClick(parent, view, position, id);
      return;
    }

    long previousClickTime = previousClickTimeObject.longValue();
    long delay = currentUpTimeMillis - previousClickTime;

    if (delay > delayMillis) onSingleItemClick(parent, view, position, id);
  }

  public abstract void onSingleItemClick(AdapterView<?> parent, View view, int position, long id);
}
