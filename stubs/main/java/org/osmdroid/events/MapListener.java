/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): the map listener.
 */
package org.osmdroid.events;

public interface MapListener {

    /** The zoom level changed. */
    boolean onZoom(ZoomEvent zoomEvent);

    /** The map scrolled. */
    boolean onScroll(ScrollEvent scrollEvent);
}
