/*
 * Set-up shared by the tests: the app-wide cache back to its start values, and apps installed in
 * the shadow package manager.
 */
package com.melvabex.batterysaver;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public final class TestSupport {

    public static void resetBatteryCache() {
        BatteryCache.saveBatteryModel(null);
        BatteryCache.setUsageRatio(0.85);
        BatteryCache.setAppList(null);
        BatteryCache.setSaveModeEnabled(false);
    }

    public static void installApp(String pkg, String process, String label, int flags, String sourceDir) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.processName = process;
        ai.sourceDir = sourceDir;
        ai.flags = flags;
        ai.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = ai;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
