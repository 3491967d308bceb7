package com.lorvirio;

import android.view.View;
import android.widget.TextView;

import com.lorvirio.view.activity.MainActivity;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainClockTest extends AppTest {

    @Test
    public void mainClockShowsTheCurrentTime() {
        String before = new SimpleDateFormat("hh:mm").format(new Date());
        MainActivity activity = openApp();
        idle(1000);
        String shown = ((TextView) activity.findViewById(R.id.tvTime)).getText().toString();
        String after = new SimpleDateFormat("hh:mm").format(new Date());
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.digital).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivAlarm).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivTimer).getVisibility());
    }
}
