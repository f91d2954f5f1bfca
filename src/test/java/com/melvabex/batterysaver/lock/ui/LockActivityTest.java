/*
 * Drives the lock screen end to end under Robolectric. Each test starts from a screen-off
 * broadcast, takes the activity intent that broadcast fires, and builds the lock activity from
 * that same intent. Battery states arrive as sticky battery-changed broadcasts, and the tests read
 * back texts, drawable resource IDs and animation state from the views. The main test also checks
 * the clock's 12/24-hour and minute-tick updates, key handling and closing by swipe. It ends by
 * checking that destroying the activity releases the battery page's time receiver and settings
 * observer.
 */
package com.melvabex.batterysaver.lock.ui;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.TestSupport;
import com.melvabex.batterysaver.saver.utils.BatteryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    private Application app;
    private ActivityController<LockActivity> controller;
    private LockActivity lock;

    /**
     * Resets the shared cache first, so a save mode or ratio left by another test cannot change
     * the estimates asserted here.
     */
    @Before
    public void screenOff() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetBatteryCache();
        // The screen-off broadcast is queued on the main looper; idling the looper is what lets
        // the receiver run and start the lock activity before the next started activity is read.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), started.getComponent().getClassName());
        // The new-task flag is needed because the start comes from outside an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building from the captured intent rather than a fresh one keeps whatever the receiver
        // put into it.
        controller = Robolectric.buildActivity(LockActivity.class, started).setup();
        lock = controller.get();
    }

    /**
     * Scale is fixed at 100, so the level passed is the percentage shown. The broadcast is sticky,
     * so later registrations also receive the last state.
     */
    private void battery(int level, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        app.sendStickyBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Returns the resource ID the image's drawable was created from, which is how icons are
     * compared throughout.
     */
    private int image(int id) {
        return shadowOf(((ImageView) lock.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    private boolean animating(int id) {
        return ((AnimationDrawable) ((ImageView) lock.findViewById(id)).getDrawable()).isRunning();
    }

    @Test
    public void screenOffShowsBatteryChargingAndClock() {
        // Item 1 is the battery page; item 0 is the empty page that closes the screen when
        // reached.
        assertEquals(1, ((ViewPager) lock.findViewById(R.id.mainviewpager)).getCurrentItem());

        battery(60, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("当前电量：60%", text(R.id.current_batter));
        assertEquals(BatteryUtils.formatRemainingTime(60), text(R.id.charge_left));
        assertEquals(R.drawable.battery_percent60, image(R.id.battery_iamge));
        assertEquals(R.drawable.fastimagechange_animlist, image(R.id.fast_power));
        assertTrue(animating(R.id.fast_power));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.batter_state_container).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.battery_top).getVisibility());

        // Unplugged at 60%, the estimate is 1440 min * 0.60 * 0.85 = 734.4, shown as 734 min,
        // which is 12 h 14 min. The charging panel turns INVISIBLE, keeping its space, and the top
        // battery shows.
        battery(60, 0);
        assertEquals("预计可使用时间12小时14分钟", text(R.id.charge_left));
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.batter_state_container).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.battery_top).getVisibility());

        // the clock: date, weekday and time, AM/PM only in 12-hour mode, kept current
        assertEquals(DateFormat.format("MM/dd", new Date()).toString(), text(R.id.date));
        assertEquals(DateFormat.format("EEE", new Date()).toString(), text(R.id.week));
        // Writing the setting alone changes nothing on screen; the notifyChange on the system
        // settings URI is what reaches the page's observer.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(DateFormat.format("h:mm", new Date()).toString(), text(R.id.time));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.am_pm).getVisibility());
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        ((TextView) lock.findViewById(R.id.date)).setText("01/01"); // shown since the day before
        ((TextView) lock.findViewById(R.id.week)).setText("-");
        // Date and weekday were overwritten with stale text just above, so matching today again
        // proves the minute tick refreshes them as well as the time.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(getMainLooper()).idle();
        // In the pattern, kk is the 24-hour field counting 1 to 24; the am/pm view is hidden in
        // this mode.
        assertEquals(DateFormat.format("kk:mm", new Date()).toString(), text(R.id.time));
        assertEquals(View.GONE, lock.findViewById(R.id.am_pm).getVisibility());
        assertEquals(DateFormat.format("MM/dd", new Date()).toString(), text(R.id.date));
        assertEquals(DateFormat.format("EEE", new Date()).toString(), text(R.id.week));

        // back and volume keys are swallowed; swiping to the empty first page closes the screen
        assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(lock.isFinishing());
        ((ViewPager) lock.findViewById(R.id.mainviewpager)).setCurrentItem(0);
        assertTrue(lock.isFinishing());

        // Takes the battery page from the adapter at position 1, so its monitor fields can be
        // checked after the activity is destroyed.
        BatteryFragment page = (BatteryFragment) ((FragmentPagerAdapter) ((ViewPager) lock.findViewById(R.id.mainviewpager)).getAdapter()).getItem(1);
        controller.pause().stop().destroy();
        // Null fields after destroy show the monitor unregistered both of its listeners and
        // dropped them.
        assertNull(page.monitor.timeReceiver);
        assertNull(page.monitor.settingsObserver);
    }

    @Test
    public void levelIconBands() {
        // The level and icon pairs pin both sides of each boundary: 0 to 4 show the empty icon, 5
        // to 14 the 10% icon, and 95 and up the full one, as rounding to the nearest ten would
        // give.
        int[][] bands = {{0, R.drawable.battery_percent0}, {4, R.drawable.battery_percent0},
                {5, R.drawable.battery_percent10}, {14, R.drawable.battery_percent10},
                {15, R.drawable.battery_percent20}, {94, R.drawable.battery_percent90},
                {95, R.drawable.battery_percent100}, {100, R.drawable.battery_percent100}};
        for (int[] band : bands) {
            battery(band[0], 0);
            assertEquals("level " + band[0], band[1], image(R.id.battery_iamge));
        }
    }

    @Test
    public void chargingStagesTurnAt75And95() {
        // At 75% the fast stage still animates and constant-current is not lit yet. One more
        // percent moves to the next stage, so 75 is the last fast level.
        battery(75, BatteryManager.BATTERY_PLUGGED_AC);
        assertTrue(animating(R.id.fast_power));
        assertEquals(R.drawable.constant_current_off, image(R.id.constant_current));

        battery(76, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(R.drawable.fast_power_on, image(R.id.fast_power));
        assertEquals(R.drawable.circle_on, image(R.id.circle_1));
        assertTrue(animating(R.id.constant_current));

        battery(95, BatteryManager.BATTERY_PLUGGED_AC);
        assertTrue(animating(R.id.constant_current));
        assertEquals(R.drawable.purling_off, image(R.id.purling));

        // Past 95 the constant-current stage is lit, the second circle is on, and the purling
        // image animates.
        battery(96, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(R.drawable.constant_current_on, image(R.id.constant_current));
        assertEquals(R.drawable.circle_on, image(R.id.circle_2));
        assertTrue(animating(R.id.purling));
    }
}
