package com.lorvirio;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lorvirio.service.AlarmService;
import com.lorvirio.service.StopwatchService;
import com.lorvirio.utils.PrefsManager;
import com.lorvirio.view.activity.MainActivity;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * The host's part for every test: a fresh app (statics that outlive Robolectric's new
 * Application are cleared), media the device can play, and MainActivity opened as the launcher
 * opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTest {

    @Before
    public void resetHost() throws Exception {
        Field prefs = PrefsManager.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        AlarmService.ringingState = 0;
        StopwatchService.isRunning = 0;
        // Ten minutes of sound: a looping player under Robolectric stalls the clock after many short loops.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    protected MainActivity openApp() {
        return openApp(launchIntent());
    }

    protected MainActivity openApp(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(200);
        return activity;
    }

    protected Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    protected static void click(View view) {
        view.performClick();
        idle(500);
    }

    /** Taps a toolbar menu item as the action bar does. */
    protected static void tapMenu(MainActivity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        idle(500);
    }

    /** The screen shown in MainActivity's container. */
    protected static Fragment shownFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.lnMainTain);
    }
}
