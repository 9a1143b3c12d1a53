/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  the base of everything drawn over the map.
 */
package org.osmdroid.views.overlay;

public abstract class Overlay {
}
