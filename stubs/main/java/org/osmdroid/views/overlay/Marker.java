/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): a marker.
 */
package org.osmdroid.views.overlay;

import android.graphics.drawable.Drawable;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class Marker extends Overlay {

    private Drawable icon;
    private GeoPoint position;
    private float rotation;

    public Marker(MapView mapView) {
    }

    /** Sets the icon. */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /** Moves the marker. */
    public void setPosition(GeoPoint position) {
        this.position = position;
    }

    /** The marker's position. */
    public GeoPoint getPosition() {
        return position;
    }

    /** Sets the anchor within the icon. */
    public void setAnchor(float anchorU, float anchorV) {
    }

    /** Turns the marker, in degrees. */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
