/*
 * Robolectric test that the manifest's launcher intent points at SplashActivity and that starting
 * it sets up the app: the application object is BatteryApplication, registered as its static
 * instance, with a positive screen size stored, and the splash's ad area holds exactly one child.
 */
package com.melvabex.batterysaver;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The app's start, as the README's start command runs it: the launcher entry of the manifest
 * opens SplashActivity in the real BatteryApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensSplashInBatteryApplication() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // If the manifest had no launcher entry, launch would be null and this line would fail
        // with a NullPointerException.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // setup drives the activity through create, start and resume, so the splash's onCreate has
        // already run.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertTrue(app instanceof BatteryApplication);
        assertSame(app, BatteryApplication.getApplication());
        assertTrue(BatteryApplication.screenWidth > 0 && BatteryApplication.screenHeight > 0);
        ViewGroup adArea = splash.findViewById(R.id.layId_ad);
        // Only one child is checked, so the test passes with either the waiting view or the ad
        // grid in place.
        assertEquals(1, adArea.getChildCount());
    }
}
