/*
 * Serves online tiles from a base URL that is a format string, filled with the layer code, then
 * tile x, y and zoom, in that order. For example, layer m and tile x 3, y 5 at zoom 4 give the
 * arguments m, 3, 5, 4.
 */
package com.talmevan.xbird.osm;

public class FormattedTileSource extends org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase {
    String layerCode = "";

    public FormattedTileSource(String aName, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels, String aImageFilenameEnding, String[] aBaseUrl,String layerCode) {
        super(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
        this.layerCode = layerCode;
    }

    @Override
    public String getTileURLString(org.osmdroid.tileprovider.MapTile pMapTileIndex) {
        return String.format(getBaseUrl(),layerCode,pMapTileIndex.getX(),pMapTileIndex.getY(),pMapTileIndex.getZoomLevel());
    }
}
