/*
 * Draws a stored trace on a MapView as a blue polyline with start and end markers. The constructor
 * adds one marker overlay and builds the polyline once; showTrace parses the stored point text,
 * switches the map to the trace's tile source and draws it, and clearTrace empties the line and
 * the markers.
 */
package com.talmevan.xbird.osm;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.util.LocationUtils;
import com.talmevan.xbird.mode.bean.CacheTrace;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

public class TraceOverlay {

    private Context context;
    private MapView mapView;
    //轨迹线条属性
    private Polyline polyline;
    private int lineColor = Color.parseColor("#009cff");
    private MarkerOverlay markerOverlay;
    private List<GeoPoint> points;

    public TraceOverlay(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
        initOverlays();
    }

    private void initOverlays() {
        // Guards against adding a second marker overlay to the map if this runs again.
        if (markerOverlay == null) {
            markerOverlay = new MarkerOverlay(context, new ArrayList<>());
            mapView.getOverlays().add(markerOverlay);
        }
        polyline = new Polyline();
        polyline.setColor(lineColor);
        polyline.setWidth(6.0F);
    }

    public void showTrace(CacheTrace task) {
        List<Location> locationList = LocationUtils.parseLocations(task.getPathLinePointsText());
        // Only a null list is filtered; drawTrace reads the first and last point, so an empty list
        // would throw there.
        if (null == locationList) {
            return;
        }
        // The map is switched to the tile source recorded with the trace before the line is drawn.
        MapTileManager.getInstance(context).loadTileSource(task.getMapType(), mapView);
        points = LocationUtils.toGeoPoints(locationList);
        drawTrace(points);
    }

    public void clearTrace() {
        if (polyline != null) {
            // The line is emptied but stays in the overlay manager, so the next showTrace reuses
            // it.
            polyline.setPoints(new ArrayList<GeoPoint>());
            mapView.getOverlayManager().add(polyline);
            mapView.postInvalidate();
        }
        markerOverlay.removeAllItems(true);
    }

    private void drawTrace(List<GeoPoint> points) {
        OverlayItem startMarker = new OverlayItem(null, null, points.get(0));
        startMarker.setMarker(context.getResources().getDrawable(R.drawable.ic_trace_start));
        // Both markers go in at index 0, so the end marker ends up before the start marker in the
        // list; with one point both sit on the same spot.
        markerOverlay.addItem(0, startMarker);
        polyline.setPoints(points);
        mapView.getOverlayManager().add(polyline);
        mapView.postInvalidate();
        OverlayItem endMarker = new OverlayItem(null, null, points.get(points.size() - 1));
        endMarker.setMarker(context.getResources().getDrawable(R.drawable.ic_trace_end));
        markerOverlay.addItem(0, endMarker);
        // The camera moves to the start point, not the whole trace.
        mapView.getController().animateTo(points.get(0));
    }
}
