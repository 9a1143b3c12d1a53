/*
 * Converts coordinates between WGS-84 and GCJ-02. wgs84ToGcj passes the point's offsets from
 * longitude 105 and latitude 35 to transformLat and transformLon, scales their results to degrees
 * with the ellipsoid constants, and rounds to seven decimals. gcjToWgs84 reuses that forward step
 * once to undo it approximately. Points that isOutOfChina places outside its box pass through both
 * directions unchanged.
 */
package com.talmevan.xbird.app.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CoordTransform {

    public static double PI = 3.14159265358979324;
    public static double SEMI_MAJOR_AXIS = 6378245.0;
    public static double ECCENTRICITY_SQ = 0.00669342162296594323;

    // 固定使用点作小数分隔符，保证结果可被 Double.parseDouble 解析
    public static DecimalFormat COORD_FORMAT = new DecimalFormat("#0.0000000", new DecimalFormatSymbols(Locale.US));

    /**
     * 高德坐标系（GCJ-02）转 WGS-84
     *
     * @param gLat 高德纬度
     * @param gLon 高德经度
     * @return double[0] 纬度值
     * double[1] 经度值
     */
    public static double[] gcjToWgs84(double gLat, double gLon) {
        // One-step inverse: the GCJ point is shifted as if it were WGS-84 and that shift is
        // subtracted, wgs = 2g − f(g); the error left is how much the shift differs between the
        // two points.
        double[] wgsPoint = wgs84ToGcj(gLat, gLon);
        double wgsLon = gLon * 2 - wgsPoint[1];
        double wgsLat = gLat * 2 - wgsPoint[0];
        return new double[]{wgsLat, wgsLon};
    }


    /**
     * Takes x = longitude − 105 and y = latitude − 35 and returns the latitude shift in the unit
     * that wgs84ToGcj later converts to degrees.
     */
    public static double transformLat(double x, double y) {
        double lat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        lat += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        lat += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        lat += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return lat;
    }


    /**
     * Same inputs as transformLat; returns the longitude shift before its conversion to degrees.
     */
    public static double transformLon(double x, double y) {
        double lon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        lon += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        lon += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        lon += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return lon;
    }

    /**
     * WGS-84 转高德坐标系（GCJ-02）
     *
     * @param wgsLat WGS-84 纬度
     * @param wgsLon WGS-84 经度
     * @return double[0] 高德纬度值
     * double[1] 高德经度值
     */
    public static double[] wgs84ToGcj(double wgsLat, double wgsLon) {
        // Outside the box the input comes back as is, so gcjToWgs84 also returns it unchanged
        // there (2g − g = g).
        if (isOutOfChina(wgsLat, wgsLon)) {
            return new double[]{wgsLat,wgsLon};
        }
        double dLat = transformLat(wgsLon - 105.0, wgsLat - 35.0);
        double dLon = transformLon(wgsLon - 105.0, wgsLat - 35.0);

        double radLat = wgsLat / 180.0 * PI;
        double magic = Math.sin(radLat);

        magic = 1 - ECCENTRICITY_SQ * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Converts the shifts to degrees: latitude divides by the meridian radius a(1−e²)/W³ and
        // longitude by the parallel radius a·cos(lat)/W, where W is sqrtMagic, each scaled by
        // π/180.
        dLat = (dLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQ)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * PI);
        // Rounds each result to seven decimals by formatting and reparsing, e.g. 39.90923456
        // becomes 39.9092346.
        double gcjLat = Double.parseDouble(COORD_FORMAT.format(wgsLat + dLat));
        double gcjLon = Double.parseDouble(COORD_FORMAT.format(wgsLon + dLon));
        return new double[]{gcjLat, gcjLon};
    }

    /**
     * Tests a plain rectangle, not a border, and both bounds count as inside. Example: Paris at
     * (48.85, 2.35) has lon < 72.004 and is out.
     */
    public static boolean isOutOfChina(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347)
            return true;
        if (lat < 0.8293 || lat > 55.8271)
            return true;
        return false;
    }
}
