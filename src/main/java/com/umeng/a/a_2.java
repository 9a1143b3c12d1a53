package com.umeng.a;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.a.a.q;
import com.umeng.commonsdk.utils.UMUtils;

public class a_2 {
    public static String a;
    public static String b;
    public static String c = "";
    public static String d = "";
    public static boolean e = true;
    public static boolean f = true;
    /**
     * 30 * 1000L = 30000.
     */
    public static long g = 30 * 1000L;
    public static boolean h;
    static double[] i;
    private static String j;
    private static String k;
    private static String l;
    private static int m;

    public static String a(Context context) {
        return UMUtils.getAppkey(context);
    }

    public static double[] a() {
        return i;
    }

    // 为空时从存储中读取并缓存
    public static String b(Context context) {
        // An empty string is treated like null, so storage is read again on each call until it
        // returns a non-empty value.
        if (TextUtils.isEmpty(l)) {
            l = q.a(context).c();
        }
        return l;
    }

    /**
     * Updates the cached value and the stored value together.
     */
    static void a(Context context, int m) {
        a_2.m = m;
        q.a(context).a(a_2.m);
    }

    // 为 0 时从存储中读取并缓存
    public static int c(Context context) {
        // 0 also means not loaded, so a stored 0 is re-read on every call.
        if (0 == m) {
            m = q.a(context).d();
        }
        return m;
    }
}
