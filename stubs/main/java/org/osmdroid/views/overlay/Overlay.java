/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): the base of everything drawn over the map.
 */
package org.osmdroid.views.overlay;

public abstract class Overlay {
}
