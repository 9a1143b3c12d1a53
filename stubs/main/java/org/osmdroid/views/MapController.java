/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): the map view's controller; it changes the map's zoom and centre.
 */
package org.osmdroid.views;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;

public class MapController implements IMapController {

    private final MapView mapView;

    public MapController(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void setZoom(int zoom) {
        mapView.setZoom(zoom);
    }

    @Override
    public void zoomIn() {
        mapView.setZoom(mapView.getZoomLevel() + 1);
    }

    @Override
    public void zoomOut() {
        mapView.setZoom(mapView.getZoomLevel() - 1);
    }

    @Override
    public void animateTo(GeoPoint point) {
        mapView.setCenter(point);
    }

    @Override
    public void setCenter(GeoPoint point) {
        mapView.setCenter(point);
    }
}
