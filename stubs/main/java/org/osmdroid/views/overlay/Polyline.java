/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): a polyline.
 */
package org.osmdroid.views.overlay;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Overlay {

    private List<GeoPoint> points = new ArrayList<>();
    private int color;
    private float width;

    /** Sets the colour. */
    public void setColor(int color) {
        this.color = color;
    }

    /** Sets the width. */
    public void setWidth(float width) {
        this.width = width;
    }

    /** Sets the points. */
    public void setPoints(List<GeoPoint> points) {
        this.points = points;
    }

    public List<GeoPoint> getPoints() {
        return points;
    }
}
