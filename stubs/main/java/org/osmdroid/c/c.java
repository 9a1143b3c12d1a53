/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  a zoom event.
 */
package org.osmdroid.c;

public class c {

    private final int zoom;

    public c(int zoom) {
        this.zoom = zoom;
    }

    /** The new zoom level. */
    public int a() {
        return zoom;
    }
}
