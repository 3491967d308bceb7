/*
 * Wraps one private SharedPreferences file, "share_prefs", behind a lazily created singleton with
 * typed get, put, remove and clear. Reads pick the SharedPreferences getter by comparing the
 * requested Class with String, Boolean, Float, Integer or Long. Writes pick the setter from the
 * runtime type of the value. Every write goes through apply(), so the in-memory copy changes at
 * once and the disk write happens asynchronously.
 */
package com.lorvirio.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
  private static final String PREFS_NAME = "share_prefs";
  private SharedPreferences prefs;

  private static PrefsManager instance;

  private PrefsManager() {
    this.prefs = MyApplication
      .getInstance().getSharedPreferences(PREFS_NAME,
        Context.MODE_PRIVATE);
  }

  /**
   * Creates the instance on first call and returns the same object afterwards.
   */
  public static PrefsManager getInstance() {
    if (instance == null) {
      instance = new PrefsManager();
    }
    return instance;
  }

  /**
   * Missing keys yield "", false, 0f, 0 or 0L for the five supported classes. Any other class
   * returns null, for example get("k", Double.class).
   */
  public <T> T get(String key, Class<T> tClass) {
    if (tClass == String.class) {
      return (T) prefs.getString(key, "");
    } else if (tClass == Boolean.class) {
      return (T) Boolean.valueOf(prefs.getBoolean(key, false));
    } else if (tClass == Float.class) {
      return (T) Float.valueOf(prefs.getFloat(key, 0f));
    } else if (tClass == Integer.class) {
      return (T) Integer.valueOf(prefs.getInt(key, 0));
    } else if (tClass == Long.class) {
      return (T) Long.valueOf(prefs.getLong(key, 0l));
    } else {
      return null;
    }
  }

  /**
   * defaultVal is unboxed for Boolean, Float, Integer and Long, so it must be non-null for those
   * classes. Strings may take null as the default.
   */
  public <T> T get(String key, Class<T> tClass, T defaultVal) {
    if (tClass == String.class) {
      return (T) prefs.getString(key, (String) defaultVal);
    } else if (tClass == Boolean.class) {
      return (T) Boolean.valueOf(prefs.getBoolean(key,
        (Boolean) defaultVal));
    } else if (tClass == Float.class) {
      return (T) Float.valueOf(prefs.getFloat(key,
        (Float) defaultVal));
    } else if (tClass == Integer.class) {
      return (T) Integer.valueOf(prefs.getInt(key,
        (Integer) defaultVal));
    } else if (tClass == Long.class) {
      return (T) Long.valueOf(prefs.getLong(key,
        (Long) defaultVal));
    } else {
      return null;
    }
  }

  public void remove(String key) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove(key);
    editor.apply();
  }

  /**
   * A value of any other type, or null, matches no branch, so the editor is applied with no
   * changes and nothing is stored.
   */
  public <T> void put(String key, T data) {
    SharedPreferences.Editor editor = prefs.edit();
    if (data instanceof String) {
      editor.putString(key, (String) data);
    } else if (data instanceof Boolean) {
      editor.putBoolean(key, (Boolean) data);
    } else if (data instanceof Float) {
      editor.putFloat(key, (Float) data);
    } else if (data instanceof Integer) {
      editor.putInt(key, (Integer) data);
    } else if (data instanceof Long) {
      editor.putLong(key, (Long) data);
    }
    editor.apply();
  }

  //Clear data shared prefs
  public void clear() {
    // Removes every key in "share_prefs", not just those written through this class.
    prefs.edit().clear().apply();
  }

}
