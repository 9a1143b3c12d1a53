/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  the last known fix.
 */
package org.osmdroid.util;

import android.location.Location;
import android.location.LocationManager;

import org.osmdroid.views.MapView;

public class c {

    /** The last known GPS fix, else the last network fix; null when there is none. */
    public static Location a(MapView mapView, LocationManager locationManager) {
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
