/*
 * Reads the system screen brightness setting through the activity's ContentResolver. Nothing is
 * registered, so release has no work.
 */
package com.melvabex.batterysaver;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

/**
 * 屏幕亮度读取类
 */
public class BrightnessObserver implements Releasable {

    private Activity activity;
    private Context context;
    private ContentResolver resolver;

    public BrightnessObserver(FragmentActivity activity) {
        this.context = activity;
        this.activity = activity;
        resolver = context.getContentResolver();
    }

    @Override
    public void release() {
    }

    /**
     * Returns the raw brightness mode value, not a boolean, and 0 when the setting cannot be read.
     */
    private int getBrightnessMode() {
        try {
            return Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getBrightness() {
        try {
            int brightness = 0;
            // The auto mode reads as 0, the step the save-power page uses for it. The manual mode
            // returns the stored brightness as read.
            if (getBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                brightness = 0;
            } else {
                brightness = Settings.System.getInt(resolver,
                        Settings.System.SCREEN_BRIGHTNESS);
            }
            return brightness;
        } catch (Exception e) {
            return 255;
        }
    }
}
