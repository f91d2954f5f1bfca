/*
 * Static helpers that turn battery values into display text: fixed-decimal numbers, a
 * nearest-value lookup, a day count since a stored timestamp, and hour/minute estimates. Each time
 * helper computes a millisecond total from the level, then splits it with integer division into
 * whole hours and the leftover whole minutes.
 */
package com.melvabex.batterysaver.saver.utils;

import com.melvabex.batterysaver.BatteryApplication;
import com.melvabex.batterysaver.BatteryCache;
import com.melvabex.batterysaver.saver.model.BatteryModel;

public class BatteryUtils {
    public static String formatTwoDecimals(double number) {
        return String.format("%.2f", number);
    }

    public static String formatOneDecimal(double number) {
        return String.format("%.1f", number);
    }

    /**
     * 耗电仪表盘指针校准，仪表一才用
     * @param value
     * @param valuesArray
     * @return
     */
    public static int findClosestValue(int value, int[] valuesArray){
        // -1 means no candidate has been seen yet, so the first candidate is always taken. Ties
        // keep the earlier candidate, and an exact match stops the loop. For example, 47 with {0,
        // 25, 50, 75} returns 50. An empty array returns value unchanged.
        int difference = -1;
        int closest = value;

        for (int candidate : valuesArray) {

            int newDifference = Math.abs(candidate - value);

            if(newDifference < difference || difference == -1){
                closest = candidate;
                difference = newDifference;
            }

            if(newDifference == 0){
                closest = candidate;
                break;
            }
        }

        return closest;
    }


    public static String getSaveDays() {
        long elapsed = 0;
        try {
            // The stored value is a millisecond timestamp. A missing key reads back as "error",
            // which Long.valueOf rejects, so elapsed stays 0.
            String dayStr = PrefsUtils.getString(BatteryApplication.getContext(), "save_days");
            long savedAt = Long.valueOf(dayStr);
            elapsed = System.currentTimeMillis() - savedAt;
        } catch (Exception e) {
            e.printStackTrace();
        }
        long dayMs = 24 * 3600 * 1000;
        int days = (int) (elapsed / dayMs);
        // A timestamp in the future gives negative days, which are clamped to 0.
        if (days <= 0 ) {
            days = 0;
        }
        // Counts from 1. For example, 36 hours elapsed gives 1 whole day and returns "2".
        return "" + (days + 1);
    }

    /**
     * 剩余充电时间
     * @return
     */
    public static String formatRemainingTime(int level) {

        // 3 minutes per percent still to charge. For example, level 60 gives 40 × 180,000 =
        // 7,200,000 ms, which is 2 hours and 0 minutes, so only the hour part is appended. Level
        // 100 gives 0 and the charge-complete text.
        int min = 3 * 60 * 1000 * (100 - level);

        int hour = min / 3600000;

        min = min % 3600000;

        if (min != 0) {
           min = min / 60000;
        } else {
            min = 0;
        }


        String s = "剩余时间";
        if (hour != 0) {
            s += hour + "小时";
        }
        if (min != 0) {
            s += min + "分钟";
        }

        if (hour == 0 && min == 0) {
            s = "充电完成";
        }

        return s;
    }


    public static String formatLowBatteryTime(int power) {

        // 144,000 ms, or 2.4 minutes, per percent. For example, power 50 gives 7,200,000 ms, which
        // is 2 hours. Power 1 gives 144,000 ms, which is 2 minutes. Power 0 falls through to the
        // low-battery text.
        int min = 40 * 60 * 60 * power;

        int hour = min / 3600000;

        min = min % 3600000;

        if (min != 0) {
            min = min / 60000;
        } else {
            min = 0;
        }


        String s = "";
        if (hour != 0) {
            s += hour + "小时";
        }
        if (min != 0) {
            s += min + "分钟";
        }

        if (hour == 0 && min == 0) {
            s = "电量太低请充电";
        }

        return s;
    }


    public static String formatChargeTime(int level, double factor) {

        // 396,000 ms, or 6.6 minutes, per level unit before scaling by factor. For example, level
        // 10 with factor 1.0 gives 3,960,000 ms, which is 1 hour 6 minutes.
        int min = 1 * 60 * 60 * 110 * level;

        min = (int) (min * factor);

        int hour = min / 3600000;

        min = min % 3600000;

        if (min != 0) {
            min = min / 60000;
        } else {
            min = 0;
        }


        String s = "";
        if (hour != 0) {
            s += hour + "小时";
        }
        if (min != 0) {
            s += min + "分钟";
        }

        if (hour == 0 && min == 0) {
            s = "电量太低请充电";
        }

        return s;
    }



    public static String formatEstimate(BatteryModel model) {
        String str = "计算中 ...";
        if (model != null) {
            // A full day of 1440 minutes times the charge fraction, times the cached usage ratio.
            // The integer divisions happen before that multiplication. For example, level 50 of
            // scale 100 gives 7,200,000 / 100 / 100 = 720 minutes before the ratio is applied. A
            // null model returns the placeholder text.
            int min = (int)(1440 * model.getLevel() * 100 / model.getScale() / 100 * BatteryCache.getUsageRatio());

            if (BatteryCache.isSaveModeEnabled()) {
                // Save mode adds up to 240 minutes in proportion to the level. For example, level
                // 50 of scale 100 gives 720,000,000 / 1000 / 60 / 100 = 120 minutes.
                min += 4 * 60 * 60 * 1000 * model.getLevel() / 1000 / 60 / model.getScale();
            }
            int hour = min / 60;
            int minutes = min % 60;
            str = hour + "小时" + minutes + "分钟";
        }

        return str;
    }



}
