/*
 * Describes one offline map download as an ORMLite row in osm_offlinemap. The name, tile count,
 * size, download state, path, zoom range and source type are columns. Progress and the BoundingBox
 * are held in memory only, and the box's text form is stored in strBox.
 */
package com.talmevan.xbird.osm;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.osmdroid.util.BoundingBox;

@DatabaseTable(tableName = "osm_offlinemap")
public class OfflineMapBean implements Serializable{
    @DatabaseField(generatedId = true)
    private int rowId;
    @DatabaseField(columnName = "tileName")
    String tileName;
    /**
     * Stored under the column tilenum, which is also the label toString uses.
     */
    @DatabaseField(columnName = "tilenum")
    int tileCount;
    @DatabaseField(columnName = "tileSize")
    String tileSize;
    /**
     * A new bean starts with state 4 unless a caller sets another value.
     */
    @DatabaseField(columnName = "downloadState")
    int downloadState = 4;
    @DatabaseField(columnName ="path")
    String path;
    /**
     * minLevel and maxLevel hold the zoom range as plain ints, with no check that min is not above
     * max.
     */
    @DatabaseField(columnName ="minLevel")
    int minLevel;
    @DatabaseField(columnName ="maxLevel")
    int maxLevel;
    /**
     * Has a setter but no getter in this class.
     */
    @DatabaseField(columnName ="sourceType")
    int sourceType;

    /**
     * Not annotated, so it starts at 0 and is not kept when the row is read back.
     */
    int progress;
    /**
     * Not stored; boxText is its persisted form, and the two are set independently of each other.
     */
    BoundingBox box;
    @DatabaseField(columnName = "strBox")
    String boxText;

    public String getTileName() {
        return tileName;
    }

    public void setTileName(String tileName) {
        this.tileName = tileName;
    }

    public int getTileCount() {
        return tileCount;
    }

    public void setTileCount(int tileCount) {
        this.tileCount = tileCount;
    }

    public String getTileSize() {
        return tileSize;
    }

    public void setTileSize(String tileSize) {
        this.tileSize = tileSize;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSourceType(int type){
        this.sourceType = type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public BoundingBox getBox() {
        return box;
    }

    public void setBox(BoundingBox box) {
        this.box = box;
    }

    public String getBoxText() {
        return boxText;
    }

    public void setBoxText(String boxText) {
        this.boxText = boxText;
    }

    /**
     * Also prints the unsaved progress and box, under the labels tilenum and strBox.
     */
    @Override
    public String toString() {
        return "OSMDownloadOfflineBean{" +
                "id=" + rowId +
                ", tileName='" + tileName + '\'' +
                ", tilenum=" + tileCount +
                ", tileSize='" + tileSize + '\'' +
                ", downloadState=" + downloadState +
                ", path='" + path + '\'' +
                ", minLevel=" + minLevel +
                ", maxLevel=" + maxLevel +
                ", sourceType=" + sourceType +
                ", progress=" + progress +
                ", box=" + box +
                ", strBox='" + boxText + '\'' +
                '}';
    }
}
