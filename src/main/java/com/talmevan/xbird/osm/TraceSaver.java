/*
 * Turns a list of recorded locations into a CacheTrace with total distance in km, average speed,
 * duration in seconds, the thinned point string and the start and end points, then passes it to
 * TraceDao.addTrimmed with 100 and the date column. Points are serialized as seven comma-separated
 * fields and joined with semicolons; intermediate points closer than 5 m to the last kept point
 * are dropped.
 */
package com.talmevan.xbird.osm;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

import com.talmevan.xbird.app.database.trace.TraceDao;
import com.talmevan.xbird.app.util.FormatUtils;
import com.talmevan.xbird.app.util.Logger;
import com.talmevan.xbird.app.util.PreferenceHelper;
import com.talmevan.xbird.mode.bean.CacheTrace;

import java.util.List;

public class TraceSaver {

    private Context context;
    private TraceDao traceDatabase;

    public TraceSaver(Context context) {
        this.context = context;
        this.traceDatabase = new TraceDao(context);
    }

    /**
     * locations holds [0] a List of Location, [1] the begin time and [2] the end time, both in
     * milliseconds as Long, or the casts below throw.
     */
    public void saveTrace(Object[] locations) {
        long startTime = System.currentTimeMillis();
        List<Location> locationList = (List<Location>) locations[0];
        // A null or empty list saves nothing.
        if (null == locationList || locationList.size() == 0) {
            return;
        }
        long beginTime = (long) locations[1];
        long endTime = (long) locations[2];
        CacheTrace cache = new CacheTrace();
        double distanceInkm = totalDistance(locationList);
        Location startLocation = locationList.get(0);
        Location endLocation = locationList.get(locationList.size() - 1);

        cache.setDistance(FormatUtils.formatTwoDecimals(distanceInkm));
        cache.setAverageSpeed(formatSpeed(distanceInkm, beginTime, endTime));
        cache.setDuration(formatDuration(beginTime, endTime));
        cache.setPathLinePointsText(encodePoints(locationList));
        cache.setStartPointText(serializeLocation(startLocation));
        cache.setEndPointText(serializeLocation(endLocation));
        // The record is dated by the trace's end time, not by when it is saved.
        cache.setDate(endTime);
        cache.setMapType(PreferenceHelper.getInstance(context, "google_map_code")
                .getInt("map_type", 0));
        // Integer division logs whole seconds, so runs under one second log 0.
        Logger.error("消耗时间：" + (System.currentTimeMillis() - startTime) / 1000L);
        traceDatabase.addTrimmed(cache, 100, "date", false);
    }

    @NonNull
    private String formatDuration(long beginTime, long endTime) {
        // Milliseconds to whole seconds, truncated: 125400 ms gives "125".
        return String.valueOf((endTime - beginTime) / 1000L);
    }

    @NonNull
    private String formatSpeed(double distanceInkm, long beginTime, long endTime) {
        // Metres per whole second; the seconds are truncated before the division. For 1.5 km over
        // 600000 ms: 1500 / 600 = 2.5. Under 1000 ms the divisor is 0, and the division in double
        // gives Infinity, or NaN if the distance is 0.
        return FormatUtils.formatTwoDecimals(distanceInkm * 1000.0 / ((endTime - beginTime) / 1000L));
    }

    private double totalDistance(List<Location> locations) {
        double distance = 0;
        if (locations == null || locations.size() == 0)
            return distance;
        // Sums each consecutive pair, so n points give n-1 segments and one point gives 0.
        for (int i = 0; i < locations.size() - 1; i++) {
            Location start = locations.get(i);
            Location end = locations.get(i + 1);
            float[] results = new float[1];
            Location.distanceBetween(start.getLatitude(), start.getLongitude(), end
                    .getLatitude(), end.getLongitude(), results);
            // Metres from distanceBetween become km: segments of 400 m and 600 m add to 1.0.
            distance += results[0] / 1000.0f;
        }
        return distance;
    }

    private String encodePoints(List<Location> locations) {
        if (locations == null || locations.size() == 0)
            return "";
        StringBuffer pointStrBuf = new StringBuffer();
        long tempTime = System.currentTimeMillis();
        Location lastLocation = null;
        // The first and last points are always kept. An intermediate point is kept only 5 m or
        // more from the last kept point: for points at 0, 3, 7 and 9 m along a line, 3 is dropped,
        // 7 is kept, and 9 is kept as the last point though only 2 m from 7.
        for (int i = 0; i < locations.size(); i++) {
            Location location = locations.get(i);
            String currLocationString = serializeLocation(location);
            //第一个点或者最后一个点一定添加进去
            if (i == 0 || i == locations.size() - 1) {
                pointStrBuf.append(currLocationString).append(";");
                lastLocation = location;
                continue;
            }
            //距离间隔5米以上才被纳入轨迹
            if (calculateDistance(lastLocation.getLongitude()
                    , lastLocation.getLatitude()
                    , location.getLongitude()
                    , location.getLatitude()) >= 5) {
                pointStrBuf.append(currLocationString).append(";");
                lastLocation = location;
            }
        }
        String pointString = pointStrBuf.toString();
        // Drops the trailing semicolon; the list is not empty here, so the string always ends with
        // one.
        return pointString.substring(0, pointString.length() - 1);
    }

    private String serializeLocation(Location location) {
        // The field order is latitude, longitude, provider, time, speed, bearing, altitude; the
        // comma and semicolon separators are not escaped.
        return new StringBuffer()
                .append(location.getLatitude())
                .append(",")
                .append(location.getLongitude())
                .append(",")
                .append(location.getProvider())
                .append(",")
                .append(location.getTime())
                .append(",")
                .append(location.getSpeed())
                .append(",")
                .append(location.getBearing())
                .append(",")
                .append(location.getAltitude()).toString();
    }

    /**
     * 计算两点之间的距离
     *
     * @param lon1 第一个点的经度
     * @param lat1 第一个点的纬度
     * @param lon2 第二个点的经度
     * @param lat2 第二个点的纬度
     * @return 返回两点之间的距离(米)
     */
    public static double calculateDistance(double lon1, double lat1, double lon2, double lat2) {
        // Haversine distance on a sphere with the equatorial radius in metres, rounded to four
        // decimals by scaling by 10000, rounding and scaling back.
        double er = 6378137; // 地球半径(米)
        double radiansAY = toRadians(lat1); // A纬弧度
        double radiansBY = toRadians(lat2); // B纬弧度
        // The sign of the difference does not matter, since its half-angle sine is squared.
        double deltaX = toRadians(lon1) - toRadians(lon2); // 经度弧度差

        // 半正矢公式
        return Math.round(2.0 * Math.asin(Math.sqrt(Math.pow(Math.sin((radiansAY - radiansBY) / 2.0), 2.0)
                + Math.cos(radiansAY) * Math.cos(radiansBY) * Math.pow(Math.sin(deltaX / 2.0), 2.0)))
                * er * 10000.0) / 10000.0;
    }

    private static double toRadians(double x) {
        return x * Math.PI / 180;
    }
}
