/*
 * Checks the sound picker opened from a new alarm's form. One tab lists the bundled sounds and one
 * lists device music read from MediaStore. Each pick must be stored in preferences and shown in
 * the form's tvSound, and the picked music must end up in the saved alarm row. Music is registered
 * under MediaStore's external audio authority, so the picker's query is answered with its two
 * songs.
 */
package com.lorvirio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.lorvirio.utils.PrefsManager;
import com.lorvirio.view.activity.MainActivity;
import com.lorvirio.view.fragment.SoundPickerFragment;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SoundPickerTest extends AlarmAppTest {

    /** The device's music as MediaStore serves it, in the columns asked for. */
    public static class Music extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns; RowBuilder.add by column
            // name skips any column not in that projection, so one row works for any column set
            // asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.newRow().add(Media._ID, 11).add(Media.TITLE, "Alpha").add(Media.ARTIST, "Ann").add(Media.DATA, "/music/alpha.mp3");
            cursor.newRow().add(Media._ID, 12).add(Media.TITLE, "Beta").add(Media.ARTIST, "Bob").add(Media.DATA, "/music/beta.mp3");
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickerOffersBundledSoundsAndDeviceMusicAndNamesTheChoice() {
        // The provider has to be registered before the form opens so that the music tab's query
        // reaches it.
        Robolectric.setupContentProvider(Music.class, Media.EXTERNAL_CONTENT_URI.getAuthority());
        MainActivity activity = openAlarmList();
        click(activity.findViewById(R.id.btnAddAlarm));
        Fragment form = shownFragment(activity);
        click(view(form, R.id.sound));
        Fragment picker = shownFragment(activity);
        assertTrue(picker instanceof SoundPickerFragment);
        TabLayout tabs = view(picker, R.id.tabLayout);
        assertEquals("Sound Music", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        ViewPager pager = view(picker, R.id.viewPager);

        // instantiateItem returns each page's fragment so that its views can be read directly.
        Fragment sounds = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        for (int row : new int[]{R.id.viewAlarm, R.id.viewIphone, R.id.viewMorning, R.id.viewSuperAlarm}) {
            assertTrue(view(sounds, row).isShown());
        }
        click(view(sounds, R.id.viewMorning));
        // The morning sound is stored as the string "3", and the form shows its name from
        // R.string.morning_mp3.
        assertEquals("3", PrefsManager.getInstance().get("song", String.class));
        assertEquals(activity.getString(R.string.morning_mp3), text(view(form, R.id.tvSound)));

        Fragment music = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        RecyclerView songs = view(music, R.id.rvSong);
        assertTrue(songs.isShown());
        // Two song rows, one for each row of the Music cursor.
        assertEquals(2, songs.getChildCount());
        assertEquals("Alpha - Ann", text(songs.getChildAt(0).findViewById(R.id.tvNameSong)));
        click(songs.getChildAt(1));
        // A music pick stores "Title - Artist" under "song" and the file path under "FileSong".
        assertEquals("Beta - Bob", PrefsManager.getInstance().get("song", String.class));
        assertEquals("/music/beta.mp3", PrefsManager.getInstance().get("FileSong", String.class));
        assertEquals("Beta - Bob", text(view(form, R.id.tvSound)));

        // Back returns to the form, whose fragment is still the one held in form.
        activity.onBackPressed();
        idle(500);
        click(view(form, R.id.tvSave));
        // In the saved row, the sound field joins the song name and its file path with "|".
        assertTrue(row(database().getAllAlarms().get(0)).contains(" sound Beta - Bob|/music/beta.mp3 "));
    }
}
