/*
 * Drives a time, date and weekday display built from views found through a fragment. The
 * constructor runs initViews, which looks up the views, picks a 12- or 24-hour pattern, and
 * registers a time broadcast receiver and a system settings observer. It then fills in the date.
 * Each time tick, clock change or time zone change posts a refresh onto the widget's handler. Each
 * settings change re-picks the hour pattern and redraws the time. Both listeners hold the widget
 * only weakly and unregister themselves once it is gone. unregisterComponents stops them
 * explicitly.
 */
package com.melvabex.batterysaver.saver.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.base.LazyFragment;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

public class ClockWidget {
    /**
     * Loaded once from the system font path when the class initializes and shared by every
     * instance.
     */
    private static final Typeface clockTypeface = Typeface.createFromFile("/system/fonts/AndroidClock.ttf");

    /**
     * Static, so the context from the most recent constructor call is used by all instances and by
     * the nested listeners when they unregister themselves.
     */
    private static Context appContext;
    private LazyFragment fragment;
    public TextView weekView;
    private TextView dateView;
    private TextView timeView;
    private String monthDayYear;

    private String weekFormat = "EEE";
    private String dateFormat = "MM/dd";
    private String timeFormat;
    private AmPmLabel amPmLabel;
    /**
     * Bound to the looper of the thread that constructs the widget, so tick refreshes run on that
     * thread and can touch the views.
     */
    private final Handler handler = new Handler();
    private Calendar calendar;
    public ContentObserver settingsObserver;
    /**
     * Receives time tick, time set and timezone change broadcasts.
     */
    public BroadcastReceiver timeReceiver;

    /**
     * The context and fragment must be set before initViews, because view lookup goes through the
     * fragment and updateTimeFormat reads appContext.
     */
    public ClockWidget(LazyFragment fragment, Context context) {
        appContext = context;
        this.fragment = fragment;
        initViews();
        updateDate();
    }

    private <T extends View> T findViewById(int id) {
        return fragment.findViewById(id);
    }

    private void updateDate() {
        // The date and weekday views are optional; the weekday is only refreshed when the date
        // view also exists.
        if (dateView != null) {
            dateView.setText(DateFormat.format(dateFormat, new Date()));
            if (weekView != null)
                weekView.setText(DateFormat.format(weekFormat, new Date()));
        }
    }

    private String getStringRes(int resourceId) {
        return fragment.getString(resourceId);
    }

    /**
     * Shows the current time and the matching AM/PM marker.
     */
    private void updateTime() {
        // One Calendar is reused and reset to the current instant before each format.
        calendar.setTimeInMillis(System.currentTimeMillis());
        timeView.setText(DateFormat.format(timeFormat, calendar));
        // The marker text follows the calendar, e.g. 14:05 yields the PM string.
        amPmLabel.setAmPmText(calendar.get(Calendar.AM_PM) == Calendar.AM);
    }

    /**
     * 24 hours or 12 hours update
     */
    private void updateTimeFormat() {
        boolean show24 = DateFormat.is24HourFormat(appContext);
        // Example: at 13:05 the 24-hour pattern shows "13:05" and the 12-hour pattern shows
        // "1:05".
        timeFormat = show24 ? "kk:mm" : "h:mm";
        // The AM/PM marker is shown only with the 12-hour pattern.
        amPmLabel.setAmPmVisible(timeFormat.equals("h:mm"));
    }

    /**
     * Registration monitors
     */
    public void registerComponents() {
        Log.d("MainActivity", "registerComponent()");
        // The null checks make repeated calls register each listener at most once.
        if (timeReceiver == null) {
            timeReceiver = new TimeTickReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);//Every minute
            filter.addAction(Intent.ACTION_TIME_CHANGED);//Set time
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            appContext.registerReceiver(timeReceiver, filter);
        }

        if (settingsObserver == null) {
            settingsObserver = new SettingsObserver(this);
            // The observer watches the whole system settings table and its descendants, so any
            // change there triggers a format recheck.
            appContext.getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, settingsObserver);
        }
        // Refreshes now instead of waiting up to a minute for the next tick.
        updateTime();
    }

    public void unregisterComponents() {
        Log.d("MainActivity", "unregisterComponent()");
        if (timeReceiver != null)
            appContext.unregisterReceiver(timeReceiver);
        if (settingsObserver != null)
            appContext.getContentResolver().unregisterContentObserver(settingsObserver);

        // The fields are cleared so a later registerComponents registers again and a second
        // unregister call does nothing.
        settingsObserver = null;
        timeReceiver = null;
    }

    public void initViews() {
        dateView = findViewById(R.id.date);
        monthDayYear = getStringRes(R.string.month_day_year);
        timeView = findViewById(R.id.time);
        timeView.setTypeface(clockTypeface);
        weekView = findViewById(R.id.week);
        // A null typeface leaves the marker in its layout font. The label must exist before
        // updateTimeFormat, which calls into it.
        amPmLabel = new AmPmLabel(null);
        calendar = Calendar.getInstance();
        updateTimeFormat();

        // Registration happens here, so the constructor starts listening without a separate call.
        registerComponents();
    }

    /**
     * Static with a weak reference, so the registered observer does not keep the widget or its
     * fragment reachable.
     */
    private static class SettingsObserver extends ContentObserver {
        private WeakReference<ClockWidget> clockRef;

        public SettingsObserver(ClockWidget clock) {
            super(new Handler());
            clockRef = new WeakReference<ClockWidget>(clock);
        }

        @Override
        public void onChange(boolean selfChange) {
            ClockWidget reference = clockRef.get();
            if (reference != null) {
                reference.updateTimeFormat();
                reference.updateTime();
            } else {
                // If the widget was collected without unregistering, the observer removes itself;
                // a RuntimeException, such as from a repeated removal, is swallowed.
                try {
                    appContext.getContentResolver().unregisterContentObserver(this);
                } catch (RuntimeException e) {
                }
            }
        }
    }

    private static class TimeTickReceiver extends BroadcastReceiver {
        private WeakReference<ClockWidget> clockRef;

        public TimeTickReceiver(ClockWidget clock) {
            clockRef = new WeakReference<ClockWidget>(clock);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is read when the broadcast arrives, and the posted task captures the
            // result.
            final boolean timeZoneChanged = intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED);
            final ClockWidget clock = clockRef.get();
            if (clock != null) {
                clock.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh Calendar picks up the new default time zone; the reused one
                        // would keep the old zone.
                        if (timeZoneChanged)
                            clock.calendar = Calendar.getInstance();
                        clock.updateTime();
                        // Refreshing the date as well makes the midnight rollover show up on the
                        // next tick.
                        clock.updateDate();
                    }
                });
            } else {
                try {
                    appContext.unregisterReceiver(this);
                } catch (RuntimeException e) {

                }

            }
        }
    }

    /**
     * Shows the AM/PM marker next to the time.
     */
    class AmPmLabel {
        private String amString;
        private String pmString;
        /**
         * Resolved through the enclosing widget when the label is built; it stays null if the
         * layout has no such view, hence the null checks below.
         */
        private TextView amPmView = findViewById(R.id.am_pm);

        AmPmLabel(Typeface typeFace) {
            if (amPmView != null && typeFace != null) {
                amPmView.setTypeface(typeFace);
            }
            // Locale-default marker strings; index 0 is AM and index 1 is PM.
            String[] ampm = new java.text.DateFormatSymbols().getAmPmStrings();
            amString = ampm[0];
            pmString = ampm[1];
        }

        void setAmPmVisible(boolean visible) {
            if (amPmView != null) {
                amPmView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Set AM or PM text.
         * @param isAm
         */
        void setAmPmText(boolean isAm) {
            if (amPmView != null) {
                amPmView.setText(isAm ? amString : pmString);
            }
        }
    }
}
