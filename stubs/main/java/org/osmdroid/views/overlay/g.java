/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  an item of an item overlay.
 */
package org.osmdroid.views.overlay;

import android.graphics.drawable.Drawable;

import org.osmdroid.util.GeoPoint;

public class g {

    private final GeoPoint point;
    private Drawable marker;

    public g(String title, String snippet, GeoPoint point) {
        this.point = point;
    }

    /** Sets the item's icon. */
    public void a(Drawable marker) {
        this.marker = marker;
    }
}
