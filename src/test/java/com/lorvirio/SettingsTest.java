/*
 * Taps every row of the settings page once, in order, and checks each row's effect. Time format
 * switches the main clock to 24-hour. The lock screen row starts and then stops LockScreenService
 * with its preference. Review and feedback send store and mail intents, and version shows a
 * dialog. More apps opens the other-apps dialog and clock style opens its page. The default time
 * zone is moved for the test and put back by restoreZone after it.
 */
package com.lorvirio;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvirio.ads.CrsDialogFragment;
import com.lorvirio.service.LockScreenService;
import com.lorvirio.utils.PrefsManager;
import com.lorvirio.view.activity.MainActivity;
import com.lorvirio.view.fragment.ClockStyleFragment2;
import com.lorvirio.view.fragment.SettingFragment;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * Captured when the test instance is created, before the test changes the default zone.
     */
    private final TimeZone savedZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void settingsRowsDoTheirJobs() {
        // The host's part: a time zone where it is now 15:xx, so "HH:mm" differs from "hh:mm".
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Worked example: at 20 UTC this gives (15 - 20 + 36) % 24 - 12 = -5, so GMT-5 makes it
        // 15:xx. Adding 36 keeps the remainder's input positive, and the offset always falls
        // between -12 and +11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - utcHour + 36) % 24 - 12)));
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        MainActivity activity = openApp();
        tapMenu(activity, R.id.item_setting);
        View page = shownFragment(activity).getView();
        assertTrue(shownFragment(activity) instanceof SettingFragment);

        String before = new SimpleDateFormat("HH:mm").format(new Date());
        click(page.findViewById(R.id.lnTimeFormat));
        // Gives the clock time to redraw in the new format.
        idle(1000);
        String shown = ((TextView) activity.findViewById(R.id.tvTime)).getText().toString();
        String after = new SimpleDateFormat("HH:mm").format(new Date());
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        // In 24-hour mode the AM/PM label is INVISIBLE, which hides it but keeps its space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvAM).getVisibility());
        assertEquals(1, (int) PrefsManager.getInstance().get("FORMAT_TIME", Integer.class));

        // The row toggles: the first tap starts the service and stores 1, and the second stops it
        // and stores 0.
        click(page.findViewById(R.id.lnLockScreen));
        assertEquals(LockScreenService.class.getName(), host.getNextStartedService().getComponent().getClassName());
        assertEquals(1, (int) PrefsManager.getInstance().get("LockScreen", Integer.class));
        click(page.findViewById(R.id.lnLockScreen));
        assertEquals(LockScreenService.class.getName(), host.getNextStoppedService().getComponent().getClassName());
        assertEquals(0, (int) PrefsManager.getInstance().get("LockScreen", Integer.class));

        click(page.findViewById(R.id.lnAppReview));
        Intent market = host.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        click(page.findViewById(R.id.lnFeedback));
        Intent chooser = host.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent, which is read from EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        click(page.findViewById(R.id.lnVersion));
        Dialog version = ShadowDialog.getLatestDialog();
        assertTrue(version.isShowing());
        // The dialog text is the version label, then ": 1.0".
        assertEquals(app.getString(R.string.version) + ": 1.0",
                ((TextView) version.findViewById(android.R.id.message)).getText().toString());

        click(page.findViewById(R.id.lnMoreApp));
        // The other-apps dialog is found by the same tag the exit dialog uses.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("CrsDialogFragment") instanceof CrsDialogFragment);

        click(page.findViewById(R.id.lnClockStyle));
        assertTrue(shownFragment(activity) instanceof ClockStyleFragment2);
    }
}
