/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  the map controller; it changes the map's zoom and centre.
 */
package org.osmdroid.a;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class b {

    private final MapView mapView;

    public b(MapView mapView) {
        this.mapView = mapView;
    }

    /** Zooms to a level. */
    public void a(int zoom) {
        mapView.setZoom(zoom);
    }

    /** Zooms in one level. */
    public void a() {
        mapView.setZoom(mapView.getZoomLevel() + 1);
    }

    /** Zooms out one level. */
    public void b() {
        mapView.setZoom(mapView.getZoomLevel() - 1);
    }

    /** Moves to a point (the renderer would animate). */
    public void a(GeoPoint point) {
        mapView.setCenter(point);
    }

    /** Centres the map on a point. */
    public void b(GeoPoint point) {
        mapView.setCenter(point);
    }
}
