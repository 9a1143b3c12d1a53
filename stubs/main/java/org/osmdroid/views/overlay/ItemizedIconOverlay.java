/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): an overlay of items.
 */
package org.osmdroid.views.overlay;

import android.content.Context;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;

import java.util.List;

public class ItemizedIconOverlay<T> extends Overlay {

    /** Hears taps on items. */
    public interface OnItemGestureListener<T> {
        boolean onItemSingleTapUp(int index, T item);
    }

    private final List<T> items;

    public ItemizedIconOverlay(Context context, List<T> items, OnItemGestureListener<T> listener) {
        this.items = items;
    }

    /** Adds an item. */
    public void addItem(T item) {
        items.add(item);
    }

    /** Inserts an item at a position. */
    public void addItem(int index, T item) {
        items.add(index, item);
    }

    /** Replaces the item at a position. */
    public void setItem(int index, T item) {
        items.set(index, item);
    }

    /** Removes every item. */
    public void removeAllItems() {
        items.clear();
    }

    /** Removes every item. */
    public void removeAllItems(boolean withPopups) {
        items.clear();
    }

    /** The number of items. */
    public int size() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index);
    }

    /** A tap; nothing is drawn, so no item is hit. */
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        return false;
    }
}
