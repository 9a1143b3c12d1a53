/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  the overlays of a map, in drawing order.
 */
package org.osmdroid.views.overlay;

import java.util.ArrayList;

public class OverlayManager extends ArrayList<Overlay> {

    /** Inserts an overlay at a position. */
    public void a(int index, Overlay overlay) {
        add(index, overlay);
    }
}
