/* Stand-in for the analytics SDK's log (an analytics service is not rebuilt). */
package com.umeng.commonsdk.statistics.common;

import android.util.Log;

public class MLog {

    public static void e(String message) {
        Log.e("MobclickAgent", message);
    }
}
