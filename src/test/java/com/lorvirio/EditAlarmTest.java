/*
 * Drives the alarm form through its screen. It covers a new alarm with every field set, a new
 * alarm left at its defaults, loading, editing and deleting a stored alarm, and the check that
 * refuses a time another alarm already has. Each save is checked twice: against the stored row as
 * row() flattens it to one string, and against the alarm armed in the shadowed AlarmManager, whose
 * trigger second must equal nextSecond for the chosen hour and minute. openNewAlarm and openRow
 * both return whatever fragment is shown after their tap.
 */
package com.lorvirio;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.lorvirio.view.activity.MainActivity;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditAlarmTest extends AlarmAppTest {

    @Test
    public void newAlarmStoresTheFormAndArmsItsTime() throws Exception {
        MainActivity activity = openAlarmList();
        Fragment form = openNewAlarm(activity);
        assertEquals(activity.getString(R.string._default), text(view(form, R.id.tvSound)));
        // One hour past the current hour, wrapped at 24, so at 23:xx this picks 0 and the alarm
        // still lies ahead.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
        pickTime(form, hour, 40);
        // tvTime shows the hour without padding, for example "9:40", while the stored row pads it
        // to "09:40".
        assertEquals(hour + ":40", text(view(form, R.id.tvTime)));
        click(view(form, R.id.repeat));
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        click(days.findViewById(R.id.checkMonday));
        click(days.findViewById(R.id.checkFriday));
        click(days.findViewById(R.id.tvOk));
        assertEquals("Mon,Fri", text(view(form, R.id.tvRepeat)));

        click(view(form, R.id.repeatTime));
        ListView snooze = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The snooze list has six choices; index 2 is the one labelled "10 minutes".
        assertEquals(6, snooze.getAdapter().getCount());
        snooze.performItemClick(null, 2, 2);
        assertEquals("10 minutes", text(view(form, R.id.repeat_time)));

        click(view(form, R.id.vibrate));
        click(view(form, R.id.rising_tone));
        SeekBar volume = view(form, R.id.seekbar);
        volume.setProgress(6);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand; that
        // call is what should set the alarm stream volume and start the preview.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        // The preview player is read from the form's mediaPlayer field to check it is playing the
        // bundled R.raw.alarm sound.
        MediaPlayer preview = (MediaPlayer) field(form, "mediaPlayer");
        assertTrue(preview.isPlaying());
        assertEquals(R.raw.alarm, shadowOf(preview).getSourceResId());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        ((EditText) view(form, R.id.edtNote)).setText(" Wake up ");

        // The expected trigger second is taken before the save so it matches the moment the alarm
        // is armed.
        long expected = nextSecond(hour, 40);
        click(view(form, R.id.tvSave));
        int id = database().getAllAlarms().get(0).getAlarmId();
        // Traced from the clicks: vibrate starts on and one tap turns it off (0), and rising tone
        // starts off and one tap turns it on (1). The note " Wake up " comes back as "Wake up", so
        // surrounding spaces are trimmed. With the default sound, both sides of the "|" are empty.
        assertEquals(String.format("%02d:40 %d:40 repeat 26 snooze 10 volume 6 vibrate 0 rising 1 on 1 sound | note Wake up",
                hour, hour), row(storedAlarm(id)));
        assertEquals(expected, armed(id, "abc").triggerAtTime / 1000);
    }

    @Test
    public void newAlarmWithoutAPickedTimeIsSevenOClockAtFullVolume() {
        Fragment form = openNewAlarm(openAlarmList());
        long expected = nextSecond(7, 0);
        click(view(form, R.id.tvSave));
        int id = database().getAllAlarms().get(0).getAlarmId();
        // Defaults with no time picked: 07:00, no repeat, snooze 15, volume 15, vibrate on, rising
        // tone off, alarm on, empty sound and note.
        assertEquals("07:00 7:0 repeat 0 snooze 15 volume 15 vibrate 1 rising 0 on 1 sound | note ", row(storedAlarm(id)));
        assertEquals(expected, armed(id, "abc").triggerAtTime / 1000);
    }

    @Test
    public void editShowsTheAlarmSavesChangesAndDeletes() {
        // The row is seeded straight into the database so the edit form has to read every value
        // back: time 06:45, repeat "35", volume 9, snooze 20, sound "Phone ring", note "Gym".
        database().insertAlarm("35", 9, "Phone ring", 1, 1, "Gym", "06:45", 6, 45, 1, "2", 20);
        int id = database().getAllAlarms().get(0).getAlarmId();
        MainActivity activity = openAlarmList();
        Fragment form = openRow(activity);
        // The stored repeat "35" must be shown as "Tue,Thu", and snooze 20 as "20 minutes".
        assertEquals("06:45 Tue,Thu 20 minutes Phone ring Gym", text(view(form, R.id.tvTime)) + " "
                + text(view(form, R.id.tvRepeat)) + " " + text(view(form, R.id.repeat_time)) + " "
                + text(view(form, R.id.tvSound)) + " " + text(view(form, R.id.edtNote)));
        assertTrue(((CompoundButton) view(form, R.id.mVibrate)).isChecked());
        assertTrue(((CompoundButton) view(form, R.id.mRisingtone)).isChecked());
        assertEquals(9, ((SeekBar) view(form, R.id.seekbar)).getProgress());

        pickTime(form, 10, 0);
        // Rising tone was stored as on, so this tap turns it off and the saved row shows rising 0.
        click(view(form, R.id.rising_tone));
        ((EditText) view(form, R.id.edtNote)).setText("Gym late");
        long expected = nextSecond(10, 0);
        click(view(form, R.id.tvSaveEdit));
        // Only the time, the rising flag and the note change; repeat, snooze, volume, vibrate and
        // the sound with its "|2" part keep their stored values.
        assertEquals("10:00 10:0 repeat 35 snooze 20 volume 9 vibrate 1 rising 0 on 1 sound Phone ring|2 note Gym late",
                row(storedAlarm(id)));
        assertEquals(expected, armed(id, "abc").triggerAtTime / 1000);

        form = openRow(activity);
        // Delete waits for the confirm dialog; after its positive button, the row, the armed alarm
        // and the list item must all be gone.
        click(view(form, R.id.tvDelete));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(storedAlarm(id));
        assertNull(armed(id, "abc"));
        assertEquals(0, ((RecyclerView) view(shownFragment(activity), R.id.lvAlarm)).getChildCount());
    }

    @Test
    public void aTimeAnotherAlarmHasIsRefusedButAnEditKeepingItsTimeIsNot() {
        int id = storeAlarm("0", 6, 30, 1, "Run", 5);
        MainActivity activity = openAlarmList();
        // The new alarm asks for 06:30, the time the stored alarm already has.
        pickTime(openNewAlarm(activity), 6, 30);
        click(view(shownFragment(activity), R.id.tvSave));
        assertEquals(activity.getString(R.string.isExist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, database().getAllAlarms().size());
        // A refused save stores nothing and arms nothing, so the alarm manager is still empty.
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());

        // Toasts are cleared so the count below only sees what the edit produces.
        ShadowToast.reset();
        Fragment form = openRow(activity);
        ((EditText) view(form, R.id.edtNote)).setText("Run far");
        // Saving the alarm without touching its 06:30 time must not trip the duplicate check,
        // because the only alarm at that time is the one being edited.
        click(view(form, R.id.tvSaveEdit));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("Run far", storedAlarm(id).getContentText());
    }

    /**
     * Taps the add button and returns the form fragment that opens.
     */
    private static Fragment openNewAlarm(MainActivity activity) {
        click(activity.findViewById(R.id.btnAddAlarm));
        return shownFragment(activity);
    }

    /**
     * Taps the first row of the alarm list, which opens that alarm in the edit form.
     */
    private static Fragment openRow(MainActivity activity) {
        click(((RecyclerView) view(shownFragment(activity), R.id.lvAlarm)).getChildAt(0));
        return shownFragment(activity);
    }
}
