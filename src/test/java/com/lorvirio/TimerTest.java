/*
 * Exercises the timer tab. The test sets values on the minute and second wheels and presses start.
 * It reads the StartService or StopService intent the app started and builds TimerService from it
 * by hand, numbering start commands 1, 2, 3… as the system would. The countdown, the tab locking,
 * the activity started when time runs out and the private MediaPlayer are then checked. One test
 * covers choosing a sound in the sound tab and its label. Another makes the chosen song fail to
 * load and expects the built-in alarm resource instead.
 */
package com.lorvirio;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirio.service.TimerService;
import com.lorvirio.utils.PrefsManager;
import com.lorvirio.view.activity.MainActivity;
import com.lorvirio.view.fragment.TimerFragment;
import com.shawnlin.numberpicker.NumberPicker;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimerTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void timerCountsDownLocksTheTabsAndRingsAtZero() {
        MainActivity activity = openApp();
        click(activity.findViewById(R.id.ivTimer));
        NumberPicker minutes = activity.findViewById(R.id.numberMin);
        NumberPicker seconds = activity.findViewById(R.id.numberSecond);
        View start = activity.findViewById(R.id.ivStartTimer);

        pick(minutes, 0);
        click(start);
        // A zero-minute start before any seconds are picked is expected to be refused with a
        // toast, and no service may be started.
        assertEquals(activity.getString(R.string.choose_time_timer), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        pick(seconds, 3);
        click(start);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("StartService", started.getAction());
        // The 3 picked seconds travel as 3000 ms in the TIME extra; the Volume extra is expected
        // at 7 without the test setting any volume.
        assertEquals(3000L, started.getLongExtra("TIME", 0));
        assertEquals(7, started.getIntExtra("Volume", -1));
        ServiceController<TimerService> service = Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
        idle(1100);
        // The seconds wheel itself counts down from 3 to 2 and is disabled while running, so the
        // picker doubles as the countdown display.
        assertEquals(2, seconds.getValue());
        assertFalse(seconds.isEnabled());
        assertFalse(tab(activity, 1).isClickable());

        // Pressing start again while counting sends StopService instead of a second start.
        click(start);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("StopService", stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        idle(3000);
        // The 3000 ms idled are more than the 2 s that were left, yet no activity may be started,
        // so a stopped timer must never ring.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(seconds.isEnabled());
        assertTrue(tab(activity, 1).isClickable());

        click(start);
        service = Robolectric.buildService(TimerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 3);
        idle(2500);
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals(3, ring.getIntExtra("DATA", 0));
        // mediaPlayer is a private field read by reflection, so renaming it in TimerService breaks
        // this test.
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        // The ring intent reopens MainActivity, which is expected to show the completion button
        // and label.
        MainActivity ringing = openApp(ring);
        assertEquals(View.VISIBLE, ringing.findViewById(R.id.completeTimer).getVisibility());
        assertEquals(View.VISIBLE, ringing.findViewById(R.id.tvTimer).getVisibility());
        click(ringing.findViewById(R.id.completeTimer));
        // Tapping the completion button starts the service once more; delivering that intent as
        // start 4 must make it stop itself.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 4);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Any player state other than STARTED passes, so stopped, paused or released players all
        // count as silenced.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(View.GONE, ringing.findViewById(R.id.completeTimer).getVisibility());
    }

    @Test
    public void timerSoundIsPickedInTheSoundTabAndNamedOnTheTimer() {
        MainActivity activity = openApp();
        click(activity.findViewById(R.id.ivTimer));
        click(activity.findViewById(R.id.lnPickSound));
        Fragment picker = shownFragment(activity);
        // The picker's first child fragment is the sound tab.
        Fragment soundTab = picker.getChildFragmentManager().getFragments().get(0);
        click(soundTab.getView().findViewById(R.id.viewMorning));
        // The choice is stored as a string under "song_timer" and is sent later as the FileSong
        // extra.
        assertEquals("3", PrefsManager.getInstance().get("song_timer", String.class));

        activity.onBackPressed();
        idle(500);
        TextView sound = activity.findViewById(R.id.defaultSound);
        assertEquals(activity.getString(R.string.morning_mp3), sound.getText().toString());
        click(activity.findViewById(R.id.ivStartTimer));
        assertEquals("3", shadowOf(app).getNextStartedService().getStringExtra("FileSong"));

        activity.onBackPressed();
        idle(500);
        click(activity.findViewById(R.id.ivTimer));
        sound = activity.findViewById(R.id.defaultSound);
        // The label is looked up again after the page is left and reopened, so it must survive the
        // page being rebuilt.
        assertEquals(activity.getString(R.string.morning_mp3), sound.getText().toString());
    }

    @Test
    public void aTimerLeftRunningTicksOnceASecondAndRingsTheAlarmWhenItsSongIsGone() {
        String lost = "/sdcard/Music/lost.mp3";
        // setDataSource on this path now throws the IOException, as it would for a deleted file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(lost)), new IOException("deleted"));
        PrefsManager.getInstance().put("song_timer", "Lost");
        PrefsManager.getInstance().put("file_timer", lost);
        MainActivity activity = openApp();
        click(activity.findViewById(R.id.ivTimer));
        click(activity.findViewById(R.id.ivStartTimer));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(lost, started.getStringExtra("FileSong"));
        ServiceController<TimerService> service = Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
        idle(5000);
        // After 5 s of counting, exactly one message is queued for the timer's handler, so each
        // tick schedules only the next one and ticks never pile up.
        assertEquals(1, pendingOn(TimerFragment.handler));

        activity.onBackPressed();
        // The activity has been backed out, so only the service is left to ring within these 60 s.
        idle(60000);
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("DATA", 0));
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "mediaPlayer");
        assertTrue(player.isPlaying());
        // The song could not be loaded, so the player is expected to fall back to the bundled
        // alarm resource.
        assertEquals(R.raw.alarm, shadowOf(player).getSourceResId());
    }

    /** Messages and runnables waiting in the main queue for this handler. */
    private static int pendingOn(Handler handler) {
        // Walks the main MessageQueue's private linked list, from its mMessages head through each
        // message's next field, counting the entries whose target is this handler.
        int count = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getTarget() == handler) {
                count++;
            }
        }
        return count;
    }

    /** Sets the value as a scroll of the wheel does: through the picker, which tells its listener. */
    private static void pick(NumberPicker picker, int value) {
        // setValueInternal with true notifies the value-change listener; the public setValue
        // passes false in Android's NumberPicker, from which this picker is derived, so it would
        // not.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    private static View tab(MainActivity activity, int index) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Same lookup as in StopwatchTest: index picks a tab view out of the TabLayout's strip.
        return ((ViewGroup) tabs.getChildAt(0)).getChildAt(index);
    }
}
