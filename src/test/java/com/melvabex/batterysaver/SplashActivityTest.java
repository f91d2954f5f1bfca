/*
 * Robolectric tests of the splash screen's ad flow. Each test launches the splash through the
 * launcher intent and runs the paused main looper by hand. Holding the loadResults lock keeps
 * loader results off the main thread, so a test can check the waiting view, the three-second skip
 * timer or a short result delivered by hand before the real ads arrive. Once the grid shows, the
 * clock is stepped in 10 ms ticks to follow the highlight round the ring, then receive and skip
 * are checked.
 */
package com.melvabex.batterysaver;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvabex.batterysaver.ad.bean.AdLoader;
import com.melvabex.batterysaver.ad.holder.LargeAdHolder;
import com.melvabex.batterysaver.ad.view.RotatingAdAdapter;
import com.melvabex.batterysaver.saver.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The outer cells of the 3x3 grid, clockwise: the ring the highlight runs round. */
    private static final List<Integer> RING = Arrays.asList(0, 1, 2, 5, 8, 7, 6, 3);

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The cast holds only under Robolectric's paused looper mode, where main-thread messages run
     * only when the test idles or polls this looper.
     */
    private final ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());

    /** While the test holds this lock, a loader's background result cannot be posted to the main thread. */
    private static Object loadResults() throws Exception {
        return Class.forName("android.support.v4.content.ModernAsyncTask");
    }

    private SplashActivity startSplash() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    private RecyclerView waitForAdGrid(SplashActivity splash) {
        FrameLayout adArea = splash.findViewById(R.id.layId_ad);
        // Up to 100 rounds of polling for work posted from background threads and then running
        // whatever is due, stopping as soon as the grid appears.
        for (int i = 0; i < 100 && adArea.findViewById(R.id.rv_ad_layout) == null; i++) {
            looper.poll(100);
            looper.idle();
        }
        assertEquals(1, adArea.getChildCount());
        RecyclerView grid = adArea.findViewById(R.id.rv_ad_layout);
        assertNotNull("ads never shown", grid);
        return grid;
    }

    private static void assertWaitingView(SplashActivity splash) {
        FrameLayout adArea = splash.findViewById(R.id.layId_ad);
        assertEquals(1, adArea.getChildCount());
        // One child that is not the grid is the waiting view shown before the ads arrive.
        assertNull(adArea.findViewById(R.id.rv_ad_layout));
    }

    private void drainStartedActivities() {
        // Empties the queue of started activities, so later checks see only starts caused after
        // this call.
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    @Test
    public void splashShowsAdWheelThatLandsReceiveOpensLandedAdSkipOpensMain() throws Exception {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With the app op errored, the splash treats the write-settings permission as not granted,
        // which is what makes it request the permission and open the settings screen.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ERRORED); // the app cannot write settings
        SplashActivity splash;
        // Inside the lock no ad result can arrive, so the waiting view is checked before any ads
        // are shown.
        synchronized (loadResults()) {
            splash = startSplash();
            assertWaitingView(splash);
        }
        assertEquals(Manifest.permission.WRITE_SETTINGS,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        Intent settings = null;
        // Other activities may also have been started, so the whole queue is scanned for the
        // settings intent.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(i.getAction())) settings = i;
        }
        assertNotNull("write-settings screen not opened", settings);
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        RecyclerView grid = waitForAdGrid(splash);
        TextView jump = splash.findViewById(R.id.tv_jump);
        assertEquals(View.VISIBLE, jump.getVisibility());
        RotatingAdAdapter adapter = (RotatingAdAdapter) grid.getAdapter();
        assertEquals(9, adapter.getItemCount());
        assertTrue(adapter.rotateDuration >= 800 && adapter.rotateDuration < 1200);

        long start = SystemClock.uptimeMillis();
        List<Integer> path = new ArrayList<>(Arrays.asList(adapter.selectedIndex));
        // At most 200 ticks of 10 ms, stopping once message 0 is no longer queued, which happens
        // when moveHighlight stops re-posting after rotateDuration.
        for (int i = 0; i < 200 && adapter.rotateHandler.hasMessages(0); i++) {
            looper.idleFor(Duration.ofMillis(10));
            // A cell is added only when the highlight has moved since the last tick.
            if (adapter.selectedIndex != path.get(path.size() - 1)) path.add(adapter.selectedIndex);
        }
        assertTrue(!adapter.rotateHandler.hasMessages(0));
        assertTrue(SystemClock.uptimeMillis() - start >= adapter.rotateDuration);
        // More than 8 entries means the start cell plus at least 8 moves, a full lap of the ring.
        assertTrue("highlight went round: " + path, path.size() > RING.size());
        for (int i = 1; i < path.size(); i++) {
            // Each move must go to the next clockwise ring cell: from 2 (ring index 2) to 5, and
            // from 3 (index 7) it wraps to 0.
            int from = RING.indexOf(path.get(i - 1));
            assertEquals("step " + path, RING.get((from + 1) % RING.size()), path.get(i));
        }

        Set<String> titles = new HashSet<>();
        for (int p = 0; p < 9; p++) {
            // Null here means the cell was never laid out.
            RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(p);
            assertNotNull("cell " + p + " not laid out", cell);
            if (p == 4) {
                assertTrue(cell instanceof LargeAdHolder);
            } else {
                titles.add(((TextView) cell.itemView.findViewById(R.id.tv_title)).getText().toString());
            }
        }
        // Eight distinct titles show that each outer cell holds a different ad.
        assertEquals(8, titles.size());
        String landedTitle = ((TextView) grid.findViewHolderForAdapterPosition(adapter.selectedIndex)
                .itemView.findViewById(R.id.tv_title)).getText().toString();
        // Strips every non-digit: a title such as "Ad 12" gives "12".
        String landedNumber = landedTitle.replaceAll("\\D+", "");
        assertTrue(landedTitle, !landedNumber.isEmpty());

        splash.findViewById(R.id.iv_receive).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The opened address ends with a fixed prefix plus those digits, which ties the click to
        // the ad the highlight landed on.
        assertTrue(opened.getDataString(), opened.getDataString().endsWith("com.example.ad" + landedNumber));

        jump.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fewerThanEightAdsShowSkipAndLoadAgain() throws Exception {
        SplashActivity splash;
        synchronized (loadResults()) {
            splash = startSplash();
            Field callbacks = SplashActivity.class.getDeclaredField("loaderCallbacks");
            callbacks.setAccessible(true);
            // The splash's loader id is the hashCode of its loaderCallbacks object, so the same id
            // is used to look the loader up.
            int id = callbacks.get(splash).hashCode();
            LoaderManager loaders = LoaderManager.getInstance(splash);
            Loader<Object> first = loaders.getLoader(id);
            List<AdLoader.AdData> seven = new ArrayList<>();
            for (int i = 0; i < 7; i++) seven.add(new AdLoader.AdData(null, "p", 2));
            // Delivered directly on the main thread, while the lock keeps the real background
            // result back.
            first.deliverResult(seven);

            assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_jump).getVisibility());
            assertWaitingView(splash);
            // Within 100 ms the splash must start a fresh load, which shows up as a different
            // Loader instance under the same id.
            looper.idleFor(Duration.ofMillis(100));
            assertNotSame("no new load", first, loaders.getLoader(id));
        }
        // Once the lock is released the new load's ads arrive and the full nine-cell grid is
        // built.
        assertEquals(9, waitForAdGrid(splash).getAdapter().getItemCount());
    }

    @Test
    public void receiveWhileWheelTurnsDoesNothing() {
        SplashActivity splash = startSplash();
        RotatingAdAdapter adapter = (RotatingAdAdapter) waitForAdGrid(splash).getAdapter();
        looper.idleFor(Duration.ofMillis(300));
        // About 300 ms after the grid appeared, the highlight is still turning.
        assertTrue(adapter.rotateHandler.hasMessages(0));
        // Clears earlier starts so the null check below sees only what the click started.
        drainStartedActivities();

        splash.findViewById(R.id.iv_receive).performClick();

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void skipShowsAfterThreeSecondsWithoutAds() throws Exception {
        synchronized (loadResults()) {
            SplashActivity splash = startSplash();
            View jump = splash.findViewById(R.id.tv_jump);
            // 2900 ms after launch the skip view is still hidden; another 100 ms later it must
            // show, with no ads loaded.
            looper.idleFor(Duration.ofMillis(2900));
            assertEquals(View.GONE, jump.getVisibility());
            looper.idleFor(Duration.ofMillis(100));
            assertEquals(View.VISIBLE, jump.getVisibility());
            assertWaitingView(splash);
        }
    }
}
