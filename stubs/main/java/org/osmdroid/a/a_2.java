/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  a point with a latitude and a longitude.
 */
package org.osmdroid.a;

public interface a_2 {

    /** Latitude. */
    double a();

    /** Longitude. */
    double b();
}
