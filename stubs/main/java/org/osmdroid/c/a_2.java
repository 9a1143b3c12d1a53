/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  the map listener.
 */
package org.osmdroid.c;

public interface a_2 {

    /** The zoom level changed. */
    boolean a(c zoomEvent);

    /** The map scrolled. */
    boolean a(b scrollEvent);
}
