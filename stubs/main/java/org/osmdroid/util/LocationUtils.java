/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): the last known fix.
 */
package org.osmdroid.util;

import android.location.Location;
import android.location.LocationManager;


public class LocationUtils {

    /** The last known GPS fix, else the last network fix; null when there is none. */
    public static Location getLastKnownLocation(LocationManager locationManager) {
        if (locationManager == null) {
            return null;
        }
        try {
            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
