/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): the overlays of a map, in drawing order.
 */
package org.osmdroid.views.overlay;

import java.util.ArrayList;

public class OverlayManager extends ArrayList<Overlay> {

}
