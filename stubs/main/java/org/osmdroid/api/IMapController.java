/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): the map controller; it changes the map's zoom and centre.
 */
package org.osmdroid.api;

import org.osmdroid.util.GeoPoint;

public interface IMapController {

    /** Zooms to a level. */
    void setZoom(int zoom);

    /** Zooms in one level. */
    void zoomIn();

    /** Zooms out one level. */
    void zoomOut();

    /** Moves to a point (the renderer would animate). */
    void animateTo(GeoPoint point);

    /** Centres the map on a point. */
    void setCenter(GeoPoint point);
}
