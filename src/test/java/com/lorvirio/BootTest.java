/*
 * Sends a boot-completed broadcast to the app's own package and checks the result. The
 * "check_alarm", "stw" and "Timer" preferences must all read 0 afterwards. Because "LockScreen"
 * was stored as 1, LockScreenService must be started again. Each stored alarm must be armed in the
 * shadowed AlarmManager at its next occurrence.
 */
package com.lorvirio;

import android.app.Application;
import android.content.Intent;

import com.lorvirio.service.LockScreenService;
import com.lorvirio.utils.PrefsManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BootTest extends AlarmAppTest {

    @Test
    public void bootResetsFlagsRestartsLockScreenAndArmsEveryAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // The alarms sit at 00:00 and 23:59, the two ends of the day, so the expected trigger
        // times are computed with nextSecond rather than written in as fixed values.
        int midnight = storeAlarm("0", 0, 0, 1, "Early", 5);
        int late = storeAlarm("246", 23, 59, 0, "Late", 0);
        PrefsManager prefs = PrefsManager.getInstance();
        prefs.put("check_alarm", 1);
        prefs.put("stw", 2);
        prefs.put("Timer", 1);
        prefs.put("LockScreen", 1);

        // Expected times are taken just before the broadcast; triggerAtTime is in milliseconds, so
        // it is divided by 1000 to compare whole seconds.
        long midnightAt = nextSecond(0, 0);
        long lateAt = nextSecond(23, 59);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Lets the queued broadcast reach its receiver before anything is asserted.
        idle(100);

        assertEquals(0, (int) prefs.get("check_alarm", Integer.class));
        assertEquals(0, (int) prefs.get("stw", Integer.class));
        assertEquals(0, (int) prefs.get("Timer", Integer.class));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Exactly two scheduled alarms, one per stored alarm, so nothing is armed twice.
        assertEquals(2, shadowOf(alarmManager()).getScheduledAlarms().size());
        assertEquals(midnightAt, armed(midnight, "abc").triggerAtTime / 1000);
        assertEquals(lateAt, armed(late, "abc").triggerAtTime / 1000);
        // The default of 0 in getIntExtra makes a missing "ALARM" extra fail, since the id of the
        // late alarm is expected instead.
        assertEquals(late, shadowOf(armed(late, "abc").operation).getSavedIntent().getIntExtra("ALARM", 0));
    }
}
