/*
 * Reads and writes strings in one private SharedPreferences file; a missing key reads as an empty
 * string, and apply() writes to disk without blocking the caller.
 */
package com.almevia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class LocalStorage {
  private final static String sName = "almevia_storage";

  public static String getString(Activity activity, String key) {
    return prefs(activity).getString(key, "");
  }

  public static void setString(Activity activity, String key, String value) {
    prefs(activity).edit().putString(key, value).apply();
  }

  private static SharedPreferences prefs(Activity activity) {
    return activity.getSharedPreferences(sName, Context.MODE_PRIVATE);
  }
}
