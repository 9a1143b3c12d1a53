/*
 * Wraps an ItemizedIconOverlay of OverlayItems built with no gesture listener. Its overrides only
 * pass through to the superclass, and CustomOpenStreetMapView adds, places and clears its point
 * markers through it.
 */
package com.talmevan.xbird.osm;

import android.content.Context;
import android.view.MotionEvent;

import java.util.List;

import org.osmdroid.views.MapView;

public class MarkerOverlay extends org.osmdroid.views.overlay.ItemizedIconOverlay<org.osmdroid.views.overlay.OverlayItem>{
    public MarkerOverlay(Context ctx, List<org.osmdroid.views.overlay.OverlayItem> markers) {
        super(ctx, markers, null);
    }

    @Override
    public void addItem(int index, org.osmdroid.views.overlay.OverlayItem item) {
        super.addItem(index, item);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        return super.onSingleTapConfirmed(event, mapView);
    }

    @Override
    public int size() {
        return super.size();
    }
}
