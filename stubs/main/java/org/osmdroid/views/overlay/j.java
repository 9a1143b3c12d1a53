/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  a polyline.
 */
package org.osmdroid.views.overlay;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class j extends Overlay {

    private List<GeoPoint> points = new ArrayList<>();
    private int color;
    private float width;

    /** Sets the colour. */
    public void a(int color) {
        this.color = color;
    }

    /** Sets the width. */
    public void a(float width) {
        this.width = width;
    }

    /** Sets the points. */
    public void a(List<GeoPoint> points) {
        this.points = points;
    }

    public List<GeoPoint> getPoints() {
        return points;
    }
}
