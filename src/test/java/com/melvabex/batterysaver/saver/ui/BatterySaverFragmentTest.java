/*
 * Tests the save-power page of the main activity. The page is opened through its tab, then fed
 * sticky battery broadcasts and setting changes, and its texts, icons and the system settings are
 * read back. One test covers the battery figures, the loaded app-usage list, the Wi-Fi toggle, the
 * links to the waste check, and that every receiver the page registered is gone after destroy.
 * Other tests step the brightness and screen-timeout controls, and check the estimate formula in
 * BatteryUtils against the usage ratio and save mode held in BatteryCache.
 */
package com.melvabex.batterysaver.saver.ui;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.melvabex.batterysaver.BatteryCache;
import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.TestSupport;
import com.melvabex.batterysaver.saver.model.BatteryModel;
import com.melvabex.batterysaver.saver.utils.BatteryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import static android.os.BatteryManager.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The cast assumes the paused looper mode, which poll and idleFor need.
     */
    private final ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(getMainLooper());
    private View page;

    @Before
    public void resetCache() {
        TestSupport.resetBatteryCache();
    }

    /**
     * Clicks the save-power tab and takes fragment 0's view. The looper is idled after setup and
     * after the click, so posted work runs before any view is read.
     */
    private ActivityController<MainActivity> startPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        looper.idle();
        controller.get().findViewById(R.id.save_power).performClick();
        looper.idle();
        page = controller.get().getSupportFragmentManager().getFragments().get(0).getView();
        return controller;
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        looper.idle();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Temperature is in tenths of a degree and voltage in millivolts, so 287 and 3812 show as
     * 28.7℃ and 3.81V.
     */
    private static Intent battery(int level, int scale, int plugged, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_LEVEL, level).putExtra(EXTRA_SCALE, scale)
                .putExtra(EXTRA_TEMPERATURE, 287).putExtra(EXTRA_VOLTAGE, 3812).putExtra(EXTRA_PLUGGED, plugged)
                .putExtra(EXTRA_STATUS, status).putExtra(EXTRA_TECHNOLOGY, "Li-ion");
    }

    @Test
    public void batteryBroadcastFillsFiguresTogglesFollowSystemAndWasteCheckOpens() {
        for (String label : new String[]{"Alpha", "Beta", "Gamma"}) {
            // Flags 0 marks each as a non-system app, so all three can appear in the usage list.
            TestSupport.installApp("com.example." + label, "com.example." + label, label, 0, "/data/app/" + label + ".apk");
        }
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        // Counted before the start, so the end of the test can show the page removed everything it
        // added.
        int receiversBefore = shadowOf(app).getRegisteredReceivers().size();
        ActivityController<MainActivity> controller = startPage();

        // Level 40 on scale 50 is 80%. The estimate is 1440 * 0.80 * 0.85 = 979.2, shown as 979
        // min, which is 16 h 19 min.
        app.sendStickyBroadcast(battery(40, 50, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
        // Four seconds of simulated time let delayed posts run before the figures are read.
        looper.idleFor(Duration.ofSeconds(4));
        assertEquals(80f, ((CircularProgressBar) page.findViewById(R.id.batter_progress)).getProgress(), 0.01f);
        assertEquals("80%", text(R.id.battery_degree));
        assertEquals("28.7℃", text(R.id.temperature));
        assertEquals("3.81V", text(R.id.power_voltage));
        assertEquals("USB", text(R.id.power_type));
        assertEquals("16小时19分钟", text(R.id.use_time)); // 1440 min * 80% * 0.85 = 979 min
        assertEquals(View.VISIBLE, page.findViewById(R.id.waterwave_view).getVisibility());
        app.sendStickyBroadcast(battery(40, 50, 0, BATTERY_STATUS_DISCHARGING));
        looper.idle();
        assertEquals("电池", text(R.id.power_type));
        assertEquals(View.GONE, page.findViewById(R.id.waterwave_view).getVisibility());
        // A zero level while charging must still render as 0%.
        app.sendStickyBroadcast(battery(0, 100, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING));
        looper.idle();
        assertEquals("0%", text(R.id.battery_degree));

        // Runs up to 100 rounds, each waiting up to 100 ms for a message from the loading thread,
        // and stops once the third name is filled.
        for (int i = 0; i < 100 && text(R.id.appname3).isEmpty(); i++) { // apps load on a thread
            looper.poll(100);
            looper.idle();
        }
        // Names are compared as a set because the order of the three rows is not pinned; the
        // shares are held only to ranges.
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta", "Gamma")),
                new HashSet<>(Arrays.asList(text(R.id.appname1), text(R.id.appname2), text(R.id.appname3))));
        assertTrue(text(R.id.waste_degree1).matches("3[0-4]%") && text(R.id.waste_degree3).matches("1[0-4]%"));
        assertNotEquals(R.drawable.app_icon_default, icon(R.id.icon1));

        // The click changes Wi-Fi itself; the icon and check box update only on the state-changed
        // broadcast that follows.
        click(R.id.wifi_container);
        assertTrue(wifi.isWifiEnabled());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        looper.idle();
        assertEquals(R.drawable.wifi_on, icon(R.id.wifi));
        assertTrue(((CheckBox) page.findViewById(R.id.wifi_text)).isChecked());

        // Both the waste-check button and the progress ring must open the same activity.
        for (int id : new int[]{R.id.waste_check, R.id.batter_progress}) {
            click(id);
            assertEquals(WasteCheckActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        controller.pause().stop().destroy();
        // An equal count proves the page left no receiver registered after destroy.
        assertEquals(receiversBefore, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void brightnessStepsThrough25To125To255ToAutoAndBack() {
        ContentResolver resolver = app.getContentResolver();
        // Stored before the page starts, so the first icon is read from the setting.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 25);
        Window window = startPage().get().getWindow();
        assertEquals(R.drawable.screen_light10, icon(R.id.screen_light));
        // Each click moves to the next entry in this table; 0 means the automatic step, after
        // which a click returns to 25.
        int[] levels = {125, 255, 0, 25};
        int[] icons = {R.drawable.screen_light50, R.drawable.screen_light100,
                R.drawable.screen_light_auto, R.drawable.screen_light10};
        for (int i = 0; i < levels.length; i++) {
            click(R.id.screen_light_container);
            boolean auto = levels[i] == 0; // the system's auto mode; the level stays at 255
            assertEquals(auto ? 255 : levels[i], Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
            assertEquals(auto ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                    Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
            // The window's own brightness is level / 255, for example 125 / 255 ≈ 0.49; in auto
            // the override is cleared to none.
            assertEquals(auto ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : levels[i] / 255f,
                    window.getAttributes().screenBrightness, 0.001f);
            assertEquals(icons[i], icon(R.id.screen_light));
            // The box is ticked for every manual level and cleared only in auto.
            assertEquals(levels[i] != 0, ((CheckBox) page.findViewById(R.id.screen_light_text)).isChecked());
        }
    }

    @Test
    public void screenTimeoutStepsOnFromTheNearestChoice() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 50000); // nearest: 1 min
        startPage();
        // From 50000 ms the nearest choice is 60000, so one click steps to the choice after it,
        // 120000 ms.
        click(R.id.screen_timeout_container);
        assertEquals(120000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(R.drawable.screen_outtime2m, icon(R.id.screen_timeout));
    }

    @Test
    public void estimateScalesWithUsageRatioAndSaveMode() {
        // With no model yet, the calculating text shows instead of a time.
        assertEquals("计算中 ...", BatteryUtils.formatEstimate(null));
        BatteryModel half = new BatteryModel(battery(50, 100, 0, BATTERY_STATUS_DISCHARGING));
        assertEquals("10小时12分钟", BatteryUtils.formatEstimate(half)); // 720 min * 0.85
        BatteryCache.setUsageRatio(0.75);
        // With ratio 0.75: 720 * 0.75 = 540 min.
        assertEquals("9小时0分钟", BatteryUtils.formatEstimate(half));
        // Save mode's bonus is added on top of the ratio-scaled time, giving 660 min.
        BatteryCache.setSaveModeEnabled(true);
        assertEquals("11小时0分钟", BatteryUtils.formatEstimate(half)); // + 4 h * 50%
    }
}
