/*
 * Drives the waste check screen through Robolectric with a cached battery reading and five
 * installed apps, one of them a system app, and checks the scan list, the save animation, the
 * result page and the time formatters. setUp seeds the shared BatteryCache and the package list
 * before every test, so every test starts with the same data. Background work is advanced by
 * pollUntil, which pumps the paused main looper until a condition holds, and the assertions read
 * the views only after that.
 */
package com.melvabex.batterysaver.saver.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.melvabex.batterysaver.BatteryCache;
import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.TestSupport;
import com.melvabex.batterysaver.saver.model.BatteryModel;
import com.melvabex.batterysaver.saver.utils.BatteryUtils;
import com.melvabex.batterysaver.saver.utils.InstalledAppLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.*;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The waste check screen: scan, save, and the result with its figures. */
@RunWith(RobolectricTestRunner.class)
public class WasteCheckActivityTest {

    private WasteCheckActivity activity;

    @Before
    public void setUp() {
        // BatteryCache is static, so it is cleared first; otherwise save mode or an app list left
        // by another test would change what this screen shows.
        TestSupport.resetBatteryCache();
        BatteryCache.saveLevel(55);
        // Voltage 4012 is in millivolts and temperature 287 is in tenths of a degree, so the
        // result page is expected to show them as 4.01V and 28.7℃.
        BatteryCache.saveBatteryModel(new BatteryModel(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4012).putExtra(BatteryManager.EXTRA_TEMPERATURE, 287)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")));
        // Phone carries FLAG_SYSTEM and the other four have no flags, which is what lets the tests
        // check that system apps stay out of the scan list and the top three.
        install("com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
        for (String name : new String[] {"Notes", "Maps", "Mail", "Chat"}) install("com.example." + name, name, 0);
    }

    private static void install(String pkg, String label, int flags) {
        TestSupport.installApp(pkg, pkg, label, flags, null);
    }

    /**
     * Up to 100 rounds, each waiting up to 100 ms for queued work and then running it. It returns
     * quietly when the limit is reached, so a condition that never holds shows up as a failure in
     * the assertion that follows.
     */
    private static void pollUntil(BooleanSupplier done) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(getMainLooper());
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            looper.poll(100);
            looper.idle();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> texts(int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(text(id));
        return texts;
    }

    /**
     * Each position gets a fresh holder of view type 0 that is bound directly, so every adapter
     * item is read, not only the rows laid out on screen.
     */
    private List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.appname)).getText().toString());
        }
        return names;
    }

    private boolean resultShown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof WasteResultFragment;
    }

    /**
     * The regex gives each percentage a band of five values (30–34, 20–24, 10–14), so the three
     * figures must fall in decreasing order.
     */
    private void assertTopThree(String... names) {
        pollUntil(() -> text(R.id.appname3).length() > 0);
        assertEquals(Arrays.asList(names), texts(R.id.appname1, R.id.appname2, R.id.appname3));
        String degrees = texts(R.id.waste_degree1, R.id.waste_degree2, R.id.waste_degree3).toString();
        assertTrue(degrees, degrees.matches("\\[3[0-4]%, 2[0-4]%, 1[0-4]%]"));
    }

    @Test
    public void scanSaveAndResult() {
        activity = Robolectric.buildActivity(WasteCheckActivity.class).setup().get();
        assertEquals("耗电检测", text(R.id.center_title));
        RecyclerView list = activity.findViewById(R.id.check_waste_view);
        TextView count = activity.findViewById(R.id.waste_power_apps);
        View save = activity.findViewById(R.id.save_power);

        // The save button appearing marks the end of the scan; only then are the rows and the
        // count of 4 complete.
        pollUntil(() -> save.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Notes", "Maps", "Mail", "Chat"), rowNames(list));
        assertEquals("4", count.getText().toString());
        assertEquals("2小时12分钟", text(R.id.delay_time));

        save.performClick();
        List<String> counts = new ArrayList<>();
        // On every pump the count label must equal the adapter size, and each new value is
        // recorded until the result fragment replaces the list.
        pollUntil(() -> {
            String shown = count.getText().toString();
            assertEquals(shown, "" + list.getAdapter().getItemCount());
            if (!counts.contains(shown)) counts.add(shown);
            return resultShown();
        });
        // More than two distinct values ending in "0" means the apps were removed one after
        // another rather than all at once.
        assertTrue(counts.toString(), counts.size() > 2 && counts.get(counts.size() - 1).equals("0"));
        assertTrue(BatteryCache.isSaveModeEnabled());

        // Health, technology, temperature, voltage, three usage times, account and added time,
        // read in this order from the result page.
        assertEquals(Arrays.asList("良好", "Li-ion", "28.7℃", "4.01V", "6小时36分钟", "7小时55分钟", "7小时2分钟", "1", "2小时12分钟"),
                texts(R.id.battery_health, R.id.power_type, R.id.battery_tempreture, R.id.power_voltage,
                        R.id.three_g_time, R.id.play_video, R.id.wifi_online, R.id.account, R.id.add_time));
        assertTopThree("Notes", "Maps", "Mail");

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultTopThreeAreUserAppsWhenEveryAppIsCached() {
        // The cache here holds every installed app with a system app first, as the next assertion
        // confirms, so the result must skip it to list Notes, Maps and Mail.
        BatteryCache.setAppList(InstalledAppLoader.getAllInstalledApps(RuntimeEnvironment.getApplication()));
        assertFalse(BatteryCache.getAppList().get(0).isUserApp());
        activity = Robolectric.buildActivity(WasteCheckActivity.class).setup().get();

        // Calling onScanFinished directly goes to the result without a save click.
        activity.onScanFinished();
        pollUntil(this::resultShown);

        assertTopThree("Notes", "Maps", "Mail");
    }

    @Test
    public void timeFormatsAtTheirEdges() {
        // Edge inputs: full charge, zero, and the smallest nonzero value of each formatter.
        assertEquals("充电完成", BatteryUtils.formatRemainingTime(100));
        assertEquals("电量太低请充电", BatteryUtils.formatLowBatteryTime(0));
        assertEquals("2分钟", BatteryUtils.formatLowBatteryTime(1));
        assertEquals("电量太低请充电", BatteryUtils.formatChargeTime(0, 0.75));
        assertEquals("4分钟", BatteryUtils.formatChargeTime(1, 0.75));
    }
}
