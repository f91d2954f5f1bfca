/*
 * Tests the mode page reached by the matter tab. Each of four modes sets a usage ratio that scales
 * the battery estimate; the chosen mode is marked and toasted, and it is saved so a new activity
 * restores it. Unreadable saved values fall back to the initial mode and its 0.85 ratio. For each
 * mode, MODES holds the view IDs and the on and off drawables that assertMarked compares.
 */
package com.melvabex.batterysaver.saver.ui;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvabex.batterysaver.BatteryCache;
import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.TestSupport;
import com.melvabex.batterysaver.saver.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatterFragmentTest {

    // long standby, common, sleep, initial: radio button, text, image, image on, image off
    private static final int[][] MODES = {
            {R.id.long_await_radiobutton, R.id.long_await_text, R.id.long_await_image,
                    R.drawable.long_await_matter_on, R.drawable.long_await_matter_off},
            {R.id.common_matter_radiobutton, R.id.common_matter_text, R.id.common_matter_image,
                    R.drawable.common_matter_on, R.drawable.common_matter_off},
            {R.id.slpeep_matter_radiobutton, R.id.slpeep_matter_text, R.id.slpeep_matter_image,
                    R.drawable.slpeep_matter_on, R.drawable.slpeep_matter_off},
            {R.id.init_matter_radiobutton, R.id.init_matter_text, R.id.init_matter_image,
                    R.drawable.init_matter_on, R.drawable.init_matter_off}};
    /**
     * Index in MODES of the initial mode, the one shown when no valid mode is saved.
     */
    private static final int INIT = 3;

    private final Application app = RuntimeEnvironment.getApplication();
    private View page;

    @Before
    public void resetState() {
        TestSupport.resetBatteryCache();
        // Clearing the preferences file drops any saved mode, so each test starts with nothing
        // saved.
        app.getSharedPreferences("lefeng", 0).edit().clear().commit();
    }

    private ActivityController<MainActivity> startPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        controller.get().findViewById(R.id.matter).performClick();
        shadowOf(getMainLooper()).idle();
        // Fragment 1 is the mode page.
        page = controller.get().getSupportFragmentManager().getFragments().get(1).getView();
        return controller;
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void sendBattery(int level) {
        // Scale 100 makes the level the percentage, so 50 gives 1440 * 0.5 = 720 minutes before
        // the ratio is applied.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_VOLTAGE, 3800));
        shadowOf(getMainLooper()).idle();
    }

    private void pick(int mode) {
        page.findViewById(MODES[mode][0]).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Checks every mode, not only the chosen one: only one radio button, text colour and image may
     * be in the on state.
     */
    private void assertMarked(int mode) {
        for (int i = 0; i < MODES.length; i++) {
            boolean on = i == mode;
            assertEquals(on, ((RadioButton) page.findViewById(MODES[i][0])).isChecked());
            assertEquals(Color.parseColor(on ? "#D6D6D7" : "#999999"),
                    ((TextView) page.findViewById(MODES[i][1])).getCurrentTextColor());
            ImageView image = page.findViewById(MODES[i][2]);
            assertEquals(MODES[i][on ? 3 : 4], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void pickedModeChangesEstimateAndComesBackAfterRestart() {
        int receiversBefore = shadowOf(app).getRegisteredReceivers().size();
        ActivityController<MainActivity> first = startPage();
        assertMarked(INIT);
        sendBattery(50);
        assertEquals("50%当前电量", text(R.id.battery_degree));
        assertEquals("10小时12分钟", text(R.id.guess_power_time)); // 720 min * 0.85

        pick(0);
        assertMarked(0);
        assertEquals("长待模式", ShadowToast.getTextOfLatestToast());
        assertEquals("10小时48分钟", text(R.id.guess_power_time)); // 720 min * 0.90

        first.pause().stop().destroy();
        // An equal receiver count shows the page unregistered everything it added on destroy.
        assertEquals(receiversBefore, shadowOf(app).getRegisteredReceivers().size());
        // The cache ratio goes back to 0.85 before the restart, so seeing 10 h 48 min again shows
        // the ratio was restored from the saved mode.
        BatteryCache.setUsageRatio(0.85);
        startPage();
        assertMarked(0);
        assertEquals("10小时48分钟", text(R.id.guess_power_time));
    }

    @Test
    public void unreadableSavedModeFallsBackToInitialMode() {
        for (String saved : new String[]{"abc", "12345"}) { // not a number, no such view
            PrefsUtils.putString(app, "matter_share", saved);
            // The cache is set to 0.75, so reading 0.85 afterwards proves the fallback reset the
            // ratio.
            BatteryCache.setUsageRatio(0.75);
            // The activity is destroyed at once; page still holds its views for the checks that
            // follow.
            startPage().pause().stop().destroy();
            assertMarked(INIT);
            assertEquals(0.85, BatteryCache.getUsageRatio(), 1e-9);
        }
    }

    @Test
    public void eachModeSetsItsRatioInTheEstimate() {
        startPage();
        sendBattery(50);
        // The ratios follow from the estimates: 648, 540, 576 and 612 of 720 minutes are 0.90,
        // 0.75, 0.80 and 0.85.
        String[] names = {"长待模式", "常用模式", "睡眠模式", "初始档位"};
        String[] estimates = {"10小时48分钟", "9小时0分钟", "9小时36分钟", "10小时12分钟"}; // 720 min * ratio
        for (int mode = 0; mode < MODES.length; mode++) {
            pick(mode);
            assertMarked(mode);
            assertEquals(names[mode], ShadowToast.getTextOfLatestToast());
            assertEquals(estimates[mode], text(R.id.guess_power_time));
        }
    }
}
