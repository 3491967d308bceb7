/*
 * Checks the two home-screen clock widget providers, one that sets text and one that sets a
 * bitmap. LauncherWidgetHost makes a provider-wide update reach every widget id created for that
 * provider, so the views can be read back per widget. Each round blanks both views, idles a second
 * and expects both to be redrawn. After onDisabled, the views stay blank while time passes.
 */
package com.lorvirio;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lorvirio.widget.WidgetDigital;
import com.lorvirio.widget.WidgetDigital21;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = WidgetTest.LauncherWidgetHost.class)
public class WidgetTest extends AppTest {

    /** The host's part: like a launcher, an update for a provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class LauncherWidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds returns the ids made by createWidget for this provider, and each one
            // gets the same RemoteViews through the per-id update.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void widgetsShowTheTimeAndRefreshEverySecond() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int textWidget = widgets.createWidget(WidgetDigital21.class, R.layout.widget_digital21);
        int bitmapWidget = widgets.createWidget(WidgetDigital.class, R.layout.widget_digital);

        // Two rounds show that the refresh repeats each second rather than happening only once
        // after creation.
        for (int second = 1; second <= 2; second++) {
            ((TextView) widgets.getViewFor(textWidget).findViewById(R.id.tvTime)).setText("");
            ((ImageView) widgets.getViewFor(bitmapWidget).findViewById(R.id.tvTime)).setImageDrawable(null);
            String before = new SimpleDateFormat(" HH:mm").format(new Date());
            idle(1000);
            // The minute may roll over during the idled second, so the time formatted before and
            // after are both accepted, each with the leading space the widget text carries.
            String after = new SimpleDateFormat(" HH:mm").format(new Date());
            String shown = ((TextView) widgets.getViewFor(textWidget).findViewById(R.id.tvTime)).getText().toString();
            assertTrue(shown, shown.equals(before) || shown.equals(after));
            ImageView timeBitmap = widgets.getViewFor(bitmapWidget).findViewById(R.id.tvTime);
            // The cast fails unless the widget drew a BitmapDrawable.
            assertNotNull(((BitmapDrawable) timeBitmap.getDrawable()).getBitmap());
        }

        // onDisabled is what a provider receives once its last widget is removed; after it the
        // views are blanked, and 2 s pass with nothing allowed to redraw them.
        new WidgetDigital21().onDisabled(RuntimeEnvironment.getApplication());
        new WidgetDigital().onDisabled(RuntimeEnvironment.getApplication());
        ((TextView) widgets.getViewFor(textWidget).findViewById(R.id.tvTime)).setText("");
        ((ImageView) widgets.getViewFor(bitmapWidget).findViewById(R.id.tvTime)).setImageDrawable(null);
        idle(2000);
        assertEquals("", ((TextView) widgets.getViewFor(textWidget).findViewById(R.id.tvTime)).getText().toString());
        assertNull(((ImageView) widgets.getViewFor(bitmapWidget).findViewById(R.id.tvTime)).getDrawable());
    }
}
