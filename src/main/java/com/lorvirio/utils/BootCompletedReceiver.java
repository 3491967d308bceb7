/*
 * On any broadcast it receives, without checking the action, resets the alarm, stopwatch and timer
 * flags in prefs to OFF, starts LockScreenService when its pref is not OFF, and schedules every
 * stored alarm again. Each alarm is set for its next hour and minute: today if that time is still
 * ahead, tomorrow otherwise. It uses the same "abc" Intent and id-based request code as
 * AlarmReceiver, so later rescheduling replaces these entries. Alarms are scheduled whatever their
 * enabled status, which AlarmReceiver checks when they arrive.
 */
package com.lorvirio.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorvirio.model.Alarm;
import com.lorvirio.service.LockScreenService;

import java.util.Calendar;
import java.util.List;

public class BootCompletedReceiver extends BroadcastReceiver {
    private AlarmDatabase database;
    private List<Alarm> alarms;
    private PendingIntent pendingIntent;
    private AlarmManager alarmManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing value reads as OFF, so the lock screen service starts only when the pref holds
        // something else.
        int lockscreenCheck = PrefsManager.getInstance().get(AlarmUtils.LOCK_SCREEN_KEY, Integer.class, AlarmUtils.OFF_VALUE);
        PrefsManager.getInstance().put(AlarmUtils.CHECK_ALARM_KEY, AlarmUtils.OFF_VALUE);
        PrefsManager.getInstance().put(AlarmUtils.STW_KEY, AlarmUtils.OFF_VALUE);
        PrefsManager.getInstance().put(AlarmUtils.TIMER_KEY, AlarmUtils.OFF_VALUE);

        if (lockscreenCheck != AlarmUtils.OFF_VALUE){
            context.startService(new Intent(context, LockScreenService.class));
        }

        database = new AlarmDatabase(context);

        alarms = database.getAllAlarms();

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        for (Alarm x : alarms) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // True when today's alarm time is now or already past. At 08:15, alarms for 07:30 or
            // 08:15 go to tomorrow, while one for 09:00 stays today.
            if (hour >= x.getHour() && (hour != x.getHour() || minute >= x.getMinute())) {
                calendar.set(Calendar.HOUR_OF_DAY, x.getHour());
                calendar.set(Calendar.MINUTE, x.getMinute());
                calendar.set(Calendar.SECOND, 0);

                pendingIntent = PendingIntent.getBroadcast(context, x.getAlarmId(), new Intent(context, AlarmReceiver.class).setAction("abc").putExtra(AlarmUtils.ALARM_EXTRA, x.getAlarmId()), PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Today's alarm time plus INTERVAL_DAY gives tomorrow at that time.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()+AlarmManager.INTERVAL_DAY, pendingIntent);

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()+AlarmManager.INTERVAL_DAY, pendingIntent);

                } else {

                    // Below Lollipop the alarm repeats every day by itself, and AlarmReceiver
                    // schedules no follow-up on those versions.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()+AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);
                }
            } else {

                calendar.set(Calendar.HOUR_OF_DAY, x.getHour());
                calendar.set(Calendar.MINUTE, x.getMinute());
                calendar.set(Calendar.SECOND, 0);

                pendingIntent = PendingIntent.getBroadcast(context, x.getAlarmId(), new Intent(context, AlarmReceiver.class).setAction("abc").putExtra(AlarmUtils.ALARM_EXTRA, x.getAlarmId()), PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                } else {

                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                }
            }
        }
    }
}
