/*
 * Snapshots one battery-status broadcast Intent into plain fields, reading each BatteryManager
 * extra once in the constructor. Level and scale stay raw, so callers compute the percentage
 * themselves, as BatteryFragment does. getPowerType turns the plugged code into a display label.
 */
package com.melvabex.batterysaver.saver.model;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

public class BatteryModel {
    private int status;      //充电状态：unknown、charging、discharging、not charging、full
    private int health;      //电池健康度：unknown、good、overheat、dead、over voltage、unspecified failure、cold
    private boolean present; //电池是否存在：true、false
    private int level;       //当前电量：如 78（和scale结合使用）
    private int scale;       //电量最大值：如100（和level结合使用）
    private int iconSmall;       //没用
    private int plugged;         //充电方式：0(电池)、1(AC充电器)、2(USB)、4(无线)
    private int voltage;         //电池电压：如 3760（单位是mV）
    private int temperature;     //电池温度：如 290（是29摄氏度，单位0.1度）
    private String technology;   //电池类型：如Li-poly（锂电池）、Li-ion...

    public BatteryModel(Intent batteryStatus) {
        // Missing int extras read as 0 and present as false, while technology stays null when
        // absent, so callers see defaults rather than an error.
        Bundle extras = batteryStatus.getExtras();
        status = extras.getInt(BatteryManager.EXTRA_STATUS, 0);
        health = extras.getInt(BatteryManager.EXTRA_HEALTH, 0);
        present = extras.getBoolean(BatteryManager.EXTRA_PRESENT, false);
        level = extras.getInt(BatteryManager.EXTRA_LEVEL, 0);
        scale = extras.getInt(BatteryManager.EXTRA_SCALE, 0);
        iconSmall = extras.getInt(BatteryManager.EXTRA_ICON_SMALL, 0);
        plugged = extras.getInt(BatteryManager.EXTRA_PLUGGED, 0);
        voltage = extras.getInt(BatteryManager.EXTRA_VOLTAGE, 0);
        temperature = extras.getInt(BatteryManager.EXTRA_TEMPERATURE, 0);
        technology = extras.getString(BatteryManager.EXTRA_TECHNOLOGY);
    }

    public int getStatus() {
        return status;
    }

    /**
     * 充电方式的文字
     */
    public String getPowerType() {
        // 0 and any unknown code fall to the default battery label; for example, 4 gives the
        // wireless label.
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "AC充电器";
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "USB";
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return "无线";
            default:
                return "电池";
        }
    }

    public int getLevel() {
        return level;
    }

    public int getScale() {
        return scale;
    }

    public int getPlugged() {
        return plugged;
    }

    public int getVoltage() {
        return voltage;
    }

    public int getTemperature() {
        return temperature;
    }

    public String getTechnology() {
        return technology;
    }

    @Override
    public String toString() {
        // Lists every field, including iconSmall, which no getter exposes.
        return "BatteryModel{" +
                "status=" + status +
                ", health=" + health +
                ", present=" + present +
                ", level=" + level +
                ", scale=" + scale +
                ", icon_small=" + iconSmall +
                ", plugged=" + plugged +
                ", voltage=" + voltage +
                ", temperature=" + temperature +
                ", technology='" + technology + '\'' +
                '}';
    }
}
