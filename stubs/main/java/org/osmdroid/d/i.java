/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  a tile provider, which names the tile source the map shows.
 */
package org.osmdroid.d;

import org.osmdroid.d.c.f;

public abstract class i {

    private f tileSource;
    private boolean detached;

    protected i(f tileSource) {
        this.tileSource = tileSource;
    }

    /** The tile source. */
    public f e() {
        return tileSource;
    }

    public void setTileSource(f tileSource) {
        this.tileSource = tileSource;
    }

    /** Detaches the provider from the map. */
    public void a() {
        detached = true;
    }
}
