/*
 * Process-wide wrapper for reading and writing strings and ints in one named private
 * SharedPreferences file, looked up again on every call.
 */
package com.talmevan.xbird.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

  private static PreferenceHelper instance;
  private String prefName = "";
  public Context context = null;

  private PreferenceHelper(Context context, String prefName) {
    this.prefName = prefName;
    this.context = context;
  }

  /**
   * Only the first call creates the instance; later calls return it unchanged, keeping the first
   * context and prefName whatever they pass.
   */
  public static PreferenceHelper getInstance(Context context, String prefName) {
    if (instance == null) {
      instance = new PreferenceHelper(context, prefName);
    }

    return instance;
  }

  public boolean putString(String key, String value) {
    SharedPreferences prefs =
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    // commit writes synchronously and reports success, so this blocks the calling thread until the
    // write finishes.
    return editor.commit();
  }

  public boolean putInt(String key, int value) {
    SharedPreferences prefs =
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    return editor.commit();
  }

  public String getString(String key, String defValue) {
    SharedPreferences prefs =
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    return prefs.getString(key, defValue);
  }

  public int getInt(String key, int defValue) {
    SharedPreferences prefs =
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    // Returns defValue when the key is absent.
    return prefs.getInt(key, defValue);
  }
}
