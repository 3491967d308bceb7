/*
 * Shared helpers for the alarm tests, built on AppTest. They write rows straight into
 * AlarmDatabase and read them back by id, and they find PendingIntents held by the shadow
 * AlarmManager. They also drive the alarm form through its time picker. nextSecond and
 * awayFromMinuteEnd keep assertions about the current minute steady against the real clock.
 */
package com.lorvirio;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lorvirio.model.Alarm;
import com.lorvirio.utils.AlarmDatabase;
import com.lorvirio.view.activity.MainActivity;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Stored alarms, the screen in R.id.lnMainTain and the alarms armed in AlarmManager. */
abstract class AlarmAppTest extends AppTest {

    protected static AlarmDatabase database() {
        return new AlarmDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * Stores volume 10 with vibration on, rising off, and an empty sound name and ringtone, then
     * returns the id of the row just written.
     */
    protected static int storeAlarm(String repeat, int hour, int minute, int status, String note, int snooze) {
        // Zero-pads the time, so 7 and 5 give "07:05".
        String time = String.format("%02d:%02d", hour, minute);
        database().insertAlarm(repeat, 10, "", 1, 0, note, time, hour, minute, status, "", snooze);
        List<Alarm> all = database().getAllAlarms();
        // This assumes getAllAlarms keeps insertion order, so the row just written is last.
        return all.get(all.size() - 1).getAlarmId();
    }

    protected static Alarm storedAlarm(int id) {
        for (Alarm alarm : database().getAllAlarms()) {
            if (alarm.getAlarmId() == id) {
                return alarm;
            }
        }
        // A null result means the row is gone, which the delete test relies on.
        return null;
    }

    /** A stored row in one line: time, repeat, snooze, volume, vibrate, rising, on, sound|file, note. */
    protected static String row(Alarm a) {
        return a.getTimeText() + " " + a.getHour() + ":" + a.getMinute() + " repeat " + a.getRepeatDays()
                + " snooze " + a.getSnoozeMinutes() + " volume " + a.getVolume() + " vibrate " + a.getVibrate()
                + " rising " + a.getFadeIn() + " on " + a.getEnabled() + " sound " + a.getSoundName() + "|"
                + a.getRingtone() + " note " + a.getContentText();
    }

    protected static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm armed with this request code and action, or null. */
    protected static ScheduledAlarm armed(int requestCode, String action) {
        // Matches on both request code and action, since normal rings use the alarm id with action
        // abc while snoozes use id + 1000 with action AlarmRepeat.
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode
                    && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Fragment fragment, int id) {
        // The caller's variable type picks T, so a wrong type fails with ClassCastException at the
        // call site.
        return (T) fragment.getView().findViewById(id);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected MainActivity openAlarmList() {
        MainActivity activity = openApp();
        click(activity.findViewById(R.id.ivAlarm));
        return activity;
    }

    /**
     * click idles the main looper after OK, so the form has taken the new time before the caller
     * goes on.
     */
    protected static void pickTime(Fragment form, int hour, int minute) {
        click(view(form, R.id.tvTime));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Today at hour:minute:00, or a day later when that minute has come, in whole seconds. */
    protected static long nextSecond(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        // Milliseconds are not cleared here; the division by 1000 drops them.
        at.set(Calendar.SECOND, 0);
        // Compares whole minutes of the day: at 08:30:20, asking for 08:30 gives tomorrow because
        // that minute has begun, while asking for 08:31 gives today.
        if (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) >= hour * 60 + minute) {
            // Adds 86,400,000 ms for the next day before converting to seconds.
            return (at.getTimeInMillis() + AlarmManager.INTERVAL_DAY) / 1000;
        }
        return at.getTimeInMillis() / 1000;
    }

    /** Lets the minute turn first when it is about to, so "now" stays one minute for a while. */
    protected static void awayFromMinuteEnd() throws InterruptedException {
        int second = Calendar.getInstance().get(Calendar.SECOND);
        if (second >= 50) {
            // At second 55 this sleeps 6 s and wakes at second 1 of the next minute.
            Thread.sleep((61 - second) * 1000L);
        }
    }
}
