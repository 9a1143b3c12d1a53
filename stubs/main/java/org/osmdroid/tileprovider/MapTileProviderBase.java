/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): a tile provider, which names the tile source the map shows.
 */
package org.osmdroid.tileprovider;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public abstract class MapTileProviderBase {

    private OnlineTileSourceBase tileSource;
    private boolean detached;

    protected MapTileProviderBase(OnlineTileSourceBase tileSource) {
        this.tileSource = tileSource;
    }

    public OnlineTileSourceBase getTileSource() {
        return tileSource;
    }

    public void setTileSource(OnlineTileSourceBase tileSource) {
        this.tileSource = tileSource;
    }

    /** Detaches the provider from the map. */
    public void detach() {
        detached = true;
    }
}
