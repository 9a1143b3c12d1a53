package com.pgyersdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
	// Cached preferences instance
	private static SharedPreferences prefs;

	/**
	 * Get the preference value, or an empty string if it is not set
	 */
	public static String get(Context ctx, String key) {
		// The instance is cached from the first Context passed in, and later calls reuse it
		// whatever ctx they get.
		if (prefs == null) {
			prefs = ctx.getSharedPreferences("pgyersdk",
					Context.MODE_PRIVATE);
		}
		return prefs.getString(key, "");
	}

	/**
	 * Put preference to sharedprefs
	 */
	public static void put(Context ctx, String key, String val) {
		if (prefs == null) {
			prefs = ctx.getSharedPreferences("pgyersdk",
					Context.MODE_PRIVATE);
		}
		prefs.edit().putString(key, val).commit();
	}

	/**
	 * Put preference to sharedprefs, only if the preferences were already loaded
	 */
	public static void putCached(String key, String val) {
		// Does nothing until get or put has loaded the preferences once, since there is no Context
		// here to load them.
		if (prefs == null) {
			return;
		}
		prefs.edit().putString(key, val).commit();
	}
}
