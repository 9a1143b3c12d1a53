/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): a bounding box in degrees.
 */
package org.osmdroid.util;

import java.io.Serializable;

public class BoundingBox implements Serializable {

    private final double north;
    private final double east;
    private final double south;
    private final double west;

    public BoundingBox(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    public double getLatNorth() {
        return north;
    }

    public double getLonEast() {
        return east;
    }

    public double getLatSouth() {
        return south;
    }

    public double getLonWest() {
        return west;
    }
}
