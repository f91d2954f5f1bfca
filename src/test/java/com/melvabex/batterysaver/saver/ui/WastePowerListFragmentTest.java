/*
 * Opens MainActivity's power list page over two user apps and one system app, each installed with
 * a real temporary apk file, and checks the rows, the user-app filter, tapping a row, and the list
 * after an app disappears. openPowerList is the entry point for each test: it switches to the page
 * and pumps the main looper until the list has rows. The uninstall test deletes the Notes apk
 * while the details screen would be open and then cycles the activity through pause and resume.
 */
package com.melvabex.batterysaver.saver.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.*;

import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.util.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The power list page (MainActivity page 2) over installed user and system apps. */
@RunWith(RobolectricTestRunner.class)
public class WastePowerListFragmentTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File notesApk;
    private ActivityController<MainActivity> controller;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetBatteryCache();
        // The Notes file is kept so that a test can delete it to make Notes look uninstalled.
        notesApk = install("com.example.notes", "com.example.notes", "Notes", 0);
        install("com.example.maps", "com.example.maps:nav", "Maps", 0); // runs in a process of its own name
        install("com.android.phone", "com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
    }

    private File install(String pkg, String process, String label, int flags) throws Exception {
        File apk = tmp.newFile(pkg + ".apk");
        TestSupport.installApp(pkg, process, label, flags, apk.getPath());
        return apk;
    }

    /**
     * Clicking waste_power switches to the list page; the loop then pumps for up to 100 rounds of
     * 100 ms until an adapter is set and has rows.
     */
    private void openPowerList() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.waste_power).performClick();
        list = controller.get().findViewById(R.id.applist);
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(getMainLooper());
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getCount() == 0); i++) {
            looper.poll(100);
            looper.idle();
        }
    }

    /**
     * A null convertView makes the adapter build a new row for each call.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> rowNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(text(row(i), R.id.appname));
        return names;
    }

    @Test
    public void listsAppsFiltersSystemAppsAndTapOpensDetails() {
        openPowerList();
        CheckBox onlyUserApps = controller.get().findViewById(R.id.select_system);
        // The box starts checked, which hides the system app Phone.
        assertTrue(onlyUserApps.isChecked());
        assertEquals(Arrays.asList("Notes", "Maps"), rowNames());
        View notesRow = row(0);
        assertNotNull(((BitmapDrawable) ((ImageView) notesRow.findViewById(R.id.icon)).getDrawable()).getBitmap());
        assertEquals("管理", text(notesRow, R.id.check));
        // A user app row shows only the check button; the close and closed views stay gone.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), Arrays.asList(notesRow.findViewById(R.id.check)
                .getVisibility(), notesRow.findViewById(R.id.close).getVisibility(), notesRow.findViewById(R.id.closed).getVisibility()));

        // Unchecking adds Phone at the end with the label 查看 instead of 管理; checking again hides
        // it.
        onlyUserApps.performClick();
        assertEquals(Arrays.asList("Notes", "Maps", "Phone"), rowNames());
        assertEquals("查看", text(row(2), R.id.check));
        onlyUserApps.performClick();
        assertEquals(Arrays.asList("Notes", "Maps"), rowNames());

        // The details intent names the package, com.example.maps, not its process name
        // com.example.maps:nav.
        list.performItemClick(row(1), 1, 1);
        Intent details = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.maps", details.getDataString());
    }

    @Test
    public void appUninstalledFromDetailsIsGoneOnReturn() {
        openPowerList();
        list.performItemClick(row(0), 0, 0);
        // Removing the apk while the details screen is in front stands in for an uninstall done
        // there.
        assertTrue(notesApk.delete());

        // Coming back through pause and resume must reload the list, and Notes is no longer in it.
        controller.pause().resume();

        assertEquals(Arrays.asList("Maps"), rowNames());
    }
}
