/*
 * Shows one recorded trace passed in the "traceBean" extra: its path on an osmdroid map in the
 * trace's own tile source, plus its distance, duration, speed and height figures. initViews reads
 * the trace, initData inflates the views, and initListeners sets up the map and posts
 * loadTraceInfo to the main-thread handler. loadTraceInfo fills the numeric fields directly. It
 * reverse-geocodes the start and end points on a worker thread and posts the place names back
 * through the same handler. The title's right button reopens the trace in HomeActivity.
 */
package com.talmevan.xbird.control.activity;

import android.annotation.SuppressLint;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.util.AnalyticsHelper;
import com.talmevan.xbird.app.util.FormatUtils;
import com.talmevan.xbird.app.util.LocationUtils;
import com.talmevan.xbird.app.base.BaseActivity;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.app.widget.CustomScrollView;
import com.talmevan.xbird.app.widget.TopView;
import com.talmevan.xbird.mode.bean.CacheTrace;
import com.talmevan.xbird.osm.MapTileManager;
import com.talmevan.xbird.osm.TraceOverlay;

import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.views.MapView;

public class TracePreviewActivity extends BaseActivity {

    private TopView topView;
    private MapView mapView;
    private IMapController mapController;
    private CacheTrace trace;
    private TraceOverlay traceOverlay;
    private BaseTextView startView, endView, distanceView, durationView, speedView, totalHeightView, elevationView;

    private CustomScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        if (getIntent() != null) {
            // Read before initListeners runs; a missing extra leaves trace null, and the map and
            // info steps then skip their trace-dependent work.
            trace = (CacheTrace) getIntent().getSerializableExtra("traceBean");
        }
    }

    @Override
    public void initListeners() {
        topView.setTitle(getString(R.string.trace_info));
        topView.setRightTextViewText(getString(R.string.enter_map));
        topView.getRightText().setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                Bundle bundle = new Bundle();
                // Without a trace, HomeActivity is opened with an empty bundle.
                if (trace != null) {
                    bundle.putSerializable("traceBean", trace);
                }
                navigateTo(HomeActivity.class, bundle);
            }
        });
        setupMap();
        // Posted to the main thread's queue so it runs after setup returns. The reverse geocoding
        // inside it runs on a worker thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadTraceInfo();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initData() {
        setContentView(R.layout.activity_trace_preview);
        topView = findViewById(R.id.topVew);
        scrollView = findViewById(R.id.scrollView);
        mapView = findViewById(R.id.osmapview);
        startView = findViewById(R.id.frist_tx);
        endView = findViewById(R.id.end_tx);
        distanceView = findViewById(R.id.distance_tx);
        durationView = findViewById(R.id.duration_tx);
        speedView = findViewById(R.id.speed_tx);
        totalHeightView = findViewById(R.id.total_height_tx);
        elevationView = findViewById(R.id.elevation_tx);
        // While a finger is down or moving on the map, the outer scroll view is told not to
        // intercept, so drags pan the map instead of scrolling the page. Interception is allowed
        // again on ACTION_UP.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                }
                // Returning false leaves the event to the map's own handling.
                return false;
            }
        });
    }

    private void setupMap() {
        mapView.setMaxZoomLevel(19);
        mapView.setMinZoomLevel(3);
        mapView.setMultiTouchControls(true);
        mapView.setKeepScreenOn(true);
        mapView.setUseDataConnection(true);
        mapView.setBuiltInZoomControls(false);
        mapController = mapView.getController();
        // Starts at zoom 15 and keeps the limits at 3 to 19.
        mapController.setZoom(15);
        showTrace();
    }

    private void showTrace() {
        if (trace != null) {
            // The tile source follows the map type stored with the trace, so the path is shown on
            // the same kind of map it was recorded with.
            MapTileManager.getInstance(this).loadTileSource(trace.getMapType(), mapView);
        }
    }

    @SuppressLint("SetTextI18n")
    private void loadTraceInfo() {
        traceOverlay = new TraceOverlay(this, mapView);
        if (trace != null) {
            // Start and end are parsed from the trace's stored point text and supply both the
            // place names and the altitudes used below.
            final Location start = LocationUtils.parseLocation(trace.getStartPointText());
            final Location end = LocationUtils.parseLocation(trace.getEndPointText());
            // The lookups may block on the network, so they run off the main thread and the names
            // are posted back to it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String startName = getLocationName(start);
                    final String endName = getLocationName(end);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            startView.setText(startName);
                            endView.setText(endName);
                        }
                    });
                }
            }).start();
            distanceView.setText(trace.getDistance() + "km");
            // The stored duration is text and is parsed as a long before formatting.
            durationView.setText(FormatUtils.formatDuration(Long.parseLong(trace.getDuration())));
            speedView.setText(trace.getAverageSpeed() + "m/s");
            // Total height is the absolute altitude difference and elevation keeps its sign. For
            // example, a start at 120m and an end at 95.5m give 24.5 and -24.5 before two-decimal
            // formatting.
            totalHeightView.setText(FormatUtils.formatTwoDecimals(Math.abs(end.getAltitude() - start.getAltitude())) + "m");
            elevationView.setText(FormatUtils.formatTwoDecimals(end.getAltitude() - start.getAltitude()) + "m");
            traceOverlay.showTrace(trace);
        }
    }

    private String getLocationName(Location location) {
        List<Address> addresses = LocationUtils.reverseGeocode(this, location);
        String text = "";
        // With no address found, the name is an empty string.
        if (addresses == null || addresses.size() == 0) {
            return text;
        }
        Address address = addresses.get(0);
        String featureName = address.getFeatureName();
        String area = address.getSubLocality();
        String region = address.getLocality();
        // The first address is used: its feature name if present, otherwise the sub-locality,
        // otherwise the locality as is.
        if (!TextUtils.isEmpty(featureName)) {
            text = featureName;
        } else if (!TextUtils.isEmpty(area)) {
            text = area;
        } else {
            text = region;
        }
        return text;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
    }

    /**
     * Created with the activity on the main thread, so its posts run on the main looper, where the
     * worker thread's UI updates must run.
     */
    Handler handler = new Handler();
}
