/*
 * Describes one point shown as a marker on the map. It holds a WGS84 position and a label fixed at
 * construction, plus an optional name that replaces the label in the marker text when not empty. A
 * highlight flag and an index decide whether the marker is appended or placed at a set position.
 */
package com.talmevan.xbird.mode.bean;

import java.io.Serializable;

public class MapPoint implements Serializable {
    double latitude;
    double longitude;
    String label;
    /**
     * False by default, so a new point is appended as a new marker rather than placed at its
     * index.
     */
    boolean highlighted = false;
    int index;
    String name;

    public MapPoint(double latitude, double longitude, String label) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.label = label;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLabel() {
        return label;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
