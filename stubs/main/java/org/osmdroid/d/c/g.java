/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  the OpenStreetMap tile source.
 */
package org.osmdroid.d.c;

public class g {

    /** Base URLs of the OpenStreetMap tiles; a run may point them at a local server. */
    public static final String[] BASE_URLS = {"https://tile.openstreetmap.org/"};

    public static final f a = new f("Mapnik", 0, 19, 256, ".png", BASE_URLS);
}
