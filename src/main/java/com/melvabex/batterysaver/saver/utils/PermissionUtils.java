/*
 * Answers two questions through the package manager. One is whether this app holds a named
 * permission. The other is whether a vendor security-settings activity is installed and exported,
 * and any lookup failure there counts as no.
 */
package com.melvabex.batterysaver.saver.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.melvabex.batterysaver.BatteryApplication;

/**
 * Permission and vendor checks.
 */
public class PermissionUtils {

	public static boolean hasPermission(String permissionName) {
		PackageManager pm = BatteryApplication.getContext().getPackageManager();
		// The check runs against this app's own package name.
		return pm.checkPermission(permissionName, BatteryApplication.getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	private static int cachedPermissionState = -1;

	/**
	 * Whether Meizu's security settings activity is installed and exported.
	 *
	 * @param context
	 * @return
	 */
	public static boolean isMeizuSecurityExported(Context context) {
		try {
			PackageInfo pkg = context.getPackageManager().getPackageInfo(
					"com.meizu.safe",
					PackageManager.GET_ACTIVITIES);
			if (pkg != null) {
				// The activity must match by class name and also be exported.
				for (ActivityInfo activity : pkg.activities) {
					if (TextUtils.equals(
							"com.meizu.safe.security.SecSettingsActivity",
							activity.name)) {
						if (activity.exported) {
							return true;
						}
					}

				}
			}
		} catch (Exception e) {
		}
		return false;
	}


}
