/*
 * Covers CrsDialogFragment, the other-apps dialog, opened by back press and by the gift menu item.
 * With no list file written, it shows four entries, tapping one opens that app's store page, and
 * its yes button finishes the activity. When a list file is placed in the cache directory, the
 * dialog keeps only the nine highest-prio entries, highest first. Entries that are not live, that
 * name this package or an installed package, and the malformed line are all left out. AsyncTask
 * work runs inline, so every list is loaded before the test reads it.
 */
package com.lorvirio;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvirio.view.activity.MainActivity;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreAppsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loadAppsInline() {
        // Replaces the AsyncTask executor with one that runs each task on the calling thread, so
        // loading finishes inside the triggering call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void exitDialogOffersOtherAppsOpensTheirStorePageAndYesCloses() {
        install("com.example.flashlight");
        MainActivity activity = openApp();
        activity.onBackPressed();
        idle(500);
        // The exit dialog is found by its fragment tag, which is the same for back press and the
        // gift item.
        View dialog = dialogView(activity);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.text_msg).getVisibility());
        GridView grid = dialog.findViewById(R.id.grid_view);
        // These are the four titles shown when no list file has been written.
        assertEquals(Arrays.asList("Weather Now", "Notes Pad", "Daily Steps", "Unit Converter"), titles(grid));

        grid.performItemClick(null, 0, 0);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.weathernow", store.getDataString());

        click(dialog.findViewById(R.id.btn_yes));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loaderKeepsTheNineHighestLiveAppsOfOthers() throws IOException {
        install("com.example.installed");
        StringBuilder lines = new StringBuilder();
        // Eleven live entries with prio 1 to 11 in shuffled order; sorting and keeping nine leaves
        // 11 down to 3, dropping 2 and 1.
        for (int prio : new int[] {4, 9, 1, 11, 6, 2, 8, 10, 3, 7, 5}) {
            lines.append(line(prio, "App " + prio, "com.example.app" + prio, 1));
        }
        // These entries carry prio 50, 60, 70 and 80, so any of them that got through would head
        // the list; their absence shows that each filter works. The last line has no closing brace
        // and no is_live field.
        lines.append(line(50, "Not live", "com.example.notlive", 0))
                .append(line(60, "This app", app.getPackageName(), 1))
                .append(line(70, "Installed", "com.example.installed", 1))
                .append("{\"prio\": 80, \"title\": \"Broken\", \"id\": \"com.example.broken\"\n");
        // The list is written as UTF-8, one JSON object per line, to "cross_apps.txt.replace" in
        // the app's cache directory before the activity opens.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "cross_apps.txt.replace"))) {
            out.write(lines.toString().getBytes("UTF-8"));
        }
        MainActivity activity = openApp();
        tapMenu(activity, R.id.item_gift);
        GridView grid = dialogView(activity).findViewById(R.id.grid_view);
        assertEquals(Arrays.asList("App 11", "App 10", "App 9", "App 8", "App 7", "App 6", "App 5", "App 4", "App 3"),
                titles(grid));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Builds one list line with empty icon_url and res_id; live is written as is_live, 1 or 0.
     */
    private static String line(int prio, String title, String id, int live) {
        return String.format("{\"prio\": %d, \"title\": \"%s\", \"id\": \"%s\", \"icon_url\": \"\", \"res_id\": \"\", \"is_live\": %d}\n",
                prio, title, id, live);
    }

    private static View dialogView(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("CrsDialogFragment").getView();
    }

    /**
     * Asks the adapter for each item view instead of reading grid children, so the titles are read
     * even if the grid has not laid out its items.
     */
    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) item.findViewById(R.id.name)).getText().toString());
        }
        return titles;
    }
}
