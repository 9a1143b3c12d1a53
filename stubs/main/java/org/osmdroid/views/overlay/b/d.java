/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names): the location overlay. It follows the provider's fixes, moves its
 * marker, centres the map while following, and records every fix while recording.
 */
package org.osmdroid.views.overlay.b;

import android.location.Location;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.e;

import java.util.ArrayList;
import java.util.List;

public class d extends Overlay {

    private final a_2 provider;
    private final MapView mapView;
    private final List<Location> recorded = new ArrayList<>();
    private e marker;
    private boolean following;
    private boolean recording;

    public d(a_2 provider, MapView mapView) {
        this.provider = provider;
        this.mapView = mapView;
    }

    /** Starts following the provider's fixes. */
    public void d() {
        provider.start(this);
    }

    /** Keeps the map centred on the fixes. */
    public void b() {
        following = true;
    }

    /** Shows or hides the accuracy circle (nothing is drawn). */
    public void a(boolean enabled) {
    }

    /** The marker that the fixes move. */
    public void a(e marker) {
        this.marker = marker;
    }

    /** The last fix. */
    public Location a() {
        return provider.b();
    }

    /** Records the fixes, or pauses recording; the recorded fixes stay. */
    public void b(boolean record) {
        recording = record;
    }

    /** The recorded fixes. */
    public List<Location> i() {
        return recorded;
    }

    /** Stops recording. */
    public void j() {
        recording = false;
    }

    /** Zooms by a scale over a time (the renderer would animate; nothing is drawn). */
    public void a(long duration, float scale) {
    }

    void onFix(Location location) {
        GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());
        if (marker != null) {
            marker.a(point);
        }
        if (following) {
            mapView.getController().b(point);
        }
        if (recording) {
            recorded.add(location);
        }
        mapView.postInvalidate();
    }
}
