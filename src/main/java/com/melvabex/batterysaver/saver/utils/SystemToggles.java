/*
 * Works through one lazily created instance bound to the application context. Each setter first
 * reads the current state and returns false when nothing would change. When the app is allowed, it
 * writes the Settings tables directly. Otherwise it falls back to a broadcast to the Settings app
 * or opens the matching settings screen. Two capability checks, secure access and GPS toggling,
 * are computed once per process and cached in static fields. The Bluetooth, location and audio
 * services are fetched on first use.
 */
package com.melvabex.batterysaver.saver.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.melvabex.batterysaver.BatteryApplication;

import java.lang.reflect.Field;

/**
 * Reads and toggles system settings such as airplane mode, GPS, rotation and ringer.
 */
public class SystemToggles {
    /**
     * Created once; any context passed after the first creation is ignored.
     */
    private static SystemToggles instance;
    private Context context;

    /**
     * Null means not yet checked; once set, it stays for the life of the process.
     */
    private static Boolean gpsWidgetExportedCache = null;

    private static Boolean secureAccessCache = null;

    /**
     * Always supplies the application context, but an instance created earlier by initialize keeps
     * that earlier context.
     */
    public static SystemToggles getInstance() {
        initialize(BatteryApplication.getContext());
        return instance;
    }

    public static void initialize(Context c) {
        if (instance == null) {
            instance = new SystemToggles(c);
        }
    }

    private ContentResolver contentResolver;
    private LocationManager locationManager;
    private BluetoothAdapter bluetoothAdapter;
    private AudioManager audioManager;

    private SystemToggles(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
    }

    /**
     * Every audio method calls this first, so the AudioManager is fetched on first use.
     */
    private void ensureAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public int getScreenOffTimeout() {
        // The value is in milliseconds, and 30000 is returned when the setting is absent.
        return Settings.System.getInt(contentResolver,
                Settings.System.SCREEN_OFF_TIMEOUT, 30000);
    }

    /**
     * @return true if the timeout was changed
     */
    public boolean setScreenOffTimeout(int timeOut) {
        // Values below 10 seconds are raised, e.g. 5000 becomes 10000.
        if (timeOut < 10000)
            timeOut = 10000;
        if (timeOut > Integer.MAX_VALUE)
            timeOut = Integer.MAX_VALUE;

        // No write happens when the value already matches, e.g. requesting 30000 while 30000 is
        // set returns false.
        if (timeOut == getScreenOffTimeout())
            return false;
        Settings.System.putInt(contentResolver,
                Settings.System.SCREEN_OFF_TIMEOUT, timeOut);

        return true;
    }

    public boolean isBluetoothEnabled() {
        try {
            // The adapter is cached after the first lookup. Any Throwable, including the lack of
            // an adapter, yields false.
            if (bluetoothAdapter == null)
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            return bluetoothAdapter.isEnabled();
        } catch (Throwable ignored) {
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isAirplaneModeOn() {
        int enabled;
        try {
            // The Global table exists from API 17. When the call fails, the older System key is
            // read instead, and 0 (off) is the default.
            enabled = Settings.Global.getInt(contentResolver,
                    Settings.Global.AIRPLANE_MODE_ON, 0);
        } catch (Throwable ignored) {
            enabled = Settings.System.getInt(contentResolver,
                    Settings.System.AIRPLANE_MODE_ON, 0);
        }

        // Only the value 1 counts as on.
        return enabled == 1;
    }

    /**
     * Whether the app may write secure settings directly (cached).
     */
    public synchronized boolean hasSecureAccess() {
        // Computed on first use only, so a permission granted later is not noticed.
        if (secureAccessCache == null) {
            secureAccessCache = checkSecureAccess();
        }
        return secureAccessCache;
    }

    private boolean checkSecureAccess() {
        // True on platforms before API 17, with WRITE_SECURE_SETTINGS, or for system or updated
        // system apps. The checks short-circuit in that order.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ||
                PermissionUtils.hasPermission("android.permission.WRITE_SECURE_SETTINGS") ||
                ((context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) ||
                ((context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void writeAirplaneMode(boolean on) {
        try {
            // Writing uses the same Global-then-System fallback as reading.
            Settings.Global.putInt(contentResolver,
                    Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
        } catch (Throwable err) {
            Settings.System.putInt(contentResolver,
                    Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
        }

        // Announces the new state in the "state" extra. A failed send is ignored, so the setting
        // write still stands.
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", on);
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Changes airplane mode directly, or opens its settings screen without secure access.
     *
     * @return true if the setting was written
     */
    public boolean setAirplaneMode(boolean enabled) {
        // Returns false immediately when airplane mode is already in the requested state.
        boolean airplaneModeOn = isAirplaneModeOn();
        if (enabled == airplaneModeOn)
            return false;

        if (hasSecureAccess()) {
            writeAirplaneMode(enabled);
            return true;
        } else {
            try {
                // NEW_TASK is needed because the stored context is not an Activity.
                Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                //ignore
            }
            // Returns false even though the settings screen may have opened, because the user
            // still has to make the change.
            return false;
        }
    }

    /**
     * GPS enable
     */
    private void enableGpsProvider() {
        // The value is a comma-separated list of enabled provider names and may be null.
        String allowedProviders = Settings.Secure.getString(contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (PermissionUtils.hasPermission("android.permission.WRITE_SECURE_SETTINGS")) {
            // With the permission, the whole list is overwritten, e.g. it becomes "gps,network"
            // whatever it held before.
            String providers = String.format("%s,%s", LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
            Settings.Secure.putString(contentResolver,
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED,
                    providers);
        } else if (allowedProviders != null) {
            // The same intent is sent for enabling and disabling, so it is sent only when the list
            // disagrees with the wanted state. If the list is null, nothing happens.
            if (!allowedProviders.contains(LocationManager.GPS_PROVIDER)) {
                Intent intent = new Intent();
                intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
                intent.addCategory("android.intent.category.ALTERNATIVE");
                intent.setData(Uri.parse("3"));
                context.sendBroadcast(intent);
            }
        }
    }


    /**
     * GPS disabled
     */
    private void disableGpsProvider() {
        String allowedProviders = Settings.Secure.getString(contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        //have WRITE_SECURE_SETTINGS permission, disable GPS directly
        if (PermissionUtils.hasPermission("android.permission.WRITE_SECURE_SETTINGS")) {
            String gpsProvider = LocationManager.GPS_PROVIDER;

            // An empty or missing list leaves an empty string to write.
            String disableAllowedProviders = "";
            if (!TextUtils.isEmpty(allowedProviders)) {
                // Each comma position is handled. Examples: "network,gps" becomes "network",
                // "gps,network" becomes "network", and "gps" becomes "".
                if (allowedProviders.contains("," + gpsProvider)) {
                    disableAllowedProviders = allowedProviders.replace("," + gpsProvider, "");
                } else if (allowedProviders.contains(gpsProvider + ",")) {
                    disableAllowedProviders = allowedProviders.replace(gpsProvider + ",", "");
                } else if (allowedProviders.contains(gpsProvider)) {
                    disableAllowedProviders = allowedProviders.replace(gpsProvider, "");
                }
            }

            try {

                Settings.Secure.putString(contentResolver,
                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED,
                        disableAllowedProviders);

            } catch (Exception e) {
                //Fall back to the network provider only
                Settings.Secure.putString(contentResolver,
                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED,
                        "network");
            }
        } else if (allowedProviders != null) {
            // Sent only while gps is still listed, so the shared intent moves the state toward
            // off.
            if (allowedProviders.contains(LocationManager.GPS_PROVIDER)) {
                Intent intent = new Intent();
                intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
                intent.addCategory("android.intent.category.ALTERNATIVE");
                intent.setData(Uri.parse("3"));
                context.sendBroadcast(intent);
            }
        }
    }

    private void openLocationSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the Settings app's widget receiver is exported. Otherwise, including when the
     * lookup throws, the answer is whether the app holds WRITE_SECURE_SETTINGS.
     */
    private boolean checkGpsWidgetExported() {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("com.android.settings", PackageManager.GET_RECEIVERS);
            if (packageInfo != null && packageInfo.receivers != null) {
                for (ActivityInfo receiver : packageInfo.receivers) {
                    if (receiver.name.equals("com.android.settings.widget.SettingsAppWidgetProvider")) {
                        if (receiver.exported) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }

        return PermissionUtils.hasPermission("android.permission.WRITE_SECURE_SETTINGS");
    }

    /**
     * Whether GPS can be toggled without opening the settings screen (cached).
     */
    public synchronized boolean canToggleGps() {
        // Cached once per process, like secure access.
        if (gpsWidgetExportedCache == null) {
            gpsWidgetExportedCache = checkGpsWidgetExported();
        }
        return gpsWidgetExportedCache;
    }

    /**
     * Turn GPS on and off
     *
     * @return true if GPS was toggled directly
     */
    public boolean setGpsEnabled(boolean enabled) {
        // Returns false when GPS is already in the requested state, and also when only the
        // settings screen could be opened.
        boolean gpsEnabled = isGpsEnabled();
        if (enabled == gpsEnabled)
            return false;
        if (canToggleGps()) {
            if (enabled) {
                enableGpsProvider();
            } else {
                disableGpsProvider();
            }
        } else {
            openLocationSettings();
            return false;
        }
        // True means a write or broadcast was attempted; the resulting state is not read back.
        return true;
    }

    @SuppressLint("NewApi")
    public boolean isGpsEnabled() {
        // From API 8 the Secure helper is used; older platforms ask a lazily fetched
        // LocationManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            return Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.GPS_PROVIDER);
        }

        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public int getRingerVibrateSetting() {
        ensureAudioManager();
        return audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
    }

    public int getVibrateSetting(int type) {
        ensureAudioManager();
        return audioManager.getVibrateSetting(type);
    }


    public boolean isAutoRotateEnabled() {
        // A value of 1 means rotation follows the accelerometer; a missing setting counts as off.
        return Settings.System.getInt(contentResolver,
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * @return true if the setting was changed
     */
    public boolean setAutoRotate(boolean enable) {
        boolean autoRotateEnabled = isAutoRotateEnabled();
        // The value is written only when it differs from the current one.
        if (enable != autoRotateEnabled) {
            Settings.System.putInt(contentResolver,
                    Settings.System.ACCELEROMETER_ROTATION, enable ? 1 : 0);
            return true;
        } else
            return false;
    }
    public int getRingerMode() {
        ensureAudioManager();
        return audioManager.getRingerMode();
    }
    /**
     * In normal ringer mode this depends on the vibrate-when-ringing setting.
     */
    public boolean isVibrateOn() {
        switch (getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                return false;

            case AudioManager.RINGER_MODE_VIBRATE:
                return true;

            case AudioManager.RINGER_MODE_NORMAL:
                // Above API 17, normal mode vibrates only when vibrate-when-ringing is 1. A failed
                // read returns -1 and so counts as off.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    return getVibrateWhenRinging() == 1;
                }
                // Older platforms use the legacy per-type vibrate setting.
                return getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON;
        }

        // Any other ringer mode counts as not vibrating.
        return false;
    }

    public void setRingerAndVibrate(boolean on) {
        // The legacy vibrate settings are written first in every mode.
        setVibrateSettings(on);

        // Only silent and vibrate modes are swapped. Example: silent with on becomes vibrate, and
        // vibrate with off becomes silent. Normal mode keeps ringing and only vibrate-when-ringing
        // changes.
        switch (getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                if (on)
                    setRingerModeValue(AudioManager.RINGER_MODE_VIBRATE);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (!on)
                    setRingerModeValue(AudioManager.RINGER_MODE_SILENT);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    setVibrateWhenRinging(on);
                }
                break;
        }

    }
    public void setRingerModeValue(int newVal) {
        ensureAudioManager();
        audioManager.setRingerMode(newVal);
    }

    /**
     * Writes the VIBRATE_WHEN_RINGING system setting, looked up by reflection.
     */
    private void setVibrateWhenRinging(boolean on) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // The key name is read from the constant by reflection. If it cannot be found or
                // read, nothing is written.
                Field field = Settings.System.class.getDeclaredField("VIBRATE_WHEN_RINGING");
                String name = field.get(null).toString();
                Settings.System.putInt(context.getContentResolver(), name, on ? 1 : 0);
            } catch (NoSuchFieldException ex) {
// Ignore
            } catch (IllegalAccessException ex) {
            } catch (IllegalArgumentException ex) {
            }
        }
    }

    /**
     * @return the VIBRATE_WHEN_RINGING value, or -1 if it cannot be read
     */
    private int getVibrateWhenRinging() {
        try {
            Field field = Settings.System.class.getDeclaredField("VIBRATE_WHEN_RINGING");
            String name = field.get(null).toString();
            // An absent setting reads as 0.
            return Settings.System.getInt(context.getContentResolver(), name, 0);
        } catch (Exception ignore) {
        }
        return -1;
    }


    private void setVibrateSettings(boolean on) {
        ensureAudioManager();
        // Ringer and notification vibration are set together to the same value.
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, on ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, on ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);
    }

    /**
     * Opens the data usage screen, or the data roaming settings as a fallback.
     */
    public static void openDataRoamingSettings() {
        Intent intent = null;
        // On API 21 and later, unless the vendor security activity is exported, the data usage
        // screen is opened by explicit class name; otherwise the roaming settings action is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !PermissionUtils.isMeizuSecurityExported(BatteryApplication.getContext())) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent != null) {
            try {
                // Both intents carry NEW_TASK because the application context starts them; a
                // failure is only logged.
                BatteryApplication.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Screen-off timeout presets in milliseconds: 15 s, 30 s, 1 min, 2 min, 5 min, 10 min and 30
     * min. Each is at least 10000, so setScreenOffTimeout applies it unchanged.
     */
    public static final int[] TIMEOUT_OPTIONS = new int[]{
            15 * 1000,
            30 * 1000,
            60 * 1000,
            2 * 60 * 1000,
            5 * 60 * 1000,
            10 * 60 * 1000,
            30 * 60 * 1000};
}
