/*
 * Checks that when no ad loads under Robolectric, the banner stays gone and the settings and alarm
 * screens still open from the toolbar and the main screen.
 */
package com.lorvirio;

import android.view.View;

import com.lorvirio.view.activity.MainActivity;
import com.lorvirio.view.fragment.AlarmListFragment;
import com.lorvirio.view.fragment.SettingFragment;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTest {

    @Test
    public void noAdLoadsTheBannerStaysHiddenAndScreensStillOpen() {
        MainActivity activity = openApp();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        tapMenu(activity, R.id.item_setting);
        assertTrue(shownFragment(activity) instanceof SettingFragment);
        activity.onBackPressed();
        // Lets the back navigation settle before the next click.
        idle(500);
        click(activity.findViewById(R.id.ivAlarm));
        assertTrue(shownFragment(activity) instanceof AlarmListFragment);
        // No activity was started, so neither tap left the app.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
