/*
 * Opens the clock style page from settings and checks that each pick is written to preferences and
 * applied at once to the main clock's views. The digital tab's font and colour picks land in
 * "Font_style", "Color" and "DF", and in the typeface and text colour of tvTime. The analog tab's
 * pick lands in "Clock" and "thindf", shows the thin_lime view in place of the digital one and
 * swaps the clock face drawable. Every page lookup goes through the page helper, so each check is
 * tied to the tab the pager is actually on.
 */
package com.lorvirio;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.utils.PrefsManager;
import com.lorvirio.view.activity.MainActivity;
import com.lorvirio.view.adapter.ClockPagerAdapter;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ClockStyleTest extends AppTest {

    @Test
    public void eachStyleChoiceIsStoredAndShownOnTheMainClock() {
        MainActivity activity = openApp();
        tapMenu(activity, R.id.item_setting);
        click(activity.findViewById(R.id.lnClockStyle));
        View screen = shownFragment(activity).getView();
        ViewPager pager = screen.findViewById(R.id.viewPager);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        TextView time = activity.findViewById(R.id.tvTime);

        assertEquals(activity.getString(R.string.text_digital_clock), tabs.getTabAt(0).getText().toString());
        View digitalPage = page(pager, 0);
        assertEquals(View.VISIBLE, digitalPage.findViewById(R.id.viewDigital).getVisibility());
        assertEquals(View.GONE, digitalPage.findViewById(R.id.viewThinLime).getVisibility());
        click(digitalPage.findViewById(R.id.digitalStyle2));
        assertEquals("fonts/light_led_board-7.ttf", PrefsManager.getInstance().get("Font_style", String.class));
        // Robolectric's typeface shadow records the asset path as the family name, so the same
        // path string is expected here as in the preference.
        assertEquals("fonts/light_led_board-7.ttf", shadowOf(time.getTypeface()).getFontDescription().getFamilyName());

        click(digitalPage.findViewById(R.id.tvChangeColor));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> red = new ArrayList<>();
        // The red swatch is found by its content description, and the colour is only applied once
        // the positive button is pressed.
        picker.getWindow().getDecorView().findViewsWithText(red, "#FF0000", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        click(red.get(0));
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Color.RED, (int) PrefsManager.getInstance().get("Color", Integer.class));
        // A single colour pick is stored under both "Color" and "DF".
        assertEquals(Color.RED, (int) PrefsManager.getInstance().get("DF", Integer.class));
        assertEquals(Color.RED, time.getCurrentTextColor());

        assertEquals(activity.getString(R.string.text_analog_clock), tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        // Selecting the tab moves the pager; the idle gives the page switch time to finish before
        // the page helper asserts the current item.
        idle(500);
        View analogPage = page(pager, 1);
        assertEquals(View.VISIBLE, analogPage.findViewById(R.id.viewThinLime).getVisibility());
        assertEquals(View.GONE, analogPage.findViewById(R.id.viewDigital).getVisibility());
        click(analogPage.findViewById(R.id.thinStyle2));
        assertEquals(2, (int) PrefsManager.getInstance().get("Clock", Integer.class));
        // Picking the second thin style stores 2 under "Clock" but 3 under "thindf", so the two
        // keys do not hold the same number.
        assertEquals(3, (int) PrefsManager.getInstance().get("thindf", Integer.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.thin_lime).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.digital).getVisibility());
        ImageView face = activity.findViewById(R.id.clock_number);
        // On the main screen the face drawable is expected to be R.drawable.clock for this pick.
        assertEquals(R.drawable.clock, shadowOf(face.getDrawable()).getCreatedFromResId());
    }

    /**
     * Asserts that the pager is on the requested position before returning that adapter fragment's
     * view, so a tab switch that did not happen fails here and not later as a wrong visibility.
     */
    private static View page(ViewPager pager, int position) {
        assertEquals(position, pager.getCurrentItem());
        return ((ClockPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }
}
