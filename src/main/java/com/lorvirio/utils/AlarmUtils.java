/*
 * Collects the app's shared string keys and action names, along with static helpers for unit
 * conversion, drawing digital-clock text, time and weekday formatting, MediaStore music lookup,
 * service detection and repeat-day checks. Repeat schedules are digit strings, 1 for Sunday up to
 * 7 for Saturday. formatRepeatDays and isAlarmToday both read them with contains, so digit order
 * and repeated digits make no difference. The time formatters split a millisecond count into
 * zero-padded fields and drop any remainder below one second. No helper keeps state between calls.
 */
package com.lorvirio.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.lorvirio.model.RingtoneItem;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmUtils {

    /**
     * These values are shared by name across the app. Changing one here changes the string every
     * sender and reader uses, including the prefs key under which earlier values were stored.
     */
    public static final String CHECK_KEY = "Check";
    public static final String COLOR_KEY = "Color";
    public static final String COLOR_STYLE_KEY = "Color_style";
    public static final String TIMER_KEY = "Timer";
    public static final String DEFAULT_SOUND_KEY = "Default_sound";
    public static final String FILE_TIMER_KEY = "file_timer";
    public static final String SONG_TIMER_KEY = "song_timer";
    /**
     * Day digits for repeat strings: DAY_1 is Sunday, and DAY_2 to DAY_7 run Monday to Saturday,
     * as isAlarmToday and formatRepeatDays read them.
     */
    public static final String REPEAT_DAY_1 = "1";
    public static final String REPEAT_DAY_2 = "2";
    public static final String REPEAT_DAY_3 = "3";
    public static final String REPEAT_DAY_4 = "4";
    public static final String REPEAT_DAY_5 = "5";
    public static final String REPEAT_DAY_6 = "6";
    public static final String REPEAT_DAY_7 = "7";
    /**
     * REPEAT_OFF is the value AlarmReceiver compares the repeat string against with equals.
     * REPEAT_ON has the same value as REPEAT_DAY_1, so formatRepeatDays and isAlarmToday read it
     * as Sunday.
     */
    public static final String REPEAT_ON = "1";
    public static final String REPEAT_OFF = "0";
    public static final String CLOCK_KEY = "Clock";
    public static final String UPDATE_CLOCK_KEY = "Update_clock";
    public static final String REPEAT_TIME_KEY = "repeat_time";
    public static final String CHOOSE_KEY = "Choose";
    public static final String DF_STYLE = "DF";
    public static final String STYLE_S1 = "S1";
    public static final String STYLE_S2 = "S2";
    public static final String STYLE_S3 = "S3";
    public static final String ALARM_KEY = "Alarm";
    public static final String CHOOSE_MUSIC_ACTION = "CHOOSE_MUSIC";
    public static final String STOP_ACTION = "STOP";
    public static final String ALARM_ID_KEY = "id_alarm";
    public static final String LOCK_ON_KEY = "lock_on";
    public static final String STOP_WATCH_ON_KEY = "stop_watch_on";
    /**
     * Flags stored in prefs. AlarmReceiver writes ON to CHECK_ALARM_KEY when it handles an alarm,
     * and BootCompletedReceiver resets it to OFF.
     */
    public static final int ON_VALUE = 1;
    public static final int OFF_VALUE = 0;
    /**
     * Spelled differently from STOP_ALARM_ACTION, so the two are separate action strings.
     */
    public static final String STOP_ALAM_ACTION = "STOP_ALAM";
    public static final String REPEAT_ALARM_ACTION = "REPEAT_ALARM";
    public static final String UPDATE_REPEAT_KEY = "update_repeat";
    public static final String SHORT_KEY = "s";
    public static final String THIN_STYLE = "THIN";
    public static final String THIN_DF_STYLE = "thindf";
    public static final String THIN_S1_STYLE = "thins1";
    public static final String THIN_S2_STYLE = "thins2";
    /**
     * Declared as Object rather than String, as is DIGITAL_STYLE.
     */
    public static final Object THIN_LIME_STYLE = "Thinlime";
    public static final String CANT_KEY = "cant";
    public static final String SWIPE_KEY = "swipe";
    public static final String STOPWATCH_KEY = "STOPWATCH";
    public static final String LAP_ACTION = "lap";
    public static final String RESET_ACTION = "reset";
    public static final String TIME_STOP_WATCH_KEY = "time_stop_watch";
    public static final String LAP_KEY = "lap";
    public static final String STP_KEY = "stp";
    public static final String REPEAT_DEFAULT_KEY = "Repeatdefault";
    public static final String UPDATE_ACTION = "update";
    public static final String HIDE_DIGITAL_KEY = "hide_digital";
    public static final String PAUSE_ACTION = "PAUSE";
    public static final String A_KEY = "a";
    public static final String STW_KEY = "stw";
    public static final String HOUR_EXTRA = "HOUR";
    public static final String MINUTES_EXTRA = "Minutes";
    public static final String UPDATE_NOTE_ACTION = "update_note";
    public static final String NOTE_EXTRA = "NOTE";
    public static final String MINI_KEY = "mini";
    public static final String CHECK_ALARM_KEY = "check_alarm";
    public static final String CHECK_SOUND_KEY = "CHECK_SOUND";
    public static final String CHOOSE_SOUND_KEY = "CHOOSE_SOUND";
    public static final String UPDATE_LIST_KEY = "UpdateList";
    public static final String EMPTY = "";
    /**
     * The action AlarmReceiver handles as a minute-only repeat. ALARM_EXTRA carries the alarm id,
     * and DATA_EXTRA carries the launch kind sent to MainActivity.
     */
    public static final String ALARM_REPEAT_ACTION = "AlarmRepeat";
    public static final String ALARM_EXTRA = "ALARM";
    public static final String DATA_EXTRA = "DATA";
    public static final String LOG_TAG = "lynah";
    public static final String TIME_EXTRA = "TIME";
    public static final Object DIGITAL_STYLE = "Digital";
    /**
     * createDigitalBitmap loads fonts/digital_7.ttf directly rather than this path.
     */
    public static final String DIGITAL_CLOCK_FONT = "fonts/digital_clock.ttf";
    public static final String FORMAT_TIME_KEY = "FORMAT_TIME";
    public static final String LOCK_SCREEN_KEY = "LockScreen";
    public static final String FORMAT_KEY = "Format";
    public static final String DATA_KEY = "Data";
    public static final String VOLUME_KEY = "Volume";
    public static final String START_SERVICE_ACTION = "StartService";
    public static final String STOP_SERVICE_ACTION = "StopService";
    public static final String START_SHUT_DOWN_ACTION = "StartShutDown";
    public static final String STOP_SHUT_DOWN_ACTION = "StopShutDown";
    public static final String ALARM_MINUTES_EXTRA = "ALARM_MINUTES";
    public static final String STOP_ALARM_ACTION = "STOP_ALARM";
    public static final String CHECK_FRAGMENT_KEY = "CheckFragment";
    public static final String UPDATE_SONG_KEY = "Update_Song";
    public static final String SONG_KEY = "song";
    public static final String FILE_SONG_KEY = "FileSong";
    public static final String UPDATE_ALARM_KEY = "Update_Alarm";
    public static final String FONT_STYLE_KEY = "Font_style";

    /**
     * Chuyển đổi kích thước trong Density Pixel sang pixel (px).
     *
     * @param context  đối tượng để lấy các tham số màn hình.
     * @param value    giá trị dp cần chuyển đổi.
     * @return chiều quy đổi bằng điểm ảnh kết quả.
     */
    public static int dpToPx(Context context, float value) {
        // applyDimension multiplies dp by metrics.density, and the cast truncates toward zero. At
        // density 1.5, 10 dp gives 15 px, and 11 dp gives 16.5, which is returned as 16.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics);
    }

    /**
     * Tạo ra một bitmap từ một hình thể text trong một phong cách đồng hồ số đã chọn.
     * Các bitmap sẽ tự động được điều chỉnh với về chiều rộng và chiều cao.
     *
     * @param context  Ngữ cảnh.
     * @param text     Chuỗi để hiển thị.
     * @param color    Màu của chữ.
     * @param sizeDp  Cỡ chữ tính bằng dp.
     * @return Bitmap.
     */
    public static Bitmap createDigitalBitmap(Context context, String text, int color, float sizeDp) {
        // Sizes derive from the pixel text size. A sizePx of 36 gives a margin of 36 / 9 = 4, a
        // width of the measured text plus 8, and a height of 36 / 0.75 = 48.
        int sizePx = dpToPx(context, sizeDp);
        int margin = sizePx / 9;

        // đặt up the paint
        Paint paint = new Paint();
        // The Typeface is loaded from assets on every call.
        Typeface digitalFont = Typeface.createFromAsset(context.getAssets(), "fonts/digital_7.ttf");
        paint.setAntiAlias(true);
        paint.setTypeface(digitalFont);
        paint.setColor(color);
        paint.setTextSize(sizePx);

        // Empty text with a sizePx below 9 gives a margin of 0 and a width of 0, which
        // Bitmap.createBitmap rejects with IllegalArgumentException.
        int bitmapWidth = (int) (paint.measureText(text)+2*margin);
        // The baseline sits at y = sizePx, so the extra quarter of height below it leaves room for
        // descenders, 12 px when sizePx is 36.
        int bitmapHeight = (int) (sizePx/0.75);

        // tạo ra các Bitmap và Canvas để sử dụng trong nó
        Bitmap bm = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bm);

        canvas.drawText(text,margin,sizePx,paint);

        return bm;
    }

    public static String getShortWeekday(int dayWeek) {
        // Indexes DateFormatSymbols for the default locale by Calendar day constants, valid from
        // Calendar.SUNDAY (1) to Calendar.SATURDAY (7). An index of 8 or more is out of range.
        return new DateFormatSymbols().getShortWeekdays()[dayWeek];
    }

    /**
     * Hours are not wrapped at 24 and can grow past two digits. 3,725,000 ms is 3725 s and gives
     * 01:02:05, while 360,000,000 ms gives 100:00:00.
     */
    public static String formatTimeHms(long time) {
        long seconds = (time / 1000) % 60;
        long minutes = (time / 1000 / 60) % 60;
        long hours = (time / 1000 / 60 / 60);

        String secondString, minuteString, hourString;

        if (seconds < 10) {
            secondString = "0" + seconds;
        } else {
            secondString = "" + seconds;
        }

        if (minutes < 10) {
            minuteString = "0" + minutes;
        } else {
            minuteString = "" + minutes;
        }
        if (hours < 10) {
            hourString = "0" + hours;
        } else {
            hourString = "" + hours;
        }

        return hourString + ":" + minuteString + ":" + secondString;
    }

    /**
     * Output order is fixed from Monday to Sunday whatever the input order, and a digit listed
     * twice appears once. In an English locale, "1357" gives Tue,Thu,Sat,Sun. A string with no
     * digit from 1 to 7, such as REPEAT_OFF, returns null.
     */
    public static String formatRepeatDays(String repeat) {
        String rs = null;

        if (repeat.contains(REPEAT_DAY_2)) {
            rs = getShortWeekday(Calendar.MONDAY);
        }

        if (repeat.contains(REPEAT_DAY_3)) {
            if (rs != null) {
                rs += "," + getShortWeekday(Calendar.TUESDAY);
            } else {
                rs = getShortWeekday(Calendar.TUESDAY);
            }
        }

        if (repeat.contains(REPEAT_DAY_4)) {
            if (rs != null) {
                rs += "," + getShortWeekday(Calendar.WEDNESDAY);
            } else {
                rs = getShortWeekday(Calendar.WEDNESDAY);
            }
        }


        if (repeat.contains(REPEAT_DAY_5)) {
            if (rs != null) {
                rs += "," + getShortWeekday(Calendar.THURSDAY);
            } else {
                rs = getShortWeekday(Calendar.THURSDAY);
            }
        }

        if (repeat.contains(REPEAT_DAY_6)) {
            if (rs != null) {
                rs += "," + getShortWeekday(Calendar.FRIDAY);
            } else {
                rs = getShortWeekday(Calendar.FRIDAY);
            }
        }

        if (repeat.contains(REPEAT_DAY_7)) {
            if (rs != null) {
                rs += "," + getShortWeekday(Calendar.SATURDAY);
            } else {
                rs = getShortWeekday(Calendar.SATURDAY);
            }
        }

        // Sunday is checked last, so it ends the list even though its digit is 1.
        if (repeat.contains(REPEAT_DAY_1)) {
            if (rs != null) {
                rs += "," + getShortWeekday(Calendar.SUNDAY);
            } else {
                rs = getShortWeekday(Calendar.SUNDAY);
            }
        }
        return rs;
    }

    /**
     * Returns only music files (IS_MUSIC = 1) from external storage, ordered by title. A null
     * cursor from the resolver yields an empty list.
     */
    public static List<RingtoneItem> getAudioSongs(final Context context) {

        Uri allSongsUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        List<RingtoneItem> songsList = new ArrayList<>();

        String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";

        String columns[] = new String[]{

                MediaStore.Audio.Media._ID,

                MediaStore.Audio.Media.TITLE,

                MediaStore.Audio.Media.ARTIST,

                MediaStore.Audio.Media.DATA

        };

        Cursor cursor = context.getContentResolver().query(allSongsUri, columns, selection, null, sortOrder);

        if (cursor != null) {

            // A new cursor starts before the first row, so moveToNext here lands on row 0, just as
            // moveToFirst would.
            if (cursor.moveToNext()) {

                do {

                    // Indexes 0 to 3 follow the projection order _ID, TITLE, ARTIST, DATA.
                    int id = cursor.getInt(0);

                    String name = cursor.getString(1);

                    String artist = cursor.getString(2);

                    String fullPath = cursor.getString(3);

                    songsList.add(new RingtoneItem(id, name, artist, fullPath));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return songsList;
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 26, getRunningServices returns only the caller's own services, so only this
        // app's services can be found there. Matching is by full class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the fields the same way as formatTimeHms but leaves hours out when they are zero.
     * 65,000 ms gives 01:05, and 3,725,000 ms gives 01:02:05.
     */
    public static String formatTimeOptionalHours(long time) {
        long seconds = (time / 1000) % 60;
        long minutes = (time / 1000 / 60) % 60;
        long hours = (time / 1000 / 60 / 60);

        String secondString, minuteString, hourString;

        if (seconds < 10) {
            secondString = "0" + seconds;
        } else {
            secondString = "" + seconds;
        }

        if (minutes < 10) {
            minuteString = "0" + minutes;
        } else {
            minuteString = "" + minutes;
        }

        if (hours < 10) {
            hourString = "0" + hours;
        } else {
            hourString = "" + hours;
        }

        if (hours > 0) {
            return hourString + ":" + minuteString + ":" + secondString;
        } else {
            return minuteString + ":" + secondString;
        }
    }

    /**
     * Maps today's DAY_OF_WEEK to its day digit and checks whether repeat contains it, so on a
     * Wednesday "246" returns true through digit 4. Today is taken from Calendar.getInstance in
     * the default time zone.
     */
    public static boolean isAlarmToday(String repeat) {
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            return repeat.contains(REPEAT_DAY_2);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            return repeat.contains(REPEAT_DAY_3);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            return repeat.contains(REPEAT_DAY_4);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            return repeat.contains(REPEAT_DAY_5);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            return repeat.contains(REPEAT_DAY_6);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            return repeat.contains(REPEAT_DAY_7);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return repeat.contains(REPEAT_DAY_1);
        }
        return false;
    }
}
