/*
 * Holds one recorded trace as an ORMLite row in the cache_trace table. Only fields marked with
 * DatabaseField become columns. The start point, end point and path points are kept in memory as
 * Location objects. Their text forms, the two names, distance, duration, average speed, date and
 * map type are what gets stored. The Location fields have no accessors in this class.
 */
package com.talmevan.xbird.mode.bean;

import android.location.Location;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "cache_trace")
public class CacheTrace implements Serializable {
    /**
     * Not a column; the persisted counterpart is startPointText.
     */
    private Location startPoint;
    @DatabaseField(columnName = "strStartPoint")
    private String startPointText;
    private Location endPoint;
    @DatabaseField(columnName ="strEndPoint")
    private String endPointText;
    @DatabaseField(columnName ="startPointName")
    private String startPointName;
    @DatabaseField(columnName ="endPointName")
    private String endPointName;
    /**
     * Starts as an empty list rather than null, so toString prints [] for a new trace; only
     * pathLinePointsText is stored.
     */
    private List<Location> pathLinePoints = new ArrayList<>();
    @DatabaseField(columnName ="strPathLinePoints")
    private String pathLinePointsText;

    /**
     * Distance, duration and average speed are stored as strings, so the table keeps whatever text
     * the caller formatted and cannot order or sum them as numbers.
     */
    @DatabaseField(columnName ="distance")
    private String distance;
    @DatabaseField(columnName ="duration")
    private String duration;
    @DatabaseField(columnName ="averagespeed")
    private String averageSpeed;
    /**
     * Plain long column; its unit is whatever the caller of setDate uses.
     */
    @DatabaseField(columnName ="date")
    private long date;
    @DatabaseField(columnName ="mapType")
    private int mapType;
    /**
     * ORMLite assigns this on insert; the initial 0 marks a bean that has not been saved yet.
     */
    @DatabaseField(generatedId = true)
    private int rowId = 0;

    public String getStartPointText() {
        return startPointText;
    }

    public void setStartPointText(String startPointText) {
        this.startPointText = startPointText;
    }

    public String getEndPointText() {
        return endPointText;
    }

    public void setEndPointText(String endPointText) {
        this.endPointText = endPointText;
    }

    public String getPathLinePointsText() {
        return pathLinePointsText;
    }

    public void setPathLinePointsText(String pathLinePointsText) {
        this.pathLinePointsText = pathLinePointsText;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(String averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    /**
     * Prints every field, including the unsaved Location ones; the labels strStartPoint,
     * strEndPoint, strPathLinePoints, averagespeed and id are used in place of the field names.
     */
    @Override
    public String toString() {
        return "OSMRecordBean{" +
                "startPoint=" + startPoint +
                ", strStartPoint='" + startPointText + '\'' +
                ", endPoint=" + endPoint +
                ", strEndPoint='" + endPointText + '\'' +
                ", startPointName='" + startPointName + '\'' +
                ", endPointName='" + endPointName + '\'' +
                ", pathLinePoints=" + pathLinePoints +
                ", strPathLinePoints='" + pathLinePointsText + '\'' +
                ", distance='" + distance + '\'' +
                ", duration='" + duration + '\'' +
                ", averagespeed='" + averageSpeed + '\'' +
                ", date=" + date +
                ", mapType=" + mapType +
                ", id=" + rowId +
                '}';
    }
}
