/* Stand-in for the analytics SDK's store (an analytics service is not rebuilt): SharedPreferences. */
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {

    private final SharedPreferences preferences;

    private ConfigStore(Context context) {
        preferences = context.getSharedPreferences("umeng_store", Context.MODE_PRIVATE);
    }

    public static ConfigStore get(Context context) {
        return new ConfigStore(context);
    }

    /** The stored channel text. */
    public String getChannel() {
        return preferences.getString("channel", null);
    }

    /** The stored scenario code. */
    public int getVerticalType() {
        return preferences.getInt("scenario", 0);
    }

    /** Stores the scenario code. */
    public void setVerticalType(int scenario) {
        preferences.edit().putInt("scenario", scenario).commit();
    }
}
