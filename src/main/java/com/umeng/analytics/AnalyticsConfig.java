/*
 * Keeps analytics settings in static fields. The channel and vertical type are read from
 * ConfigStore on first use and then cached. The vertical type is written to both cache and store
 * when set, and the location array is handed out as is.
 */
package com.umeng.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.commonsdk.utils.UMUtils;

public class AnalyticsConfig {
    public static String a;
    public static String b;
    public static String c = "";
    public static String d = "";
    public static boolean e = true;
    public static boolean f = true;
    public static long g = 30 * 1000L;
    public static boolean h;
    static double[] i;
    private static String j;
    private static String k;
    private static String channel;
    private static int verticalType;

    public static String getAppkey(Context context) {
        return UMUtils.getAppkey(context);
    }

    public static double[] getLocation() {
        // Returns the static array itself, not a copy, so callers share and can change it; it is
        // null unless code in the package assigns it.
        return i;
    }

    // 为空时从存储中读取并缓存
    public static String getChannel(Context context) {
        // An empty string counts as unset, so if the store also holds an empty channel it is read
        // again on every call.
        if (TextUtils.isEmpty(channel)) {
            channel = ConfigStore.get(context).getChannel();
        }
        return channel;
    }

    static void setVerticalType(Context context, int verticalType) {
        // The cache is written first, so later reads return this value without going to the store.
        AnalyticsConfig.verticalType = verticalType;
        ConfigStore.get(context).setVerticalType(AnalyticsConfig.verticalType);
    }

    // 为 0 时从存储中读取并缓存
    public static int getVerticalType(Context context) {
        // 0 is the unset marker, so a stored or set 0 makes every call read the store again.
        if (0 == verticalType) {
            verticalType = ConfigStore.get(context).getVerticalType();
        }
        return verticalType;
    }
}
