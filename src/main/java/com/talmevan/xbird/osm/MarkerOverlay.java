package com.talmevan.xbird.osm;

import android.content.Context;
import android.view.MotionEvent;

import java.util.List;

import org.osmdroid.views.MapView;

/**
 * Each override only delegates to the superclass.
 */
public class MarkerOverlay extends org.osmdroid.views.overlay.d<org.osmdroid.views.overlay.g>{
    public MarkerOverlay(Context ctx, List<org.osmdroid.views.overlay.g> markers) {
        super(ctx, markers, null);
    }

    @Override
    public void a(int index, org.osmdroid.views.overlay.g item) {
        super.a(index, item);
    }

    @Override
    public boolean a(MotionEvent event, MapView mapView) {
        return super.a(event, mapView);
    }

    @Override
    public int a() {
        return super.a();
    }
}
