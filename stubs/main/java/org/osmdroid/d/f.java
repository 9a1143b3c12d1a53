/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  a tile index.
 */
package org.osmdroid.d;

public class f {

    private final int zoom;
    private final int x;
    private final int y;

    public f(int zoom, int x, int y) {
        this.zoom = zoom;
        this.x = x;
        this.y = y;
    }

    /** Zoom level. */
    public int b() {
        return zoom;
    }

    /** Column. */
    public int c() {
        return x;
    }

    /** Row. */
    public int d() {
        return y;
    }
}
