/*
 * Handles each alarm broadcast by deciding whether the alarm is due now, opening MainActivity to
 * ring it, and scheduling the next delivery. An ALARM_REPEAT_ACTION broadcast carries an id and a
 * minute, and only that minute is checked. Any other action, including the "abc" action used when
 * scheduling, is looked up by id in AlarmDatabase and checked against the stored hour, minute,
 * enabled flag and repeat days. Both paths ring only while AlarmService.ringingState is 0. On
 * Lollipop and later, the day path then schedules the same id one day later, so an alarm arrives
 * daily and the checks decide whether it rings.
 */
package com.lorvirio.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.lorvirio.model.Alarm;
import com.lorvirio.service.AlarmService;
import com.lorvirio.view.activity.MainActivity;

import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    public static boolean alarmActive = false;
    private AlarmDatabase database;
    private List<Alarm> alarms;
    int counter=0;
    private Calendar calendar;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The database, calendar and alarm manager are set again on every broadcast, so no value
        // carries over from an earlier onReceive.
        database = new AlarmDatabase(context);
        calendar = Calendar.getInstance();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Every action except ALARM_REPEAT_ACTION, such as the "abc" action set when scheduling,
        // takes the day path below.
        if (intent.getAction().equals(AlarmUtils.ALARM_REPEAT_ACTION)) {

            Log.d(AlarmUtils.LOG_TAG, "rlynepeat minutes");
            // A missing extra reads as id 0.
            int id = intent.getIntExtra(AlarmUtils.ALARM_EXTRA, 0);
            if (AlarmService.ringingState == 0) {

                int hour = intent.getIntExtra(AlarmUtils.HOUR_EXTRA, 0);
                int minutes = intent.getIntExtra(AlarmUtils.MINUTES_EXTRA, 0);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Only the minute is compared, and one minute of lateness is allowed:
                    // MINUTES_EXTRA 30 opens at minute 30 or 31, and 59 at 59 or 0. Both version
                    // branches apply the same window.
                    if (minutes == Calendar.getInstance().get(Calendar.MINUTE)) {
                        // DATA_EXTRA 2 marks a launch from the repeat path and 1 a launch from the
                        // day path. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                        // receiver's Context, and CLEAR_TASK makes MainActivity the only activity
                        // in its task.
                        Intent active = new Intent(context, MainActivity.class).putExtra(AlarmUtils.DATA_EXTRA, 2).putExtra(AlarmUtils.ALARM_EXTRA, id);
                        active.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(active);
                    } else if ((minutes + 1) % 60 == Calendar.getInstance().get(Calendar.MINUTE)) {
                        Intent active = new Intent(context, MainActivity.class).putExtra(AlarmUtils.DATA_EXTRA, 2).putExtra(AlarmUtils.ALARM_EXTRA, id);
                        active.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(active);
                    } else {
                        // A delivery outside the two accepted minutes opens nothing and clears the
                        // stored repeat entry.
                        PrefsManager.getInstance().remove(AlarmUtils.ALARM_REPEAT_ACTION);
                        Log.d("sky", "lyn");
                    }

                } else {

                    if (minutes == Calendar.getInstance().get(Calendar.MINUTE)) {
                        Intent active = new Intent(context, MainActivity.class).putExtra(AlarmUtils.DATA_EXTRA, 2).putExtra(AlarmUtils.ALARM_EXTRA, id);
                        active.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(active);

                    } else if ((minutes + 1) % 60 == Calendar.getInstance().get(Calendar.MINUTE)) {
                        Intent active = new Intent(context, MainActivity.class).putExtra(AlarmUtils.DATA_EXTRA, 2).putExtra(AlarmUtils.ALARM_EXTRA, id);
                        active.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(active);
                    } else {
                        PrefsManager.getInstance().remove(AlarmUtils.ALARM_REPEAT_ACTION);
                        Log.d("sky", "lyn");
                    }
                }
            } else {

                // While another alarm is ringing, the repeat is dropped together with its stored
                // ALARM_REPEAT_ACTION entry.
                PrefsManager.getInstance().remove(AlarmUtils.ALARM_REPEAT_ACTION);
                Log.d("sky", "no play minutes");
            }

        } else {

            // Scans every alarm for the id instead of calling getAlarm. When no row matches,
            // nothing rings and nothing is scheduled again.
            int alarmId = intent.getIntExtra(AlarmUtils.ALARM_EXTRA, 0);
            Log.d(AlarmUtils.LOG_TAG, "alarm day " + alarmId);
            alarms = database.getAllAlarms();
            for (Alarm x : alarms) {
                if (x.getAlarmId() == alarmId) {
                    if (AlarmService.ringingState == 0) {
                        // Set to ON before the time check, so it is written even when the alarm
                        // turns out not to be due.
                        PrefsManager.getInstance().put(AlarmUtils.CHECK_ALARM_KEY, AlarmUtils.ON_VALUE);

                        // getRepeatDays() holds the repeat column (see AlarmDatabase), so
                        // REPEAT_OFF marks a one-shot alarm.
                        if (x.getRepeatDays().equals(AlarmUtils.REPEAT_OFF)) {
                            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                            int currentMinute = calendar.get(Calendar.MINUTE);

                            // From M on, the minute after the set time is also accepted, so 7:30
                            // opens at 7:30 or 7:31, and 7:59 at 8:00. Below M only the exact
                            // minute counts.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Minutes since midnight wrap at 1440, so an alarm for 23:59 also
                                // matches at 0:00, since (23 * 60 + 59 + 1) % 1440 = 0 = 0 * 60 +
                                // 0.
                                if ((x.getHour() == currentHour && x.getMinute() == currentMinute && x.getEnabled() == 1) || ((x.getHour() * 60 + x.getMinute() + 1) % 1440 == currentHour * 60 + currentMinute && x.getEnabled() == 1)) {
                                    Intent active = new Intent(context, MainActivity.class).putExtra(AlarmUtils.DATA_EXTRA, 1).putExtra(AlarmUtils.ALARM_EXTRA, alarmId);
                                    active.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    context.startActivity(active);
                                    // A one-shot alarm is turned off once it rings, so its later
                                    // daily deliveries fail the enabled check.
                                    database.updateStatus(x.getAlarmId(), 0);
                                }
                            } else {
                                if (x.getHour() == currentHour && x.getMinute() == currentMinute && x.getEnabled() == 1) {
                                    Intent active = new Intent(context, MainActivity.class).putExtra(AlarmUtils.DATA_EXTRA, 1).putExtra(AlarmUtils.ALARM_EXTRA, alarmId);
                                    active.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    context.startActivity(active);
                                    database.updateStatus(x.getAlarmId(), 0);
                                }
                            }

                        } else {

                            // Repeat strings hold day digits, 1 for Sunday through 7 for Saturday.
                            // A day not listed skips ringing here but is still rescheduled below.
                            if (AlarmUtils.isAlarmToday(x.getRepeatDays())) {
                                if (x.getEnabled() == 1) {
                                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                                    int currentMinute = calendar.get(Calendar.MINUTE);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // This uses the same window as the one-shot case. Enabled
                                        // is checked once above, and the status stays at 1 so the
                                        // alarm rings again on its next listed day.
                                        if (x.getHour() == currentHour && x.getMinute() == currentMinute || (x.getHour() * 60 + x.getMinute() + 1) % 1440 == currentHour * 60 + currentMinute) {
                                            Intent active = new Intent(context, MainActivity.class).putExtra(AlarmUtils.DATA_EXTRA, 1).putExtra(AlarmUtils.ALARM_EXTRA, alarmId);
                                            active.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            context.startActivity(active);
                                        }
                                    } else {
                                        if (x.getHour() == currentHour && x.getMinute() == currentMinute) {
                                            Intent active = new Intent(context, MainActivity.class).putExtra(AlarmUtils.DATA_EXTRA, 1).putExtra(AlarmUtils.ALARM_EXTRA, alarmId);
                                            active.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            context.startActivity(active);
                                        }
                                    }
                                }
                            }
                        }

                    } else {

                        // A one-shot alarm delivered while another is ringing is turned off
                        // without ringing. Repeating alarms are left as they are.
                        if (x.getRepeatDays().equals(AlarmUtils.REPEAT_OFF)) {
                            database.updateStatus(x.getAlarmId(), 0);
                        }
                    }

                    // Runs for every matched alarm whatever was decided above, including disabled
                    // ones, which the enabled check then filters on the next delivery.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        // Today's date at the alarm's hour and minute, plus INTERVAL_DAY, so an
                        // alarm for 7:30 delivered on Tuesday is set for Wednesday at 7:30.
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.set(Calendar.HOUR_OF_DAY, x.getHour());
                        calendar1.set(Calendar.MINUTE, x.getMinute());
                        calendar1.set(Calendar.SECOND, 0);

                        // The request code is the alarm id, and Intent equality ignores extras, so
                        // FLAG_UPDATE_CURRENT replaces this alarm's earlier PendingIntent instead
                        // of adding a second one. BootCompletedReceiver builds the same Intent, so
                        // both refer to one entry.
                        pendingIntent = PendingIntent.getBroadcast(context, x.getAlarmId(), new Intent(context, AlarmReceiver.class).setAction("abc").putExtra(AlarmUtils.ALARM_EXTRA, x.getAlarmId()), PendingIntent.FLAG_UPDATE_CURRENT);
                        // setExactAndAllowWhileIdle lets the alarm fire during Doze, which
                        // setExact does not allow from M on.
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        // Below Lollipop neither branch runs and nothing is scheduled here. On
                        // those versions BootCompletedReceiver uses setRepeating with a daily
                        // interval.
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.set(Calendar.HOUR_OF_DAY, x.getHour());
                        calendar1.set(Calendar.MINUTE, x.getMinute());
                        calendar1.set(Calendar.SECOND, 0);

                        pendingIntent = PendingIntent.getBroadcast(context, x.getAlarmId(), new Intent(context, AlarmReceiver.class).setAction("abc").putExtra(AlarmUtils.ALARM_EXTRA, x.getAlarmId()), PendingIntent.FLAG_UPDATE_CURRENT);
                        // From KitKat on, set() is inexact, so setExact keeps delivery in the
                        // minute checked above.
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
                    }
                }
            }
        }
    }

}
