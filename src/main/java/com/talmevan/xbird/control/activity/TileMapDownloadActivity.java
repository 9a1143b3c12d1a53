/*
 * Lets the user frame a rectangle over an osmdroid map and hands the chosen area back to the
 * caller as an offline-map request. initData inflates the layout and wires the controls, initViews
 * records the display size, and initListeners picks the tile source, configures the map and sizes
 * the overlay rectangle from that display size. The rectangle's pixel edges are only known after
 * its first layout pass. When the download button is pressed, those edges are projected to map
 * coordinates and passed to the offline-map dialog. The dialog's callback returns the filled bean
 * through setResult and closes the screen.
 */
package com.talmevan.xbird.control.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.util.AnalyticsHelper;
import com.talmevan.xbird.app.util.DensityUtil;
import com.talmevan.xbird.app.util.DialogUtils;
import com.talmevan.xbird.app.util.JsonUtils;
import com.talmevan.xbird.app.base.BaseActivity;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.app.widget.DownloadMapRectView;
import com.talmevan.xbird.app.widget.TopView;
import com.talmevan.xbird.control.listener.OverlayListener;
import com.talmevan.xbird.control.service.SunnyService;
import com.talmevan.xbird.osm.MapTileManager;
import com.talmevan.xbird.osm.OfflineMapBean;
import com.talmevan.xbird.osm.OfflineMapManager;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.osmdroid.views.overlay.Marker;

public class TileMapDownloadActivity extends BaseActivity {
    private TopView topView;
    private MapView mapView;
    private org.osmdroid.api.IMapController mapController;
    private Button downloadButton;
    private int mapType;
    private ImageView zoomInView, zoomOutView;
    private ImageView locationView;
    private Marker locationMarker;
    private MyLocationNewOverlay trackingOverlay;
    private DownloadMapRectView rectView;
    /**
     * Map coordinates of the rectangle's corners, recomputed by computeBounds on every download
     * press so they follow the current pan and zoom.
     */
    private org.osmdroid.api.IGeoPoint topLeftPoint;
    private org.osmdroid.api.IGeoPoint bottomRightPoint;
    /**
     * Pixel edges of the download rectangle; these four fields stay 0 until the rect view's first
     * global layout has run.
     */
    private int horizontalPadding;
    private int rightEdge;
    private int bottomEdge;
    private int verticalPadding;
    /**
     * Obtained from SunnyService after the tile source is set, and passed to the offline-map
     * dialog as is.
     */
    private OfflineMapManager tileDownloader;
    private GpsMyLocationProvider locationProvider;
    private int screenHeight, screenWidth;
    /**
     * One debounced listener serves all four controls registered in initData and dispatches by
     * view id.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.reduce:
                    zoomOut();
                    break;
                case R.id.zoom:
                    zoomIn();
                    break;
                case R.id.location_icon:
                    moveToLocation();
                    break;
                case R.id.downloadBtn:
                    startDownload();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        // The display size is stored here because layoutRectView, called later from initListeners,
        // derives the rectangle's size from it.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    @Override
    public void initListeners() {
        // The intent's "type" extra defaults to 0 and selects the tile source; the same value is
        // later stored on the returned bean.
        if (getIntent() != null) {
            mapType = getIntent().getIntExtra("type", 0);
            setMapType(mapType);
            // configureMap sets mapController, which the zoom and location buttons use, so those
            // buttons depend on this branch having run.
            configureMap();
        }
        // Needs screenWidth and screenHeight from initViews and rectView from initData.
        layoutRectView();
        tileDownloader = SunnyService.getInstance().initTileOverlay(mapView);
        // The view's width and height are 0 until layout finishes, so the edges are computed in
        // the first global-layout callback instead of here.
        rectView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener makes the edge calculation run once; later relayouts do
                // not update the edges.
                rectView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                horizontalPadding = DensityUtil.dpToPx(TileMapDownloadActivity.this, 30);
                verticalPadding = DensityUtil.dpToPx(TileMapDownloadActivity.this, 60);
                // The rect is the screen width minus 60dp, centred, so it starts 30dp from the
                // left and ends at 30dp plus its width. With a 1080px screen at density 3 the
                // width is 900, the padding 90 and rightEdge 990; bottomEdge is the height plus
                // the 60dp top margin.
                rightEdge = rectView.getWidth() + horizontalPadding;
                bottomEdge = rectView.getHeight() + verticalPadding;
            }
        });
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_tile_map);
        topView = findViewById(R.id.topview);
        topView.setTitle(getString(R.string.download_map_area));
        mapView = findViewById(R.id.mapview);
        zoomInView = findViewById(R.id.zoom);
        zoomOutView = findViewById(R.id.reduce);
        locationView = findViewById(R.id.location_icon);
        downloadButton = findViewById(R.id.downloadBtn);
        rectView = findViewById(R.id.rectView);
        zoomInView.setOnClickListener(clickListener);
        zoomOutView.setOnClickListener(clickListener);
        locationView.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
    }

    private void setMapType(int type) {
        MapTileManager.getInstance(this).loadTileSource(type, mapView);
    }

    private void configureMap() {
        // Zoom is kept between 3 and 19, which bounds what the zoom buttons' canZoomIn and
        // canZoomOut checks allow.
        mapView.setMaxZoomLevel(19);
        mapView.setMinZoomLevel(3);
        mapView.setMultiTouchControls(true);
        mapView.setKeepScreenOn(true);
        mapView.setUseDataConnection(true);
        mapView.setBuiltInZoomControls(false);
        mapController = mapView.getController();
        mapController.setZoom(17);
        setupOverlays();
    }

    private void setupOverlays() {
        // The location provider is kept in SunnyService and created only on first use, so later screens wrap
        // the same instance.
        if (SunnyService.getInstance().getLocationProvider() == null) {
            locationProvider = new GpsMyLocationProvider(this);
            SunnyService.getInstance().setLocationProvider(locationProvider);
            trackingOverlay = new MyLocationNewOverlay(locationProvider, mapView);
        } else {
            trackingOverlay = new MyLocationNewOverlay(SunnyService.getInstance().getLocationProvider(), mapView);
        }
        // The tracking overlay is added before the marker, so the marker is drawn above it.
        mapView.getOverlays().add(trackingOverlay);
        locationMarker = new Marker(mapView);
        locationMarker.setIcon(getResources().getDrawable(R.drawable.round_blue_location));
        // A last known position from the service's location manager centres the map at once;
        // without one the map keeps its default centre until the user taps the location button.
        Location location = org.osmdroid.util.LocationUtils.getLastKnownLocation(SunnyService.getInstance().locationManager);
        if (location != null) {
            GeoPoint geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
            locationMarker.setPosition(geoPoint);
            mapView.getController().setCenter(locationMarker.getPosition());
        }
        // The same marker is handed to the tracking overlay and also added to the map on its own.
        trackingOverlay.setLocationMarker(locationMarker);
        mapView.getOverlayManager().add(locationMarker);
    }

    private void layoutRectView() {
        // The rectangle is the screen width minus 60dp wide and half the screen height plus 20dp
        // tall. For example, a 1080x1920 screen at density 3 gives 900 by 1020 pixels, placed
        // 180px from the top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.width = screenWidth - DensityUtil.dpToPx(this, 60);
        params.height = screenHeight / 2 + DensityUtil.dpToPx(this, 20);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.topMargin = DensityUtil.dpToPx(this, 60);
        rectView.setLayoutParams(params);
    }

    public void moveToLocation() {
        Location location;
        // Prefers the overlay's latest fix and falls back to the last known location; if both are
        // null, the map does not move.
        if (trackingOverlay.getLastFix() != null) {
            location = trackingOverlay.getLastFix();
        } else {
            location = org.osmdroid.util.LocationUtils.getLastKnownLocation(SunnyService.getInstance().locationManager);
        }
        if (location != null) {
            GeoPoint geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
            mapController.animateTo(geoPoint);
        }
    }

    public void zoomOut() {
        // The guard keeps the controller from being asked to zoom past the limits set in
        // configureMap.
        if (mapView.canZoomOut()) {
            mapController.zoomOut();
        }
    }

    public void zoomIn() {
        if (mapView.canZoomIn()) {
            mapController.zoomIn();
        }
    }


    /**
     * Projects the rectangle's pixel edges through the map's current projection, so the result
     * depends on the pan and zoom at the moment of the press.
     */
    private void computeBounds() {
        topLeftPoint = mapView.getProjection().fromPixels(
                rightEdge,
                verticalPadding);
        bottomRightPoint = mapView.getProjection().fromPixels(
                horizontalPadding,
                bottomEdge);
    }

    private void startDownload() {
        // Any tile-source type above 2 is passed to the dialog as the flag's true case.
        boolean isAdvancedType = mapType > 2;
        computeBounds();
        // The box is built from the two projected corners in north, east, south, west order, as
        // osmdroid's BoundingBox constructor takes them.
        BoundingBox box = new BoundingBox(
                topLeftPoint.getLatitude(),
                topLeftPoint.getLongitude(),
                bottomRightPoint.getLatitude(),
                bottomRightPoint.getLongitude()
        );
        // The dialog gets the tile downloader and the box, and returns a bean through the listener
        // when the user confirms.
        DialogUtils.showOfflineMapDialog(this, mapType, isAdvancedType, tileDownloader, box, new OverlayListener() {
            @Override
            public void onItemChanged(OfflineMapBean mapBean) {
                // The bean is stamped with the source type and the box, plus the box as JSON text,
                // before it is returned to the caller as RESULT_OK under the "bean" key.
                mapBean.setSourceType(mapType);
                mapBean.setBox(box);
                mapBean.setBoxText(JsonUtils.toJson(box));
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", mapBean);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onClear() {

            }
        });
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
}
