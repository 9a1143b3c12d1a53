/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  a geographic point.
 */
package org.osmdroid.util;

public class GeoPoint implements org.osmdroid.a.a_2 {

    private final double latitude;
    private final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public double a() {
        return latitude;
    }

    @Override
    public double b() {
        return longitude;
    }
}
