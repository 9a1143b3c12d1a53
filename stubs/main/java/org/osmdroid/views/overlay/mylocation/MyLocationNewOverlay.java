/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): the location overlay. It follows the provider's fixes, moves its
 * marker, centres the map while following, and records every fix while recording.
 */
package org.osmdroid.views.overlay.mylocation;

import android.location.Location;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Marker;

import java.util.ArrayList;
import java.util.List;

public class MyLocationNewOverlay extends Overlay {

    private final GpsMyLocationProvider provider;
    private final MapView mapView;
    private final List<Location> recorded = new ArrayList<>();
    private Marker marker;
    private boolean following;
    private boolean recording;

    public MyLocationNewOverlay(GpsMyLocationProvider provider, MapView mapView) {
        this.provider = provider;
        this.mapView = mapView;
    }

    /** Starts following the provider's fixes. */
    public void enableMyLocation() {
        provider.start(this);
    }

    /** Keeps the map centred on the fixes. */
    public void enableFollowLocation() {
        following = true;
    }

    /** Shows or hides the accuracy circle (nothing is drawn). */
    public void setDrawAccuracyEnabled(boolean enabled) {
    }

    /** The marker that the fixes move. */
    public void setLocationMarker(Marker marker) {
        this.marker = marker;
    }

    /** The last fix. */
    public Location getLastFix() {
        return provider.getLastKnownLocation();
    }

    /** Records the fixes, or pauses recording; the recorded fixes stay. */
    public void setRecording(boolean record) {
        recording = record;
    }

    /** The recorded fixes. */
    public List<Location> getRecordedLocations() {
        return recorded;
    }

    /** Stops recording. */
    public void stopRecording() {
        recording = false;
    }

    /** Zooms by a scale over a time (the renderer would animate; nothing is drawn). */
    public void animateZoom(long duration, float scale) {
    }

    void onFix(Location location) {
        GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());
        if (marker != null) {
            marker.setPosition(point);
        }
        if (following) {
            mapView.getController().setCenter(point);
        }
        if (recording) {
            recorded.add(location);
        }
        mapView.postInvalidate();
    }
}
