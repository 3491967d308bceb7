/*
 * Follows one alarm from the form through ringing, snooze and stop. It saves an alarm for the
 * current minute and fires the PendingIntent the form armed. It then checks that the receiver
 * opens MainActivity in ringing mode and runs AlarmService from the intent the screen sent.
 * Finally it presses snooze and then stop on the ring screen. A second test opens the snoozed-ring
 * screen for an alarm whose snooze length is 0.
 */
package com.lorvirio;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.lorvirio.service.AlarmService;
import com.lorvirio.utils.PrefsManager;
import com.lorvirio.view.activity.MainActivity;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmRingTest extends AlarmAppTest {

    @Test
    public void savedAlarmRingsAtItsTimeThenSnoozesAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Avoids seconds 50 and later, so the hour and minute read below stay current through the
        // form, the receiver and nextSecond.
        awayFromMinuteEnd();
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        MainActivity list = openAlarmList();
        click(list.findViewById(R.id.btnAddAlarm));
        Fragment form = shownFragment(list);
        pickTime(form, hour, minute);
        ((EditText) view(form, R.id.edtNote)).setText("Wake up");
        click(view(form, R.id.tvSave));
        // The only stored row, so index 0 is the new alarm.
        int id = database().getAllAlarms().get(0).getAlarmId();

        shadowOf(alarmManager()).fireAlarm(armed(id, "abc"));
        idle(100);
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), ring.getComponent().getClassName());
        // DATA 1 opens the ring screen for a normal alarm; the snooze path in the other test uses
        // 2.
        assertEquals(1, ring.getIntExtra("DATA", 0));
        // A one-time alarm is switched off once it rings, yet its PendingIntent is armed again for
        // the same minute on the next day, because that minute has already begun.
        assertEquals(0, storedAlarm(id).getEnabled());
        assertEquals(nextSecond(hour, minute), armed(id, "abc").triggerAtTime / 1000);

        MainActivity ringing = openApp(ring);
        assertEquals("Wake up", text(ringing.findViewById(R.id.tvNote)));
        assertTrue(ringing.findViewById(R.id.tvNote).isShown());
        assertEquals(View.VISIBLE, ringing.findViewById(R.id.stopAlarm).getVisibility());
        assertEquals(View.VISIBLE, ringing.findViewById(R.id.repeatAlarm).getVisibility());
        // Opening the ring screen starts AlarmService with ALARM_MINUTES and this alarm's id.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), start.getComponent().getClassName());
        assertEquals("ALARM_MINUTES", start.getAction());
        assertEquals(id, start.getIntExtra("ALARM", 0));

        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 0);
        // The player is private, so reflection is the way to check what is playing.
        MediaPlayer player = (MediaPlayer) field(service.get(), "mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // No sound was chosen in the form, so the first bundled sound plays.
        assertEquals(R.raw.alarm, shadowOf(player).getSourceResId());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The form's defaults leave vibration on.
        assertTrue(shadowOf(vibrator).isVibrating());

        awayFromMinuteEnd();
        long before = System.currentTimeMillis();
        // The expected snooze minute wraps past the hour: at minute 50 it is (50 + 15) % 60 = 5.
        int snoozeMinute = (Calendar.getInstance().get(Calendar.MINUTE) + 15) % 60;
        click(ringing.findViewById(R.id.repeatAlarm));
        // before and after bracket the click, so the snooze must fall 15 minutes after some moment
        // inside that window.
        long after = System.currentTimeMillis();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("STOP_ALARM", stop.getAction());
        // Delivering STOP_ALARM to the same running service releases the player and stops the
        // vibration.
        service.withIntent(stop).startCommand(0, 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        ScheduledAlarm snooze = armed(id + 1000, "AlarmRepeat");
        assertTrue(snooze.triggerAtTime >= before + 15 * 60000 && snooze.triggerAtTime <= after + 15 * 60000);
        assertEquals(snoozeMinute, shadowOf(snooze.operation).getSavedIntent().getIntExtra("Minutes", -1));
        assertEquals(id, shadowOf(snooze.operation).getSavedIntent().getIntExtra("ALARM", 0));
        assertEquals(View.VISIBLE, ringing.findViewById(R.id.ivStop2).getVisibility());

        // Stop ends the service, cancels the pending snooze and sets the AlarmRepeat preference to
        // 0.
        click(ringing.findViewById(R.id.ivStop2));
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(armed(id + 1000, "AlarmRepeat"));
        assertEquals(0, (int) PrefsManager.getInstance().get("AlarmRepeat", Integer.class));
    }

    @Test
    public void aSnoozedAlarmWhoseSnoozeWasTurnedOffOffersNoSnooze() {
        // A snooze length of 0 must hide the snooze button on the ring screen.
        int id = storeAlarm("0", 6, 30, 1, "Run", 0);
        // DATA 2 opens the screen as a snoozed ring for this alarm id.
        MainActivity ringing = openApp(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("DATA", 2).putExtra("ALARM", id));
        assertEquals("Run", text(ringing.findViewById(R.id.tvNote)));
        assertEquals(View.GONE, ringing.findViewById(R.id.repeatAlarm).getVisibility());
        assertEquals(View.VISIBLE, ringing.findViewById(R.id.ivStop2).getVisibility());
    }
}
