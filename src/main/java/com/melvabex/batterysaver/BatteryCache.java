/*
 * App-wide values the screens share: the last battery state and level, the usage ratio of the
 * chosen mode, the installed apps once listed, and whether power has been saved.
 */
package com.melvabex.batterysaver;

import com.melvabex.batterysaver.saver.model.AppInfoModel;
import com.melvabex.batterysaver.saver.model.BatteryModel;

import java.util.ArrayList;
import java.util.List;

public class BatteryCache {

    private static BatteryModel lastBatteryModel;
    private static int batteryLevel;
    // the initial mode's ratio until a mode is picked
    private static double usageRatio = 0.85;
    private static List<AppInfoModel> appList;
    private static boolean saveModeEnabled;

    public static void saveBatteryModel(BatteryModel model) {
        lastBatteryModel = model;
    }

    public static BatteryModel getLastBatteryModel() {
        return lastBatteryModel;
    }

    public static boolean isCharging() {
        return lastBatteryModel != null && lastBatteryModel.getPlugged() != 0;
    }

    public static void saveLevel(int level) {
        batteryLevel = level;
    }

    public static int getBatteryLevel() {
        return batteryLevel;
    }

    public static void setUsageRatio(double ratio) {
        usageRatio = ratio;
    }

    public static double getUsageRatio() {
        return usageRatio;
    }

    public static void setAppList(List<AppInfoModel> apps) {
        appList = apps;
    }

    public static List<AppInfoModel> getAppList() {
        return appList;
    }

    /**
     * The first three user apps of the listed apps, or null before the apps are listed.
     */
    public static List<AppInfoModel> getAppInfoModels() {
        List<AppInfoModel> apps = appList;
        if (apps == null) {
            return null;
        }
        List<AppInfoModel> top = new ArrayList<>();
        for (AppInfoModel app : new ArrayList<>(apps)) {
            if (app.isUserApp() && top.size() < 3) {
                top.add(app);
            }
        }
        return top;
    }

    public static void setSaveModeEnabled(boolean enabled) {
        saveModeEnabled = enabled;
    }

    public static boolean isSaveModeEnabled() {
        return saveModeEnabled;
    }
}
