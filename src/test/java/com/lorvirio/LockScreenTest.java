/*
 * Starts LockScreenService directly and checks the overlay it adds to the window manager when the
 * screen turns on. The overlay must show the analog clock in the stored style and survive a short
 * slide. A slide past a third of the screen width must remove it, after which its clock text stops
 * updating. Once the service is destroyed, a screen-on broadcast adds no overlay at all.
 */
package com.lorvirio;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.service.LockScreenService;
import com.lorvirio.utils.PrefsManager;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockScreenTest extends AppTest {

    @Test
    public void screenOnShowsTheStoredClockAndASlidePastAThirdRemovesIt() {
        // "Clock" 2 selects the analog view and "thindf" 2 selects the clock_1_blue face.
        PrefsManager.getInstance().put("Clock", 2);
        PrefsManager.getInstance().put("thindf", 2);
        ServiceController<LockScreenService> controller = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 0);
        LockScreenService service = controller.get();
        // The window manager shadow lists the views added to it, which is how the presence of the
        // overlay is checked.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));

        service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(500);
        List<View> shown = windows.getViews();
        assertEquals(1, shown.size());
        View overlay = shown.get(0);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.thin_lime).getVisibility());
        assertEquals(View.GONE, overlay.findViewById(R.id.digital).getVisibility());
        ImageView face = overlay.findViewById(R.id.clock_number);
        assertEquals(R.drawable.clock_1_blue, shadowOf(face.getDrawable()).getCreatedFromResId());

        View lock = overlay.findViewById(R.id.lock_screen);
        int width = service.getResources().getDisplayMetrics().widthPixels;
        // A quarter of the width is below the one-third threshold and half is above it; with a
        // width of 480, a slide of 120 keeps the overlay and a slide of 240 removes it.
        slide(lock, width / 4);
        assertEquals(1, windows.getViews().size());
        slide(lock, width / 2);
        assertTrue(windows.getViews().isEmpty());
        TextView time = overlay.findViewById(R.id.tvTime);
        // The text is cleared and two seconds pass; if the clock still ticked after removal, it
        // would have written the time back.
        time.setText("");
        idle(2000);
        assertEquals("", time.getText().toString());

        controller.destroy();
        // The same broadcast after destroy must add nothing, so the screen-on receiver has to be
        // gone with the service.
        service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(500);
        assertTrue(windows.getViews().isEmpty());
    }

    /**
     * Sends down, move and up events 50 ms apart at the same height, moving right by distance, and
     * then idles so that any removal posted by the gesture can run.
     */
    private static void slide(View view, float distance) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + distance, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10 + distance, 100, 0));
        idle(500);
    }
}
