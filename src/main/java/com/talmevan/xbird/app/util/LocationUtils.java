/*
 * Converts between Android Location objects, osmdroid GeoPoints and a text form where fields are
 * split by commas and points by semicolons, and looks up addresses with Geocoder.
 */
package com.talmevan.xbird.app.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class LocationUtils
{

    /**
     * Keeps only latitude and longitude of each location; null input gives an empty list.
     */
    public static List<GeoPoint> toGeoPoints(List<Location> locations)
    {
        List<GeoPoint> geoPoints = new ArrayList<>();
        if (locations == null)
            return geoPoints;

        for (int jj = 0; jj < locations.size(); jj++)
        {
            Location location = locations.get(jj);
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            geoPoints.add(new GeoPoint(lat, lng));
        }
        return geoPoints;
    }

    /**
     * Accepts two forms: seven fields "lat,lon,provider,time,speed,bearing,altitude", or two
     * fields "lat,lon" with the GPS provider. Any other field count returns null; a malformed
     * number throws NumberFormatException.
     */
    public static Location parseLocation(String locStr)
    {
        if (locStr == null || locStr.equals("") || locStr.equals("[]"))
            return null;

        Location point = null;
        String[] datas = locStr.split(",");
        if (datas.length == 7)
        {
            point = new Location(datas[2]);
            point.setLatitude(Double.parseDouble(datas[0]));
            point.setLongitude(Double.parseDouble(datas[1]));
            point.setProvider(datas[2]);
            point.setTime(Long.parseLong(datas[3]));
            point.setSpeed(Float.parseFloat(datas[4]));
            point.setBearing(Float.parseFloat(datas[5]));
            point.setAltitude(Double.parseDouble(datas[6]));
        }else if (datas.length == 2){
            point = new Location(LocationManager.GPS_PROVIDER);
            point.setLatitude(Double.parseDouble(datas[0]));
            point.setLongitude(Double.parseDouble(datas[1]));
        }
        return point;
    }

    public static ArrayList<Location> parseLocations(String historyStr)
    {
        ArrayList<Location> geoPoints = new ArrayList<>();

        // historyStr must not be null. Entries that parse to null are skipped, so
        // "31.2,121.5;bad;30.1,120.2" yields two locations.
        String[] groups = historyStr.split(";");
        for (int jj = 0; jj < groups.length; jj++)
        {
            Location point = parseLocation(groups[jj]);
            if (point != null)
            {
                geoPoints.add(point);
            }
        }
        return geoPoints;
    }

    /**
     * 逆向地址编码
     */
    public static List<Address> reverseGeocode(Context context, Location location) {
        // Asks for at most one address; returns null when the lookup throws IOException.
        Geocoder geocoder = new Geocoder(context);
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return addresses;
    }
}
