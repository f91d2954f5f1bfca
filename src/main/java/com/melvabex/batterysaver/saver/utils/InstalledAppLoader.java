/*
 * Builds lists of AppInfoModel entries from the package manager and opens an app's system details
 * screen. Both list builders walk every installed package, skip this app's own package, and stop
 * once an optional cap is reached. For each package they load the icon, label, uid and related
 * fields. An entry whose lookup throws gets its package name as label and the platform default
 * icon. getInstalledApps keeps system and user apps and marks which is which. getUserInstalledApps
 * keeps only packages without the system flag. A max of -1 means no cap.
 */
package com.melvabex.batterysaver.saver.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.melvabex.batterysaver.saver.model.AppInfoModel;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppLoader {
    public static List<AppInfoModel> getAllInstalledApps(Context context) {
        // -1 is the sentinel that disables the cap.
        return getInstalledApps(context, -1);
    }

    public static List<AppInfoModel> getInstalledApps(Context context, int max) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final PackageManager packageManager = context.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        // Flags 0 request only basic package info, without activities or permissions.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        List<AppInfoModel> installedAppList = new ArrayList<AppInfoModel>();
        for (PackageInfo packageInfo : packageInfoList) {
            AppInfoModel appInfoModel = new AppInfoModel();
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            final String packageName = applicationInfo.packageName;
            // The app's own package is skipped, compared case-insensitively, and does not count
            // toward the cap.
            if (context.getPackageName().equalsIgnoreCase(packageName))
                continue;
            // The cap is checked before building the next entry, so the list never exceeds max.
            // Example: max 3 stops once three entries exist. Any max other than -1 that is 0 or
            // negative yields an empty list.
            if (installedAppList.size() >= max && max != -1) {
                break;
            }
            try {
                appInfoModel.setIcon(BitmapUtils.toBitmap(applicationInfo.loadIcon(packageManager)));
                appInfoModel.setAppName(applicationInfo.loadLabel(packageManager).toString());
                appInfoModel.setPackageName(applicationInfo.packageName);
                // The uid is stored as its decimal string.
                appInfoModel.setAppId(applicationInfo.uid + "");
                // The tag holds the path of the package's source APK.
                appInfoModel.setAppTag(applicationInfo.sourceDir);
                // A second lookup fetches the flags. If the package was removed since listing,
                // this throws and the entry is built in the catch block.
                ApplicationInfo info = packageManager.getPackageInfo(packageName, 0).applicationInfo;
                // A clear FLAG_SYSTEM bit marks a user app. Both branches add the entry, so only
                // the flag differs.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    appInfoModel.setUserApp(true);
                    installedAppList.add(appInfoModel);
                } else {
                    appInfoModel.setUserApp(false);
                    installedAppList.add(appInfoModel);
                }
            } catch (Exception e) {
                // Fields set before the failure keep their values; the label becomes the package
                // name.
                appInfoModel.setAppName(packageName);
                appInfoModel.setIcon(BitmapUtils.toBitmap(context.getResources().getDrawable(android.R.mipmap.sym_def_app_icon)));
                installedAppList.add(appInfoModel);
            }
        }
        return installedAppList;
    }

    /**
     * Works like getInstalledApps but keeps only non-system packages, so the cap counts kept user
     * apps only.
     */
    public static List<AppInfoModel> getUserInstalledApps(Context context, int max) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final PackageManager packageManager = context.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        List<AppInfoModel> installedAppList = new ArrayList<AppInfoModel>();
        for (PackageInfo packageInfo : packageInfoList) {
            AppInfoModel appInfoModel = new AppInfoModel();
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            final String packageName = applicationInfo.packageName;
            if (context.getPackageName().equalsIgnoreCase(packageName))
                continue;
            if (installedAppList.size() >= max && max != -1) {
                break;
            }
            try {
                appInfoModel.setIcon(BitmapUtils.toBitmap(applicationInfo.loadIcon(packageManager)));
                appInfoModel.setAppName(applicationInfo.loadLabel(packageManager).toString());
                appInfoModel.setPackageName(applicationInfo.packageName);
                appInfoModel.setAppId(applicationInfo.uid + "");
                ApplicationInfo info = packageManager.getPackageInfo(packageName, 0).applicationInfo;
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    appInfoModel.setUserApp(true);
                    installedAppList.add(appInfoModel);
                } else {
                    // System apps are marked but never added.
                    appInfoModel.setUserApp(false);
                }
            } catch (Exception e) {
                appInfoModel.setAppName(packageName);
                appInfoModel.setIcon(BitmapUtils.toBitmap(context.getResources().getDrawable(android.R.mipmap.sym_def_app_icon)));
                // On failure the system check uses the flags from the original listing, since the
                // second lookup did not complete.
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                    installedAppList.add(appInfoModel);
            }
        }
        return installedAppList;
    }

    public static void openAppDetails(Context context, String packageName) {
        // The details settings action expects a "package:" URI naming the app.
        Uri packageURI = Uri.parse("package:" + packageName);
        // The intent carries no FLAG_ACTIVITY_NEW_TASK, so callers need a context that can start
        // activities without it, such as an Activity.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI));
    }
}
