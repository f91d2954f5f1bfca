/*
 * Holds one app's display data for a list: icon, name, package, id, tag, a user-app flag, and a
 * waste level and list state. Only some fields have setters. wasteLevel starts at "20" and state
 * at Check, and no method in this class changes either of them.
 */
package com.melvabex.batterysaver.saver.model;

import android.graphics.Bitmap;

public class AppInfoModel {
    private Bitmap icon;
    private String appName;
    private String wasteDegree;
    private String wasteLevel = "20";
    private AppState state = AppState.Check;
    private boolean userApp;
    private String packageName;
    private String appId;
    private String appTag;

    private int cpuUsage;


    public AppInfoModel() {
    }


    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isUserApp() {
        return userApp;
    }

    public void setUserApp(boolean userApp) {
        this.userApp = userApp;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getWasteDegree() {
        return wasteDegree;
    }



    public String getWasteLevel() {
        return wasteLevel;
    }


    public AppState getAppState() {
        return state;
    }


    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }



    @Override
    public String toString() {
        // Includes every field; the icon prints through Bitmap's own toString.
        return "AppInfoModel{" +
                "icon=" + icon +
                ", appName='" + appName + '\'' +
                ", wasteDegree='" + wasteDegree + '\'' +
                ", wasteLevel='" + wasteLevel + '\'' +
                ", state=" + state +
                ", userApp=" + userApp +
                ", packAge='" + packageName + '\'' +
                ", appid='" + appId + '\'' +
                ", cup=" + cpuUsage +
                '}';
    }
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppTag() {
        return appTag;
    }

    public void setAppTag(String appTag) {
        this.appTag = appTag;
    }

    //列表显示
    public enum AppState {
        /**
         * Each state carries an int code from 1 to 3, read through getState.
         */
        Check(1), 			//默认状态
        Close(2), 			//关闭
        Closed(3); 			//已经关闭

        private int state;

        AppState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        /**
         * Enum constants are single shared instances, so setState changes the code seen by every
         * holder of that constant across the app.
         */
        public void setState(int state) {
            this.state = state;
        }
    }
}
