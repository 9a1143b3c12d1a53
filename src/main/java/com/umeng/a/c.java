package com.umeng.a;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.commonsdk.statistics.common.MLog;

public class c {
    /**
     * 设置场景，人群类型
     */
    public static void a(Context context, a_2 sceneType) {
        d.a().a(context, sceneType);
    }

    /**
     * 页面统计开始
     */
    public static void a(String pageName) {
        // A null or empty page name is only logged and never forwarded.
        if (!TextUtils.isEmpty(pageName))
            d.a().a(pageName);
        else
            MLog.e("pageName is null or empty");
    }

    /**
     * 页面统计结束
     */
    public static void b(String pageName) {
        if (!TextUtils.isEmpty(pageName))
            d.a().b(pageName);
        else
            MLog.e("pageName is null or empty");
    }

    public static void a(Context context) {
        d.a().b(context);
    }

    public static void b(Context context) {
        // A null context is logged and ignored. a(Context) passes its context on without this
        // check.
        if (context == null) {
            MLog.e("unexpected null context in onResume");
            return;
        }
        d.a().a(context);
    }

    public enum a_2 {
        /**
         * The codes are given explicitly and read through a(), so reordering the constants does
         * not change them. ordinal() would change.
         */
        E_UM_NORMAL(0), E_UM_GAME(1), E_DUM_NORMAL(160), E_DUM_GAME(161);
        private int e;

        a_2(int value) {
            e = value;
        }

        public int a() {
            return e;
        }
    }
}
