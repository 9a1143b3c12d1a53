/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): a zoom event.
 */
package org.osmdroid.events;

public class ZoomEvent {

    private final int zoom;

    public ZoomEvent(int zoom) {
        this.zoom = zoom;
    }

    /** The new zoom level. */
    public int getZoomLevel() {
        return zoom;
    }
}
