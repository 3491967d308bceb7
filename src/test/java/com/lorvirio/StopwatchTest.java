/*
 * Exercises the stopwatch tab through MainActivity. Each start, pause, lap or reset press makes
 * the app start StopwatchService. The test hands that intent to the service itself with deliver(),
 * which builds the service once and reuses it, as a running service receives each new start
 * command. Every press that starts the service has to be followed by exactly one deliver();
 * otherwise the queued intents fall out of step with the presses and a test reads the wrong
 * action. Assertions cover the shown time, lap rows, tab locking, the stop dialog and state kept
 * across a new activity.
 */
package com.lorvirio;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirio.service.StopwatchService;
import com.lorvirio.utils.PrefsManager;
import com.lorvirio.view.activity.MainActivity;
import com.lorvirio.view.fragment.StopwatchFragment;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StopwatchTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until the first delivered intent and shared by every later deliver() call; a test that
     * destroys the service sets it back to null so the next delivery creates a fresh one.
     */
    private ServiceController<StopwatchService> service;

    @Test
    public void stopwatchRunsLapsKeepsItsStateAndAsksBeforeStopping() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        View page = openStopwatch(first.get());
        click(page.findViewById(R.id.ivStart));
        assertEquals("STOPWATCH", deliver().getAction());
        idle(1200);
        assertEquals("00:00:01", text(page, R.id.tvTime));
        // While the stopwatch runs, the first tab is expected not to be clickable; after a reset
        // it becomes clickable again (second test).
        assertFalse(tab(first.get(), 0).isClickable());

        click(page.findViewById(R.id.ivLap));
        assertEquals("lap", deliver().getAction());
        ViewGroup laps = page.findViewById(R.id.lnTime);
        assertEquals(1, laps.getChildCount());
        // The lap row's label is the lap string resource followed by the lap number, here " 1" for
        // the first lap.
        assertEquals(first.get().getString(R.string.lap) + " 1", text(laps, R.id.tvRanked));
        click(page.findViewById(R.id.ivStart));
        assertEquals("PAUSE", deliver().getAction());
        // The paused reading is checked again after this activity is destroyed and a new one
        // opened; the new screen must show it unchanged, with its single lap row.
        String paused = text(page, R.id.tvTime);

        first.pause().stop().destroy();
        MainActivity activity = openApp();
        page = openStopwatch(activity);
        assertEquals(paused, text(page, R.id.tvTime));
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.lnTime)).getChildCount());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, StopwatchService.class);
        // The shadow ActivityManager reports only the services handed to it, so StopwatchService
        // is listed as running before back is pressed.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        activity.onBackPressed();
        idle(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the stopping choice: the test expects a stopService for
        // StopwatchService, the "stw" preference set to 0 and an empty back stack.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(StopwatchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, (int) PrefsManager.getInstance().get("stw", Integer.class, -1));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void resumingAddsToTheTimeBeforeThePauseAndResetClearsIt() {
        MainActivity activity = openApp();
        View page = openStopwatch(activity);
        View start = page.findViewById(R.id.ivStart);
        click(start);
        deliver();
        idle(1500);
        click(start);
        deliver();
        idle(5000);
        click(start);
        deliver();
        idle(1000);
        // The 5000 ms spent paused must not count: the whole sequence spends 7800 ms of idles,
        // which would read at least 00:00:07 if the pause were included.
        assertEquals("00:00:03", text(page, R.id.tvTime));

        click(page.findViewById(R.id.ivReset));
        assertEquals("reset", deliver().getAction());
        assertEquals("00:00:00", text(page, R.id.tvTime));
        // Reset ends the service from inside, through stopSelf, rather than by a stopService call
        // from the app.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(tab(activity, 0).isClickable());
    }

    @Test
    public void anHourRunsOnAsOneHourAndARestartLeftRunningKeepsNoOldLaps() {
        MainActivity activity = openApp();
        View page = openStopwatch(activity);
        click(page.findViewById(R.id.ivStart));
        deliver();
        // Moving the system clock by 61 minutes in one step runs no ticks in between, so the
        // 01:01:00 shown afterwards has to come from the clock difference.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        idle(100);
        assertEquals("01:01:00", text(page, R.id.tvTime));
        click(page.findViewById(R.id.ivLap));
        deliver();
        String lap = text(page.findViewById(R.id.lnTime), R.id.tvTime);
        // The lap text is passed as the failure message, so a mismatch reports what was actually
        // drawn.
        assertTrue(lap, lap.startsWith("01:00:"));

        click(page.findViewById(R.id.ivReset));
        deliver();
        // The service stopped itself, so the system ends it and the next start makes a new one.
        service.destroy();
        // With the field cleared, the next deliver() builds a new service for the restart.
        service = null;
        click(page.findViewById(R.id.ivStart));
        deliver();
        activity.onBackPressed();
        idle(1000);
        page = openStopwatch(activity);
        // A run started after a reset and left going while the page is closed must not bring back
        // laps from before the reset.
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.lnTime)).getChildCount());
    }

    /**
     * The tabs are switched only when tab 1 is not already selected. The stopwatch page is then
     * found among the child fragments of the fragment now shown, and an AssertionError follows if
     * there is none.
     */
    private View openStopwatch(MainActivity activity) {
        click(activity.findViewById(R.id.ivTimer));
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        if (tabs.getSelectedTabPosition() != 1) {
            click(tab(activity, 1));
        }
        Fragment host = shownFragment(activity);
        for (Fragment page : host.getChildFragmentManager().getFragments()) {
            if (page instanceof StopwatchFragment) {
                return page.getView();
            }
        }
        throw new AssertionError("no stopwatch tab");
    }

    /** Hands the intent the app started to StopwatchService, as the system would. */
    private Intent deliver() {
        // getNextStartedService takes intents in the order they were started and consumes each
        // one, which is why presses and deliveries must pair one to one.
        Intent intent = shadowOf(app).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(StopwatchService.class, intent).create();
        }
        // The same controller takes each new intent, and startCommand(0, 0) runs onStartCommand
        // with no flags.
        service.withIntent(intent).startCommand(0, 0);
        idle(100);
        return intent;
    }

    /**
     * A TabLayout's first child is the strip that holds the tab views, so this returns the tab
     * view itself, whose clickable flag the tests check.
     */
    private static View tab(MainActivity activity, int index) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        return ((ViewGroup) tabs.getChildAt(0)).getChildAt(index);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, or NullPointerException if it is
     * missing under parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
