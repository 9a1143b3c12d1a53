/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): an item of an item overlay.
 */
package org.osmdroid.views.overlay;

import android.graphics.drawable.Drawable;

import org.osmdroid.util.GeoPoint;

public class OverlayItem {

    private final GeoPoint point;
    private Drawable marker;

    public OverlayItem(String title, String snippet, GeoPoint point) {
        this.point = point;
    }

    /** Sets the item's icon. */
    public void setMarker(Drawable marker) {
        this.marker = marker;
    }
}
