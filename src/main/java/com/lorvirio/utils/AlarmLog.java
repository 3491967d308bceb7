/*
 * Static logging helpers that forward to android.util.Log at debug or error level, using "alarm"
 * as the tag unless the caller passes one. Every call is gated by the DEBUG constant, which is
 * true.
 */
package com.lorvirio.utils;

import android.util.Log;

public final class AlarmLog {
  private static final boolean DEBUG = true;
  private static final String TAG = "alarm";

  public static void debug(final String msg) {
    if (DEBUG) {
      Log.d(TAG, msg);
    }
  }

  public static void debug(final String tag, final String msg) {
    if (DEBUG) {
      Log.d(tag, msg);
    }
  }

  public static void error(final String msg) {
    if (DEBUG) {
      Log.e(TAG, msg);
    }
  }

  public static void error(final String tag, final String msg) {
    if (DEBUG) {
      Log.e(tag, msg);
    }
  }

}
