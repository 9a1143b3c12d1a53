/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  an overlay of items.
 */
package org.osmdroid.views.overlay;

import android.content.Context;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;

import java.util.List;

public class d<T> extends Overlay {

    /** Hears taps on items. */
    public interface a_2<T> {
        boolean a(int index, T item);
    }

    private final List<T> items;

    public d(Context context, List<T> items, a_2<T> listener) {
        this.items = items;
    }

    /** Adds an item. */
    public void a(T item) {
        items.add(item);
    }

    /** Inserts an item at a position. */
    public void a(int index, T item) {
        items.add(index, item);
    }

    /** Replaces the item at a position. */
    public void b(int index, T item) {
        items.set(index, item);
    }

    /** Removes every item. */
    public void b() {
        items.clear();
    }

    /** Removes every item. */
    public void a(boolean withPopups) {
        items.clear();
    }

    /** The number of items. */
    public int a() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index);
    }

    /** A tap; nothing is drawn, so no item is hit. */
    public boolean a(MotionEvent event, MapView mapView) {
        return false;
    }
}
