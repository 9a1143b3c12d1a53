/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): a point with a latitude and a longitude.
 */
package org.osmdroid.api;

public interface IGeoPoint {

    /** Latitude. */
    double getLatitude();

    /** Longitude. */
    double getLongitude();
}
