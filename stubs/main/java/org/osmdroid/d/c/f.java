/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  an online tile source.
 */
package org.osmdroid.d.c;

public class f {

    private final String name;
    private final String ending;
    private final String[] baseUrls;
    private int next;

    public f(String name, int minZoom, int maxZoom, int tileSize, String ending, String[] baseUrls) {
        this.name = name;
        this.ending = ending;
        this.baseUrls = baseUrls;
        c.register(this);
    }

    public String name() {
        return name;
    }

    /** The URL of a tile: base URL, zoom, x, y and the file ending. */
    public String a(org.osmdroid.d.f tile) {
        return g() + tile.b() + "/" + tile.c() + "/" + tile.d() + ending;
    }

    /** One of the base URLs, taken in turn. */
    public String g() {
        String url = baseUrls[next % baseUrls.length];
        next++;
        return url;
    }
}
