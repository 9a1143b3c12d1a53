/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): a scroll event.
 */
package org.osmdroid.events;

public class ScrollEvent {
}
