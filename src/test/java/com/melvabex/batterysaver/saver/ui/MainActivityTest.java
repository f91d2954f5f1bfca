/*
 * Tests the main activity: tabs and pages kept in step, the ad grid on the save-power page, the
 * exit dialog on back with its one-second guard, and the upgrade check. The upgrade tests start a
 * Python server process on a fixed local port; it answers with a given reply file and logs each
 * request, and the After method kills it. waitFor drives the paused main looper while background
 * loaders and ad loads finish. assertAdGrid lays out a grid to check that three ad items are
 * bound.
 */
package com.melvabex.batterysaver.saver.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.TestSupport;
import com.melvabex.batterysaver.ad.view.RotatingAdAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set only by startServer; it stays null in tests without a server, so stopServer skips them.
     */
    private Process server;

    @Before
    public void resetCache() {
        TestSupport.resetBatteryCache();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            // Waiting for the process to exit keeps the next test from starting while it may still
            // hold the port.
            server.destroyForcibly().waitFor();
        }
    }

    /** Starts the stand-in upgrade server; returns the file its request log goes to. */
    private File startServer(String replyFile) throws Exception {
        // The server's output and errors go to this temp file, which a test can read to see which
        // requests arrived.
        File log = File.createTempFile("upgrade-server", ".log");
        log.deleteOnExit();
        server = new ProcessBuilder("python3", "stubs/upgrade-server/upgrade_server.py", "18360", replyFile)
                .redirectErrorStream(true).redirectOutput(log).start();
        final Process started = server;
        // The shutdown hook kills the process if the JVM exits before the After method runs.
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroyForcibly));
        // Connects up to 100 times, 100 ms apart (about 10 s), until the server accepts; a failed
        // connect just waits and retries.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("localhost", 18360)) {
                break;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        // Checks the process is still alive after the wait, so a server that exited fails here.
        assertTrue("upgrade server should be running", server.isAlive());
        return log;
    }

    /**
     * Each round polls up to 100 ms for a message posted from another thread, then runs whatever
     * is due. After 100 rounds the test fails if the condition is still false.
     */
    private static void waitFor(BooleanSupplier condition) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(getMainLooper());
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            looper.poll(100);
            looper.idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private static void assertAdGrid(RecyclerView grid) {
        assertTrue(grid.getAdapter() instanceof RotatingAdAdapter);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getItemCount());
        // Width 900 exactly and an unbounded height let every item be laid out, so three children
        // means all three ads got a view.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 900, grid.getMeasuredHeight());
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.tv_title);
            assertTrue(title.getText().toString().startsWith("应用推荐 "));
        }
    }

    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The no-upgrade test uses this as the sign that the upgrade request has finished.
     */
    private static boolean loadersDone(MainActivity activity) {
        return !activity.getSupportLoaderManager().hasRunningLoaders();
    }

    @Test
    public void tabsAndPagesFollowEachOtherAndSavePowerPageShowsAds() {
        MainActivity activity = startMain();
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        RadioGroup tabs = activity.findViewById(R.id.home_control_button);
        // Three pages, starting on the save-power page with its tab checked.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.id.save_power, tabs.getCheckedRadioButtonId());

        activity.findViewById(R.id.matter).performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.waste_power).performClick();
        assertEquals(2, pager.getCurrentItem());
        activity.findViewById(R.id.save_power).performClick();
        assertEquals(0, pager.getCurrentItem());

        // Changing the page directly checks the matching tab, the reverse of the clicks above.
        pager.setCurrentItem(2);
        assertEquals(R.id.waste_power, tabs.getCheckedRadioButtonId());
        pager.setCurrentItem(1);
        assertEquals(R.id.matter, tabs.getCheckedRadioButtonId());

        RecyclerView adGrid = activity.findViewById(R.id.new_ad);
        // The grid gets its adapter only after the ads load, so the test waits for it.
        waitFor(() -> adGrid.getAdapter() != null);
        assertAdGrid(adGrid);
    }

    @Test
    public void backShowsExitDialogWithAdsCancelClosesSureFinishes() throws Exception {
        MainActivity activity = startMain();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View adLayout = dialog.findViewById(R.id.rl_ad_layout);
        // Before the ads arrive the empty placeholder shows and the ad layout is gone; once they
        // load the two swap.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(View.GONE, adLayout.getVisibility());

        waitFor(() -> adLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_empty).getVisibility());
        assertAdGrid(dialog.findViewById(R.id.rv_ad));

        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Sleeps past one second so this press is not swallowed by the guard against repeated back
        // presses.
        Thread.sleep(1100);
        activity.onBackPressed();
        // The same dialog object is shown again rather than a new one.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_sure).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithinOneSecondOfFirstPressIsIgnored() throws Exception {
        MainActivity activity = startMain();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_cancel).performClick();

        // 300 ms after the first press is inside the one-second window, so no dialog appears.
        Thread.sleep(300);
        activity.onBackPressed();
        assertFalse(dialog.isShowing());

        // the ignored press does not restart the second: 1.1 s after the first, back opens it again
        Thread.sleep(800);
        activity.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void newerVersionShowsUpgradeDialogThatOpensUrlOrCancels() throws Exception {
        startServer("stubs/upgrade-server/upgrade.json");
        MainActivity activity = startMain();
        // The dialog appears only after the reply comes back from the background request, so the
        // test waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(upgrade.isShowing());
        assertEquals("新版本：更准的续航估算，更省电的后台。", shadowOf(upgrade).getMessage().toString());

        // The positive button opens the download link from the reply in a view intent.
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://localhost:18360/batterysaver-1.1.apk", opened.getDataString());

        // A fresh start fetches again and shows a second dialog, even after the first was
        // accepted.
        startMain();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != upgrade);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second.isShowing());
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(second.isShowing());
    }

    @Test
    public void noUpgradeDialogAtVersion60OrWithoutServer() throws Exception {
        // Without a server the request fails; waiting for the loaders to finish shows the failure
        // leaves no dialog.
        MainActivity noServer = startMain();
        waitFor(() -> loadersDone(noServer));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        File reply = File.createTempFile("upgrade60", ".json");
        reply.deleteOnExit();
        // Copies the reply file with verCode lowered from 61 to 60; the contains check guards
        // against the replace matching nothing.
        String json = new String(Files.readAllBytes(new File("stubs/upgrade-server/upgrade.json").toPath()),
                StandardCharsets.UTF_8).replace("\"verCode\": 61", "\"verCode\": 60");
        assertTrue(json.contains("\"verCode\": 60"));
        Files.write(reply.toPath(), json.getBytes(StandardCharsets.UTF_8));
        File log = startServer(reply.getAbsolutePath());

        MainActivity activity = startMain();
        waitFor(() -> loadersDone(activity));
        // The log shows the request reached the server, so the missing dialog comes from the
        // version 60 reply and not from a failed request.
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("GET /upgrade"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The tabs still work once the check has finished.
        activity.findViewById(R.id.matter).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_viewpager)).getCurrentItem());
    }
}
