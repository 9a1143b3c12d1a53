/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): the GPS location provider. It listens to LocationManager's GPS
 * fixes and hands each to the location overlays that follow it.
 */
package org.osmdroid.views.overlay.mylocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GpsMyLocationProvider implements LocationListener {

    private final LocationManager locationManager;
    private final List<MyLocationNewOverlay> consumers = new ArrayList<>();
    private Location lastFix;
    private boolean listening;

    public GpsMyLocationProvider(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /** The last fix, or null before the first. */
    public Location getLastKnownLocation() {
        return lastFix;
    }

    /** Starts listening, handing each fix to the overlay. */
    void start(MyLocationNewOverlay consumer) {
        if (!consumers.contains(consumer)) {
            consumers.add(consumer);
        }
        if (!listening && locationManager != null) {
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this, Looper.getMainLooper());
                listening = true;
            } catch (SecurityException | IllegalArgumentException e) {
                listening = false;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastFix = location;
        for (MyLocationNewOverlay consumer : new ArrayList<>(consumers)) {
            consumer.onFix(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
