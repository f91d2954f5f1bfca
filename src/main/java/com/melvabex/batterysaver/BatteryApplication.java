package com.melvabex.batterysaver;

import android.app.Application;
import android.content.Context;

import com.melvabex.batterysaver.base.BaseApplication;

public class BatteryApplication extends BaseApplication {
    private static Context context;
    private static Application application;
    public static int screenWidth;
    public static int screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        context = this;
        // 获取屏幕信息
        ScreenMetrics metrics = new ScreenMetrics(this);
        screenWidth = metrics.getWidth();
        screenHeight = metrics.getHeight();
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return context;
    }
}
