/*
 * Drives the alarm list from start to finish. Two stored alarms, one with a PendingIntent already
 * armed, appear sorted by time, and their switches write the enabled flag. A long press followed
 * by the dialog's negative button deletes a row and cancels its armed alarm, and the add button
 * opens the edit form.
 */
package com.lorvirio;

import android.app.Application;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;

import com.lorvirio.utils.AlarmReceiver;
import com.lorvirio.view.activity.MainActivity;
import com.lorvirio.view.fragment.EditAlarmFragment;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AlarmListTest extends AlarmAppTest {

    @Test
    public void alarmListShowsSortedRowsTogglesDeletesAndAdds() {
        Application app = RuntimeEnvironment.getApplication();
        // Stored first but later in the day, so the list must move it below the 07:15 alarm.
        int late = storeAlarm("0", 9, 30, 1, "Work", 5);
        // Repeat digits follow Calendar.DAY_OF_WEEK, so "26" is Monday and Friday; status 0 stores
        // the alarm switched off.
        int early = storeAlarm("26", 7, 15, 0, "Gym", 5);
        // Arms the same request code and action the app uses for this alarm, so that deletion can
        // be checked to cancel it.
        alarmManager().setExactAndAllowWhileIdle(0, System.currentTimeMillis() + 60000, PendingIntent.getBroadcast(app, early,
                new Intent(app, AlarmReceiver.class).setAction("abc").putExtra("ALARM", early), PendingIntent.FLAG_UPDATE_CURRENT));

        MainActivity activity = openAlarmList();
        RecyclerView list = view(shownFragment(activity), R.id.lvAlarm);
        assertEquals(2, list.getChildCount());
        assertEquals("07:15 Mon,Fri Gym false", shown(list, 0));
        // A repeat of "0" means no day and is shown as the No repeat text.
        assertEquals("09:30 No repeat Work true", shown(list, 1));

        click(list.getChildAt(1).findViewById(R.id.switch_on));
        assertEquals(0, storedAlarm(late).getEnabled());
        click(list.getChildAt(0).findViewById(R.id.switch_on));
        assertEquals(1, storedAlarm(early).getEnabled());

        list.getChildAt(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete button is the negative one, labelled OK.
        assertEquals(activity.getString(R.string.ok), text(dialog.getButton(DialogInterface.BUTTON_NEGATIVE)));
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertNull(storedAlarm(early));
        assertNull(armed(early, "abc"));
        assertEquals(1, list.getChildCount());
        // The remaining 09:30 row now shows off, because of the earlier toggle.
        assertEquals("09:30 No repeat Work false", shown(list, 0));

        click(activity.findViewById(R.id.btnAddAlarm));
        assertTrue(shownFragment(activity) instanceof EditAlarmFragment);
    }

    private static String shown(RecyclerView list, int index) {
        return text(list.getChildAt(index).findViewById(R.id.tvTime)) + " "
                + text(list.getChildAt(index).findViewById(R.id.tvRepeat)) + " "
                + text(list.getChildAt(index).findViewById(R.id.tvNote)) + " "
                + ((CompoundButton) list.getChildAt(index).findViewById(R.id.switch_on)).isChecked();
    }
}
