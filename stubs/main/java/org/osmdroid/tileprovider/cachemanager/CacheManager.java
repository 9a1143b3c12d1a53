/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): the tile downloader. It counts the tiles of an area and fetches
 * each one from the tile source into an SQLite archive, in the background.
 */
package org.osmdroid.tileprovider.cachemanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.modules.SqliteArchiveTileWriter;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class CacheManager {

    /** Download progress, reported on the main thread. */
    public interface CacheManagerCallback {
        void downloadStarted();

        void setPossibleTilesInArea(int total);

        /** Progress in percent, with the total, the tiles done and the failures so far. */
        void updateProgress(int percent, int total, int done, int failed);

        void onTaskComplete();

        /** Failed, with the number of tiles that could not be fetched. */
        void onTaskFailed(int failed);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MapTileProviderBase tileProvider;
    /** The cancel state of the running download; each download has its own. */
    private volatile AtomicBoolean cancelled = new AtomicBoolean();

    public CacheManager(MapTileProviderBase tileProvider, int minZoom, int maxZoom) {
        this.tileProvider = tileProvider;
    }

    public CacheManager(MapView mapView) {
        this(mapView.getTileProvider(), 0, 0);
    }

    /** Sets the provider whose tile source is downloaded. */
    public void setTileProvider(MapTileProviderBase tileProvider) {
        this.tileProvider = tileProvider;
    }

    /** The number of tiles that cover a box over a zoom range. */
    public int possibleTilesInArea(BoundingBox box, int minZoom, int maxZoom) {
        int count = 0;
        for (int zoom = minZoom; zoom <= maxZoom; zoom++) {
            int[] range = range(box, zoom);
            count += (range[1] - range[0] + 1) * (range[3] - range[2] + 1);
        }
        return count;
    }

    /** Cancels the running download. */
    public void cancelAllJobs() {
        cancelled.set(true);
    }

    /** Downloads the tiles of a box over a zoom range into an archive, in the background. */
    public void downloadAreaAsync(Context context, final BoundingBox box, final int minZoom, final int maxZoom,
                                  final SqliteArchiveTileWriter archive, final CacheManagerCallback callback) {
        final AtomicBoolean cancelled = new AtomicBoolean();
        this.cancelled = cancelled;
        final OnlineTileSourceBase source = tileProvider.getTileSource();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int total = possibleTilesInArea(box, minZoom, maxZoom);
                post(cancelled, new Runnable() {
                    @Override
                    public void run() {
                        callback.downloadStarted();
                        callback.setPossibleTilesInArea(total);
                    }
                });
                int done = 0;
                int failed = 0;
                int percent = 0;
                for (int zoom = minZoom; zoom <= maxZoom; zoom++) {
                    int[] range = range(box, zoom);
                    for (int x = range[0]; x <= range[1]; x++) {
                        for (int y = range[2]; y <= range[3]; y++) {
                            if (cancelled.get()) {
                                return;
                            }
                            MapTile tile = new MapTile(zoom, x, y);
                            try {
                                archive.put(source.name(), tile, fetch(source.getTileURLString(tile)));
                            } catch (IOException | RuntimeException e) {
                                failed++;
                            }
                            done++;
                            if (done * 100 / total != percent) {
                                percent = done * 100 / total;
                                final int[] state = {percent, done, failed};
                                post(cancelled, new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.updateProgress(state[0], total, state[1], state[2]);
                                    }
                                });
                            }
                        }
                    }
                }
                final int failures = failed;
                post(cancelled, new Runnable() {
                    @Override
                    public void run() {
                        if (failures > 0) {
                            callback.onTaskFailed(failures);
                        } else {
                            callback.onTaskComplete();
                        }
                    }
                });
            }
        }).start();
    }

    private void post(final AtomicBoolean cancelled, final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled.get()) {
                    runnable.run();
                }
            }
        });
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /** The first and last column and row of the tiles that cover a box at a zoom level. */
    private static int[] range(BoundingBox box, int zoom) {
        int[] northWest = tileOf(box.getLatNorth(), box.getLonWest(), zoom);
        int[] southEast = tileOf(box.getLatSouth(), box.getLonEast(), zoom);
        return new int[]{Math.min(northWest[0], southEast[0]), Math.max(northWest[0], southEast[0]),
                Math.min(northWest[1], southEast[1]), Math.max(northWest[1], southEast[1])};
    }

    private static int[] tileOf(double latitude, double longitude, int zoom) {
        int tiles = 1 << zoom;
        int x = (int) Math.floor((longitude + 180) / 360 * tiles);
        int y = (int) Math.floor(MapView.worldY(Math.max(-85.05112878, Math.min(85.05112878, latitude))) * tiles);
        return new int[]{Math.max(0, Math.min(tiles - 1, x)), Math.max(0, Math.min(tiles - 1, y))};
    }
}
