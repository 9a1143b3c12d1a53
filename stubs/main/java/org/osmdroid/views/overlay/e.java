/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  a marker.
 */
package org.osmdroid.views.overlay;

import android.graphics.drawable.Drawable;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class e extends Overlay {

    private Drawable icon;
    private GeoPoint position;
    private float rotation;

    public e(MapView mapView) {
    }

    /** Sets the icon. */
    public void a(Drawable icon) {
        this.icon = icon;
    }

    /** Moves the marker. */
    public void a(GeoPoint position) {
        this.position = position;
    }

    /** The marker's position. */
    public GeoPoint a() {
        return position;
    }

    /** Sets the anchor within the icon. */
    public void a(float anchorU, float anchorV) {
    }

    /** Turns the marker, in degrees. */
    public void a(float rotation) {
        this.rotation = rotation;
    }
}
