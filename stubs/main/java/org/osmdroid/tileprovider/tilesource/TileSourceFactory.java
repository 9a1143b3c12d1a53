/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): the OpenStreetMap tile source and the tile sources by name.
 */
package org.osmdroid.tileprovider.tilesource;

import java.util.HashMap;
import java.util.Map;

public class TileSourceFactory {

    private static final Map<String, OnlineTileSourceBase> sources = new HashMap<>();

    /** Base URLs of the OpenStreetMap tiles; a run may point them at a local server. */
    public static final String[] BASE_URLS = {"https://tile.openstreetmap.org/"};

    public static final OnlineTileSourceBase MAPNIK = new OnlineTileSourceBase("Mapnik", 0, 19, 256, ".png", BASE_URLS);

    static synchronized void register(OnlineTileSourceBase source) {
        sources.put(source.name(), source);
    }

    /** The tile source of a name; an unknown name throws IllegalArgumentException. */
    public static synchronized OnlineTileSourceBase getTileSource(String name) {
        OnlineTileSourceBase source = sources.get(name);
        if (source == null) {
            throw new IllegalArgumentException("No tile source named " + name);
        }
        return source;
    }
}
