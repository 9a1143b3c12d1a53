/*
 * Picks and installs the tile provider for a MapView from a map type. loadTileSource stores the
 * type and the view. With no network it uses the offline sqlite archives for that type if any
 * exist, and otherwise builds an online source. refreshTileSource rebuilds the online source for
 * the stored type. Only setOnlineTileSource notifies the registered listener, which
 * CustomOpenStreetMapView uses to re-center its direction marker.
 */
package com.talmevan.xbird.osm;

import android.content.Context;

import com.talmevan.xbird.BaseApplication;
import com.talmevan.xbird.app.storage.MapConfig;
import com.talmevan.xbird.app.storage.TilePaths;
import com.talmevan.xbird.app.util.NetworkUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Set;

import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.views.MapView;

public class MapTileManager {
    /**
     * One shared instance; the context from the first getInstance call is kept and later contexts
     * are ignored.
     */
    private static MapTileManager instance;
    private Context context;
    /**
     * Set only by loadTileSource, so refreshTileSource needs a prior load.
     */
    private MapView mapView;
    /**
     * Holds a single listener; each setListener call replaces the previous one.
     */
    private OnTileSourceChangeListener listener;
    private int mapType;

    public interface OnTileSourceChangeListener{
        void onTileSourceChanged();
    }

    public void setListener(OnTileSourceChangeListener listener){
        this.listener = listener;
    }

    public MapTileManager(Context context){
        this.context = context;
    }

    public static MapTileManager getInstance(Context context){
        if(instance == null)
            instance = new MapTileManager(context);
        return instance;
    }

    public void loadTileSource(int type, MapView mapView) {
        mapType = type;
        this.mapView = mapView;
        // A network type of -1 means no network and tries the offline archives; any other value
        // goes straight to the online source.
        int netType = NetworkUtils.getNetworkType(context);

        // no network: try the offline sqlite tile archives first
        if (netType == -1) {
            File tileDir = new File(TilePaths.getTileDir(type));
            // Only files whose path ends in .sqlite are listed. A missing directory makes
            // listFiles return null, which leads to the online source.
            File[] files = tileDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String path = pathname.getPath();
                    if (path.endsWith(".sqlite")) {
                        return true;
                    }
                    return false;
                }
            });
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // Takes the text after the last dot, so a.b.sqlite gives sqlite.
                    String fileExtensionName = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1);
                    if (org.osmdroid.tileprovider.modules.ArchiveFileFactory.isFileExtensionRegistered(fileExtensionName)) {
                        if (fileExtensionName.equals("sqlite")) {
                            try {
                                // The provider is built from the whole array of found archives,
                                // not only the current file, and replaces the view's tile
                                // provider.
                                final OfflineTileProvider offlineProvider = new OfflineTileProvider(new org.osmdroid.tileprovider.util.SimpleRegisterReceiver(context),files);
                                mapView.setTileProvider(offlineProvider);
                                org.osmdroid.tileprovider.modules.IArchiveFile[] tileSourceInfo = offlineProvider.getArchives();
                                // Uses the first source name found in the first archive. If no
                                // name is found, or it names no known source, it falls back to the
                                // online source for this type.
                                if(tileSourceInfo.length > 0){
                                    Set<String> sourceSet = tileSourceInfo[0].getTileSources();
                                    if(!sourceSet.isEmpty()) {
                                        String sourceName = sourceSet.iterator().next();
                                        mapView.setTileSource(org.osmdroid.tileprovider.tilesource.TileSourceFactory.getTileSource(sourceName));
                                    }else{
                                        setOnlineTileSource(type);
                                    }
                                }else{
                                    setOnlineTileSource(type);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                setOnlineTileSource(type);
                            }
                        }
                    }
                }
            }else{
                setOnlineTileSource(type);
            }
        }else{
            setOnlineTileSource(type);
        }
    }

    /**
     * The argument only gates the reload; the source rebuilt is the one for mapType from the last
     * loadTileSource call.
     */
    public void refreshTileSource(int type) {
        if (type != -1) {
            setOnlineTileSource(mapType);
        }
    }

    /**
     * Types 0, 1 and 2 each build a 512 pixel source for zoom 0 to 19 with its own layer code. The
     * host list is the configured one when BaseApplication reports configured, and the default one
     * otherwise. Type 3 uses MAPNIK, and any other value, such as -1, gets the same source as 0. A
     * new basic provider on the application context replaces the view's provider before the
     * listener is told.
     */
    private void setOnlineTileSource(int type){
        String[] baseUrls;
        org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase onlineTileSource = null;
        switch (type) {
            case 0:
                baseUrls = BaseApplication.getInstance().configured ? MapConfig.configuredHosts : MapConfig.defaultHosts;
                onlineTileSource = new FormattedTileSource("Google-Roads", 0, 19, 512, ".jpg", baseUrls, "m");
                break;
            case 1:
                baseUrls = BaseApplication.getInstance().configured ? MapConfig.configuredHosts : MapConfig.defaultHosts;
                onlineTileSource = new FormattedTileSource("Google-Hybrid", 0, 19, 512, ".png", baseUrls, "y");
                break;
            case 2:
                baseUrls = BaseApplication.getInstance().configured ? MapConfig.configuredHosts : MapConfig.defaultHosts;
                onlineTileSource = new FormattedTileSource("Google-Terrain", 0, 19, 512, ".jpg", baseUrls, "p");
                break;
            case 3:
                onlineTileSource = org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPNIK;
                break;
            default:
                baseUrls = BaseApplication.getInstance().configured ? MapConfig.configuredHosts : MapConfig.defaultHosts;
                onlineTileSource = new FormattedTileSource("Google-Roads", 0, 19, 512, ".jpg", baseUrls, "m");
                break;
        }

        Context ctx = context.getApplicationContext();
        final MapTileProviderBasic tileProvider = new MapTileProviderBasic(ctx, onlineTileSource);
        mapView.setTileProvider(tileProvider);
        if(listener != null) {
            listener.onTileSourceChanged();
        }
    }
}
