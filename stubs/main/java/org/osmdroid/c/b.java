/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  a scroll event.
 */
package org.osmdroid.c;

public class b {
}
