/*
 * Converts a millisecond count into clock fields and a display string. Seconds and minutes wrap at
 * 60, while hours grow without limit.
 */
package com.lorvirio.utils;

import android.content.Context;

public class TimeUtils {

  /**
   * Example: 3725000 ms gives 5 s, 62 % 60 = 2 min and 1 h, so "1:02:05". For 125000 ms the hour
   * is 0, so "02:05". Hours are never zero-padded.
   */
  public static String formatTime(long milis) {
    long second = (milis / 1000) % 60;
    long minute = (milis / (1000 * 60)) % 60;
    long hour = (milis / (1000 * 60 * 60));

    String s = "";
    String ss = "";
    String mm = "";
    String hh = "";

    if (second < 10) ss = "0" + second;
    else ss = "" + second;

    if (minute < 10) mm = "0" + minute;
    else mm = "" + minute;

    hh = "" + hour;

    if (hour > 0) s = hh + ":" + mm + ":" + ss;
    else s = mm + ":" + ss;

    return s;
  }

  public static void showExitAd(Context context, com.a.a.f exitListener) {
    com.a.a.a.a(context).b(0).a(1).c(99).f(false).a(exitListener).c();

  }


  public static long getSeconds(long milis) {
    long second = (milis / 1000) % 60;

    return second;
  }

  /**
   * Minutes within the hour, e.g. 3725000 ms gives 2, not 62.
   */
  public static long getMinutes(long milis) {
    long minute = (milis / (1000 * 60)) % 60;

    return minute;
  }

  /**
   * Whole hours, not wrapped at 24.
   */
  public static long getHours(long milis) {
    long hour = (milis / (1000 * 60 * 60));
    return hour;
  }

}
