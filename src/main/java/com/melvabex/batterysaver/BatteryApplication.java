/*
 * Sets up process-wide state when the app starts: static handles to this application, the cached
 * screen size, a first-launch timestamp written once, and a screen-off receiver that opens the
 * lock screen. Other code reads these through the static getters and fields, which hold null or 0
 * until onCreate has run.
 */
package com.melvabex.batterysaver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melvabex.batterysaver.base.BaseApplication;
import com.melvabex.batterysaver.lock.ui.LockActivity;
import com.melvabex.batterysaver.saver.utils.PrefsUtils;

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
        // 首次使用的时间,省电天数从这天算起
        if (!PrefsUtils.hasValue(this, "save_days")) {
            // The hasValue check guards this write, so later launches keep the first millisecond
            // value.
            PrefsUtils.putString(this, "save_days", System.currentTimeMillis() + "");
        }
        // 锁屏时打开电池锁屏页
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The application is not an activity, so the new-task flag is required to start an
                // activity from it.
                startActivity(new Intent(context, LockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return context;
    }
}
