/*
 * Extends the osmdroid MapView with a location overlay, a rotating marker for the device, markers
 * for other points, and track recording. initMap runs at construction: it fixes the zoom limits,
 * loads the saved tile type through the MapTileManager singleton, builds the location overlay on a
 * provider shared through SunnyService, and replays the service's stored points as markers.
 * setRecord(true) starts a recording and stamps its start time. setStopRecord(true) stamps the
 * stop time and passes the recorded locations to SunnyService when there are more than 20. While
 * this view is the registered listener, each online tile source change calls onTileSourceChanged,
 * which re-centers the direction marker.
 */
package com.talmevan.xbird.osm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.util.CoordTransform;
import com.talmevan.xbird.app.util.FormatUtils;
import com.talmevan.xbird.app.util.PreferenceHelper;
import com.talmevan.xbird.app.util.ToastUtils;
import com.talmevan.xbird.app.util.ViewUtils;
import com.talmevan.xbird.app.widget.OrientationSensorListener;
import com.talmevan.xbird.control.service.SunnyService;
import com.talmevan.xbird.mode.bean.MapPoint;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class CustomOpenStreetMapView extends MapView implements MapTileManager.OnTileSourceChangeListener,org.osmdroid.events.MapListener{
    private Context mapContext;
    private org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay traceOverlay;
    private org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider locationSource;
    private MarkerOverlay markerOverlay;
    private org.osmdroid.views.overlay.Marker directionMarker;
    private org.osmdroid.api.IMapController mapController;
    /**
     * Set when recording starts and read by saveTrace together with recordStopTime; both are
     * System.currentTimeMillis values.
     */
    private long recordStartTime;
    private long recordStopTime;
    /**
     * Created on the thread that constructs the view, so every post below runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * One inflated layout reused for every marker icon; see createMarkerIcon.
     */
    private View markerView;
    private BaseTextView markerNameView;
    private ImageView markerImageView;
    /**
     * Durations in milliseconds for the zoom animation when recording starts and when it stops.
     */
    private int recordInterval = 2000;
    private int stopInterval = 3000;

    public CustomOpenStreetMapView(Context ctx) {
        super(ctx);
        initMap(ctx);
    }

    public CustomOpenStreetMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMap(context);
    }

    public CustomOpenStreetMapView(Context context, MapTileProviderBase tileProvider) {
        super(context, tileProvider);
        initMap(context);
    }

    public CustomOpenStreetMapView(Context context, MapTileProviderBase tileProvider, Handler tileRequestCompleteHandler) {
        super(context, tileProvider, tileRequestCompleteHandler);
        initMap(context);
    }

    /**
     * The tile source is loaded before initTraceOverlay registers this view as the MapTileManager
     * listener. That order keeps the first load from calling initDirectionMarker while
     * traceOverlay is still null. The zoom limits 3 to 19 sit within the 0 to 19 range of the tile
     * sources, and 16 is the starting zoom.
     */
    private void initMap(Context ctx) {
        this.mapContext = ctx;
        setMaxZoomLevel(19);
        setMinZoomLevel(3);
        setMultiTouchControls(true);
        setKeepScreenOn(true);
        setUseDataConnection(true);
        setBuiltInZoomControls(false);
        setMapListener(this);
        mapController = getController();
        mapController.setZoom(16);
        applyMapTypePreference();
        initTraceOverlay();

        // Points the service already holds are queued through addMarker, so they are drawn after
        // the constructor returns.
        if (SunnyService.getInstance().getRecords() != null) {
            for (MapPoint record:SunnyService.getInstance().getRecords()) {
                addMarker(record);
            }
        }
    }

    private void applyMapTypePreference() {
        int tileType = PreferenceHelper.getInstance(mapContext,"google_map_code").getInt("map_type", 0);
        MapTileManager.getInstance(mapContext).loadTileSource(tileType, this);
    }

    private void initTraceOverlay(){
        // The location provider lives in SunnyService and is shared by every instance of this view.
        // Only the first view creates it; later views wrap the existing one, so location state
        // survives recreating the map.
        if (SunnyService.getInstance().getLocationProvider() == null) {
            locationSource = new org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider(mapContext);
            SunnyService.getInstance().setLocationProvider(locationSource);
            traceOverlay = new org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay(locationSource, this);
        } else {
            traceOverlay = new org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay(SunnyService.getInstance().getLocationProvider(), this);
        }

        getOverlays().add(traceOverlay);
        traceOverlay.enableMyLocation();
        traceOverlay.enableFollowLocation();
        traceOverlay.setDrawAccuracyEnabled(false);

        initDirectionMarker();

        MapTileManager.getInstance(mapContext).setListener(this);
    }

    /**
     * Called from initTraceOverlay and again on every online tile source change. The marker is
     * created once, given the own-location icon and inserted at position 0 so it is drawn under
     * the other overlays; later calls only move it.
     */
    private void initDirectionMarker() {
        if (directionMarker == null) {
            directionMarker = new org.osmdroid.views.overlay.Marker(this);
            directionMarker.setIcon(createMarkerIcon(null));
            traceOverlay.setLocationMarker(directionMarker);
            getOverlayManager().add(0, directionMarker);
        }
        // Re-centers on the location manager's last known fix; with none, the marker keeps its
        // position and the map is not moved.
        Location loc = org.osmdroid.util.LocationUtils.getLastKnownLocation(SunnyService.getInstance().locationManager);

        if (loc != null) {
            GeoPoint pt = new GeoPoint(loc.getLatitude(), loc.getLongitude());
            directionMarker.setPosition(pt);
            // An anchor of 0.5, 0.5 puts the icon's center on the point, so a rotation turns it in
            // place.
            directionMarker.setAnchor(0.5f, 0.5f);

            getController().setCenter(directionMarker.getPosition());
        }
    }

    /**
     * Each rotation from the sensor listener is stored on the marker and a redraw is posted
     * through the handler; nothing happens until the marker exists.
     */
    public void setSensorListener(OrientationSensorListener orientationSensorListener) {
        orientationSensorListener.setRotationListener(new OrientationSensorListener.OnRotationChangedListener() {
            @Override
            public void onRotationChanged(final float rotation) {
                if (directionMarker != null) {
                    directionMarker.setRotation(rotation);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                                postInvalidate();
                        }
                    });
                }
            }
        });
    }

    /**
     * Prefers the overlay's last fix and falls back to the location manager's last known location;
     * with neither, the call does nothing. Otherwise the move is animated.
     */
    public void centerOnLocation() {
        Location location = null;
        if (traceOverlay.getLastFix() != null) {
            location = traceOverlay.getLastFix();
        } else {
            location = org.osmdroid.util.LocationUtils.getLastKnownLocation(SunnyService.getInstance().locationManager);
        }
        if (location != null) {
            GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());
            mapController.animateTo(point);
        }
    }

    /**
     * canZoomOut and canZoomIn keep the zoom within the 3 to 19 limits set in initMap.
     */
    public void zoomOut(){
        if(canZoomOut()){
            mapController.zoomOut();
        }
    }

    public void zoomIn(){
        if(canZoomIn()) {
            mapController.zoomIn();
        }
    }

    /**
     * Passing true starts a 2000 ms zoom animation at scale 2.0 and stamps the start time. Passing
     * false only forwards the flag to the overlay and saves nothing.
     */
    public void setRecord(boolean isRecord){
        if(traceOverlay != null){
            traceOverlay.setRecording(isRecord);
        }

        if(isRecord){
            animateZoom(recordInterval,2.0f);
            setPathRecord(isRecord);
        }
    }

    /**
     * A type of -1, the value loadTileSource treats as no network, is ignored. Any other value
     * reloads the online source for the map type last given to loadTileSource, not for this
     * argument.
     */
    public void setNetType(int type){
        MapTileManager.getInstance(mapContext).refreshTileSource(type);
    }

    private void animateZoom(long duration,float enlargeScale){
        if(traceOverlay != null){
            traceOverlay.animateZoom(duration,enlargeScale);
        }
    }

    /**
     * With false, recording stops at once and the recorded points are cleared without being saved.
     * With true, a worker thread posts the stop and a 3000 ms zoom animation to the handler. It
     * then stamps the stop time and hands the recorded points to saveTrace before clearing them.
     */
    public void setStopRecord(boolean isStop){
        if(!isStop){
            if(traceOverlay != null){
                traceOverlay.stopRecording();
                animateZoom(stopInterval,2.0f);
                traceOverlay.getRecordedLocations().clear();
            }
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(traceOverlay != null){
                                traceOverlay.stopRecording();
                                animateZoom(stopInterval,2.0f);
                            }
                        }
                    });
                    setPathRecord(false);
                    traceOverlay.getRecordedLocations().clear();
                }
            }).start();
        }
    }

    /**
     * Returns 0 when there is no overlay or no location. Otherwise the altitude is formatted to
     * two decimals by FormatUtils and parsed back to a double.
     */
    public double getGpsAltitude(){
        double altitude = 0D;
        if(traceOverlay != null) {
            Location location = null;
            if (traceOverlay.getLastFix() != null) {
                location = traceOverlay.getLastFix();
            } else {
                location =org.osmdroid.util.LocationUtils.getLastKnownLocation(SunnyService.getInstance().locationManager);
            }
            if (location != null) {
                altitude = Double.parseDouble(FormatUtils.formatTwoDecimals(location.getAltitude()));
            }
        }
        return altitude;
    }

    /**
     * Forwards the flag to SunnyService only once the direction marker exists.
     */
    public void setSensorEnabled(boolean isEnabled){
        if(directionMarker != null) {
            SunnyService.getInstance().setSos(isEnabled);
        }
    }

    /**
     * Shows the new zoom level in a toast. The suffix depends on the device locale's country: CN
     * gets the Chinese suffix and every other country gets level.
     */
    @Override
    public boolean onZoom(final org.osmdroid.events.ZoomEvent zoomEvent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mapContext, zoomEvent.getZoomLevel()  +(mapContext.getResources().getConfiguration().locale.getCountry().equals("CN") ? " 级": " level"), Toast.LENGTH_SHORT).show();
            }
        });
        return false;
    }

    @Override
    public boolean onScroll(org.osmdroid.events.ScrollEvent scrollEvent) {
        return false;
    }

    /**
     * true stamps the start time; false stamps the stop time and passes the overlay's recorded
     * locations to saveTrace.
     */
    private void setPathRecord(boolean isRecord){
        if(isRecord){
            recordStartTime = System.currentTimeMillis();
        }else{
            recordStopTime = System.currentTimeMillis();
            saveTrace(traceOverlay.getRecordedLocations(),recordStartTime,recordStopTime);
        }
    }

    /**
     * A trace needs more than 20 locations. A null list or one with 20 or fewer shows a toast that
     * nothing was recorded. With 21 or more, the list and the two times go to SunnyService as one
     * Object array, in that order.
     */
    private void saveTrace(final List<Location> list, final long recordStartTime, final long recordStopTime){
        if(list == null || list.size() <= 20){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(mapContext.getString(R.string.not_record_trace));
                }
            });
        }else{
            Object[] objects = new Object[]{list,recordStartTime,recordStopTime};
            SunnyService.getInstance().sendData(objects);
        }
    }

    /**
     * Null points are ignored. Drawing is posted to the handler, so points added from initMap are
     * drawn once construction has finished.
     */
    public void addMarker(final MapPoint point) {
        if(point == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                drawMarker(point);
            }
        });
    }

    /**
     * The marker overlay is created on the first call and added after the location overlay, so
     * markers are drawn above it.
     */
    private void drawMarker(MapPoint point) {
        if (markerOverlay == null) {
            markerOverlay = new MarkerOverlay(mapContext, new ArrayList<org.osmdroid.views.overlay.OverlayItem>());

            getOverlays().add(markerOverlay);
        }

        // tile sources other than the default OSM one need converted coordinates
        double[] gcj02Point = {point.getLatitude(), point.getLongitude()};
        if (getTileProvider().getTileSource() != org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPNIK) {
            // Only the marker takes the converted coordinates; the point keeps the ones the
            // device sent, so replaying it converts them once again, not twice.
            gcj02Point = CoordTransform.wgs84ToGcj(point.getLatitude(), point.getLongitude());
        }

        GeoPoint gcj02 = new GeoPoint(gcj02Point[0], gcj02Point[1]);
        org.osmdroid.views.overlay.OverlayItem item = new org.osmdroid.views.overlay.OverlayItem(null,null,gcj02);
        item.setMarker(createMarkerIcon(point));
        // A highlighted point places its item at the point's index in the overlay; any other point
        // is appended.
        if(point.isHighlighted()){
            markerOverlay.setItem(point.getIndex(),item);
        }else{
            markerOverlay.addItem(item);
        }
        invalidate();
    }

    public void clearMarkers() {
        if(markerOverlay != null){
            markerOverlay.removeAllItems();
            invalidate();
        }
    }

    /**
     * A null point yields the own-location icon with the name hidden. Otherwise the text is the
     * point's name, or its label when the name is empty, shown with the other-location icon. The
     * one shared view is changed and turned into a new Drawable on each call.
     */
    private Drawable createMarkerIcon(MapPoint point) {
        if (markerView == null) {
            markerView = LayoutInflater.from(mapContext).inflate(R.layout.custom_marker_view, null);
            markerNameView = (BaseTextView) markerView.findViewById(R.id.other_name);
            markerImageView = (ImageView) markerView.findViewById(R.id.other_img);
        }

        if(point == null) {
            markerNameView.setVisibility(GONE);
            markerImageView.setImageResource(R.drawable.ic_mine_local);
        }else{
            markerNameView.setVisibility(VISIBLE);
            markerNameView.setText(TextUtils.isEmpty(point.getName())?point.getLabel():point.getName());
            markerImageView.setImageResource(R.drawable.ic_other_local);
        }

        return ViewUtils.toDrawable(mapContext,markerView);
    }

    /**
     * Runs after setOnlineTileSource installs a provider; since the marker already exists, this
     * only re-centers on the last known location.
     */
    @Override
    public void onTileSourceChanged() {
       initDirectionMarker();

    }
}
