/*
 * Checks the main activity's clock in three cases. It must show the current time as 12-hour
 * "hh:mm", stop updating once the activity is destroyed, and open in the font, colour and analog
 * face stored in preferences. Values that depend on the time are sampled just before and just
 * after the activity opens, and either one is accepted, so a minute rolling over in between does
 * not fail the test.
 */
package com.lorvirio;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.utils.PrefsManager;
import com.lorvirio.view.activity.MainActivity;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainClockTest extends AppTest {

    @Test
    public void mainClockShowsTheCurrentTime() {
        // "hh" is the 12-hour hour, the format the clock is expected to use by default.
        String before = new SimpleDateFormat("hh:mm").format(new Date());
        MainActivity activity = openApp();
        // Gives the clock's first tick time to write tvTime.
        idle(1000);
        String shown = ((TextView) activity.findViewById(R.id.tvTime)).getText().toString();
        String after = new SimpleDateFormat("hh:mm").format(new Date());
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.digital).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivAlarm).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivTimer).getVisibility());
    }

    @Test
    public void theClockStopsWithItsScreen() {
        // setup() takes the activity through create, start and resume, so the clock is running
        // before it is torn down.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        TextView time = screen.get().findViewById(R.id.tvTime);
        screen.pause().stop().destroy();
        time.setText("");
        // After destroy, the cleared text must stay empty through two seconds of ticks, so no
        // update is left running.
        idle(2000);
        assertEquals("", time.getText().toString());
    }

    @Test
    public void mainClockOpensInTheStoredStyle() {
        PrefsManager.getInstance().put("Font_style", "fonts/digital_counter_7.ttf");
        PrefsManager.getInstance().put("DF", Color.GREEN);
        PrefsManager.getInstance().put("Clock", 2);
        PrefsManager.getInstance().put("thindf", 4);
        // The minute hand turns 6 degrees per minute from a base of 270, so minute 15 gives 360
        // and minute 0 gives 270.
        float before = 270 + 6 * Calendar.getInstance().get(Calendar.MINUTE);
        MainActivity activity = openApp();
        float after = 270 + 6 * Calendar.getInstance().get(Calendar.MINUTE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.thin_lime).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.digital).getVisibility());
        ImageView face = activity.findViewById(R.id.clock_number);
        // A stored "thindf" of 4 is expected to give the clock_3 face.
        assertEquals(R.drawable.clock_3, shadowOf(face.getDrawable()).getCreatedFromResId());
        float minuteHand = activity.findViewById(R.id.image_minutes).getRotation();
        assertTrue(String.valueOf(minuteHand), minuteHand == before || minuteHand == after);
        TextView time = activity.findViewById(R.id.tvTime);
        assertEquals("fonts/digital_counter_7.ttf", shadowOf(time.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(Color.GREEN, time.getCurrentTextColor());
    }
}
