/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): the online tile provider.
 */
package org.osmdroid.tileprovider;

import android.content.Context;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class MapTileProviderBasic extends MapTileProviderBase {

    public MapTileProviderBasic(Context context, OnlineTileSourceBase tileSource) {
        super(tileSource);
    }
}
