/* Stand-in for the analytics SDK's store (an analytics service is not rebuilt): SharedPreferences. */
package com.umeng.a.a;

import android.content.Context;
import android.content.SharedPreferences;

public class q {

    private final SharedPreferences preferences;

    private q(Context context) {
        preferences = context.getSharedPreferences("umeng_store", Context.MODE_PRIVATE);
    }

    public static q a(Context context) {
        return new q(context);
    }

    /** The stored channel text. */
    public String c() {
        return preferences.getString("channel", null);
    }

    /** The stored scenario code. */
    public int d() {
        return preferences.getInt("scenario", 0);
    }

    /** Stores the scenario code. */
    public void a(int scenario) {
        preferences.edit().putInt("scenario", scenario).commit();
    }
}
