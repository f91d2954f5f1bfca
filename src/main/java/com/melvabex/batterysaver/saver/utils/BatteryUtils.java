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
        int difference = -1;
        int current = value;

        for (Integer integer : valuesArray) {

            int newDifference = Math.abs(integer - value);

            if(newDifference < difference || difference == -1){
                current = integer;
                difference = newDifference;
            }

            if(newDifference == 0){
                current = integer;
                break;
            }
        }

        return current;
    }


    public static String getSaveDays() {
        long days = 0;
        try {
            String dayStr = PrefsUtils.getString2(BatteryApplication.getContext(), "save_days");
            long saveDays = Long.valueOf(dayStr);
            long nowDays = System.currentTimeMillis();
            days = nowDays - saveDays;
        } catch (Exception e) {
            e.printStackTrace();
        }
        long d = 24 * 3600 * 1000;
        int dd = (int) (days / d);
        if (dd <= 0 ) {
            dd = 0;
        }
        return "" + (dd + 1);
    }

    /**
     * 剩余充电时间
     * @return
     */
    public static String formatRemainingTime(int saveNumber) {

        int min = 3 * 60 * 1000 * (100 - saveNumber);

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



    public static String formatEstimate(BatteryModel health) {
        String str = "计算中 ...";
        if (health != null) {
            int min = (int)(1440 * health.getLevel() * 100 / health.getScale() / 100 * BatteryCache.getEstimateFactor());

            if (BatteryCache.isSaveModeEnabled()) {
                min += 4 * 60 * 60 * 1000 * health.getLevel() / 1000 / 60 / health.getScale();
            }
            int hour = min / 60;
            int minutes = min % 60;
            str = hour + "小时" + minutes + "分钟";
        }

        return str;
    }



}
