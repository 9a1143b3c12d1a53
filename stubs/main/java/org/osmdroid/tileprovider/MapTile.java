/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): a tile index.
 */
package org.osmdroid.tileprovider;

public class MapTile {

    private final int zoom;
    private final int x;
    private final int y;

    public MapTile(int zoom, int x, int y) {
        this.zoom = zoom;
        this.x = x;
        this.y = y;
    }

    /** Zoom level. */
    public int getZoomLevel() {
        return zoom;
    }

    /** Column. */
    public int getX() {
        return x;
    }

    /** Row. */
    public int getY() {
        return y;
    }
}
