/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): the map view. The renderer is not rebuilt: it draws a
 * plain background and no tiles, but keeps the centre, the zoom within its limits, the tile
 * provider, the overlays and the map listener, and turns pixels into points by Web Mercator math.
 */
package org.osmdroid.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import org.osmdroid.api.IMapController;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayManager;

public class MapView extends View {

    private static final int TILE_SIZE = 256;

    private final IMapController controller = new MapController(this);
    private final OverlayManager overlays = new OverlayManager();
    private MapTileProviderBase tileProvider;
    private MapListener mapListener;
    private int minZoom = 0;
    private int maxZoom = 19;
    private int zoom = 0;
    private GeoPoint center = new GeoPoint(0, 0);

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tileProvider = new MapTileProviderBasic(context, TileSourceFactory.MAPNIK);
        setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xDD));
    }

    public MapView(Context context, MapTileProviderBase tileProvider) {
        this(context, tileProvider, null);
    }

    public MapView(Context context, MapTileProviderBase tileProvider, Handler tileRequestCompleteHandler) {
        this(context, (AttributeSet) null);
        this.tileProvider = tileProvider;
    }

    public void setMaxZoomLevel(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setMinZoomLevel(int minZoom) {
        this.minZoom = minZoom;
    }

    public void setMultiTouchControls(boolean enabled) {
    }

    public void setUseDataConnection(boolean enabled) {
    }

    public void setBuiltInZoomControls(boolean enabled) {
    }

    public void setMapListener(MapListener listener) {
        this.mapListener = listener;
    }

    public IMapController getController() {
        return controller;
    }

    public OverlayManager getOverlays() {
        return overlays;
    }

    public OverlayManager getOverlayManager() {
        return overlays;
    }

    public MapTileProviderBase getTileProvider() {
        return tileProvider;
    }

    public void setTileProvider(MapTileProviderBase tileProvider) {
        this.tileProvider = tileProvider;
        invalidate();
    }

    public void setTileSource(OnlineTileSourceBase tileSource) {
        tileProvider.setTileSource(tileSource);
        invalidate();
    }

    /** Whether the map can zoom in. */
    public boolean canZoomIn() {
        return zoom < maxZoom;
    }

    /** Whether the map can zoom out. */
    public boolean canZoomOut() {
        return zoom > minZoom;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public void setZoom(int level) {
        int clamped = Math.max(minZoom, Math.min(maxZoom, level));
        if (clamped != zoom) {
            zoom = clamped;
            if (mapListener != null) {
                mapListener.onZoom(new ZoomEvent(zoom));
            }
            invalidate();
        }
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public void setCenter(GeoPoint point) {
        center = point;
        if (mapListener != null) {
            mapListener.onScroll(new ScrollEvent());
        }
        invalidate();
    }

    public Projection getProjection() {
        return new Projection();
    }

    /** How far down the square Mercator world a latitude lies, from 0 at the top to 1 at the bottom. */
    public static double worldY(double latitude) {
        double lat = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    /** Turns pixels of the view into points, from the centre, the zoom and the view's size. */
    public class Projection {

        /** The point under a pixel. */
        public GeoPoint fromPixels(int x, int y) {
            double world = TILE_SIZE * Math.pow(2, zoom);
            double centerX = (center.getLongitude() + 180) / 360 * world;
            double centerY = worldY(center.getLatitude()) * world;
            double pixelX = centerX + x - getWidth() / 2.0;
            double pixelY = centerY + y - getHeight() / 2.0;
            double longitude = pixelX / world * 360 - 180;
            double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * pixelY / world))));
            return new GeoPoint(latitude, longitude);
        }
    }
}
