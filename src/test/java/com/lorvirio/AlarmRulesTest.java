/*
 * Checks the ringing rules without going through the screens. It covers when AlarmReceiver rings a
 * delivered alarm or snooze, how AlarmService picks its sound and ramps the volume, and how
 * AlarmUtils reads repeat-day strings. Receivers are called directly with hand-made intents, and
 * the service is built straight from an intent, so each rule is tested on its own.
 */
package com.lorvirio;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.lorvirio.service.AlarmService;
import com.lorvirio.utils.AlarmReceiver;
import com.lorvirio.utils.AlarmUtils;
import com.lorvirio.utils.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmRulesTest extends AlarmAppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void receiverRingsOnlyAnAlarmThatIsOnAndDueToday() throws Exception {
        awayFromMinuteEnd();
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        String today = String.valueOf(now.get(Calendar.DAY_OF_WEEK));
        // The first of three alarms that must not ring: this one is switched off.
        int off = storeAlarm("0", hour, minute, 0, "Off", 5);
        // Two hours away, wrapping past midnight, so it is on but not yet due.
        int notDue = storeAlarm("0", (hour + 2) % 24, minute, 1, "Later", 5);
        // Drops today's digit from all seven days; on a Monday (2) this gives "134567".
        int otherDays = storeAlarm("1234567".replace(today, ""), hour, minute, 1, "Other days", 5);
        deliver(off);
        deliver(notDue);
        deliver(otherDays);
        assertNull(shadowOf(app).getNextStartedActivity());
        // An alarm that is not yet due stays enabled.
        assertEquals(1, storedAlarm(notDue).getEnabled());

        int onItsDay = storeAlarm(today, hour, minute, 1, "Today", 5);
        deliver(onItsDay);
        assertEquals(onItsDay, shadowOf(app).getNextStartedActivity().getIntExtra("ALARM", 0));
        // A repeating alarm rings on its day and stays on for later weeks.
        assertEquals(1, storedAlarm(onItsDay).getEnabled());

        AlarmService.ringingState = 1;
        int whileRinging = storeAlarm("0", hour, minute, 1, "While ringing", 5);
        deliver(whileRinging);
        assertNull(shadowOf(app).getNextStartedActivity());
        // While another alarm rings, a due one-time alarm is not shown but is still switched off.
        assertEquals(0, storedAlarm(whileRinging).getEnabled());
    }

    @Test
    public void snoozeOpensInItsMinuteAndTheNextOnly() throws Exception {
        awayFromMinuteEnd();
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        PrefsManager prefs = PrefsManager.getInstance();
        // Marks a snooze as pending; the receiver clears it when it declines the snooze.
        prefs.put("AlarmRepeat", 1);

        deliverSnooze(minute);
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(2, ring.getIntExtra("DATA", 0));
        // The ALARM extra reaches the activity unchanged.
        assertEquals(4, ring.getIntExtra("ALARM", 0));
        deliverSnooze(minute - 1);
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("DATA", 0));
        // A snooze one minute late still rings, and the pending value stays 1.
        assertEquals(1, (int) prefs.get("AlarmRepeat", Integer.class, -1));

        deliverSnooze(minute - 2);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Two minutes late the snooze is dropped; getting back the -1 fallback shows the pending
        // value 1 is gone.
        assertEquals(-1, (int) prefs.get("AlarmRepeat", Integer.class, -1));

        prefs.put("AlarmRepeat", 1);
        AlarmService.ringingState = 1;
        deliverSnooze(minute);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Even a snooze on time is dropped while an alarm already rings.
        assertEquals(-1, (int) prefs.get("AlarmRepeat", Integer.class, -1));
    }

    @Test
    public void alarmServicePlaysTheChosenSongRisingToTheStoredVolume() throws Exception {
        String song = "content://media/external/audio/media/7";
        // Volume 12, vibration off, rising on and a content URI as ringtone, so AlarmService takes
        // its URI branch.
        database().insertAlarm("0", 12, "Song - Artist", 0, 1, "Rise", "06:00", 6, 0, 1, song, 0);
        int id = database().getAllAlarms().get(0).getAlarmId();
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class,
                new Intent().setAction("ALARM_MINUTES").putExtra("ALARM", id)).create().startCommand(0, 0);
        MediaPlayer player = (MediaPlayer) field(service.get(), "mediaPlayer");
        assertEquals(1, AlarmService.ringingState);
        assertEquals(DataSource.toDataSource(app, Uri.parse(song)), shadowOf(player).getDataSource());
        // Rising starts one step up, at 1/15.
        assertEquals(1 / 15f, shadowOf(player).getLeftVolume(), 0.001f);
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        idle(5000);
        // Five one-second steps have run: (1 + 5)/15 = 6/15.
        assertEquals(6 / 15f, shadowOf(player).getLeftVolume(), 0.001f);
        idle(60000);
        // The ramp stops at the stored 12/15, reached after eleven seconds, however long the
        // looper idles.
        assertEquals(12 / 15f, shadowOf(player).getLeftVolume(), 0.001f);

        service.destroy();
        assertEquals(0, AlarmService.ringingState);
        // Destroying the service leaves the player released, in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void repeatDaysAreListedMondayFirstAndSundayLast() {
        assertEquals("Mon,Tue,Wed,Thu,Fri,Sat,Sun", AlarmUtils.formatRepeatDays("1234567"));
        // Digits follow Calendar.DAY_OF_WEEK but are listed Monday first: "173" is Sunday,
        // Saturday and Tuesday, shown as Tue,Sat,Sun.
        assertEquals("Tue,Sat,Sun", AlarmUtils.formatRepeatDays("173"));
        // "0" alone means no repeat and gives null.
        assertNull(AlarmUtils.formatRepeatDays("0"));
    }

    @Test
    public void anAlarmIsForTodayOnlyWhenTodaysDigitIsInItsDays() {
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        // A leading 0 does not stop a later digit from matching today.
        assertTrue(AlarmUtils.isAlarmToday("0" + today));
        assertFalse(AlarmUtils.isAlarmToday("1234567".replace(today, "")));
        assertFalse(AlarmUtils.isAlarmToday("0"));
    }

    private void deliver(int id) {
        // Calls onReceive directly with action abc, the action used for normal rings.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).setAction("abc").putExtra("ALARM", id));
    }

    private void deliverSnooze(int minute) {
        // A snooze carries action AlarmRepeat, alarm id 4 here, and the minute it was meant to
        // ring in.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).setAction("AlarmRepeat")
                .putExtra("ALARM", 4).putExtra("Minutes", minute));
    }
}
