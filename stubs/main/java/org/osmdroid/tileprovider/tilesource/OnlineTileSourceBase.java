/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): an online tile source.
 */
package org.osmdroid.tileprovider.tilesource;

import org.osmdroid.tileprovider.MapTile;

public class OnlineTileSourceBase {

    private final String name;
    private final String ending;
    private final String[] baseUrls;
    private int next;

    public OnlineTileSourceBase(String name, int minZoom, int maxZoom, int tileSize, String ending, String[] baseUrls) {
        this.name = name;
        this.ending = ending;
        this.baseUrls = baseUrls;
        TileSourceFactory.register(this);
    }

    public String name() {
        return name;
    }

    /** The URL of a tile: base URL, zoom, x, y and the file ending. */
    public String getTileURLString(MapTile tile) {
        return getBaseUrl() + tile.getZoomLevel() + "/" + tile.getX() + "/" + tile.getY() + ending;
    }

    /** One of the base URLs, taken in turn. */
    public String getBaseUrl() {
        String url = baseUrls[next % baseUrls.length];
        next++;
        return url;
    }
}
