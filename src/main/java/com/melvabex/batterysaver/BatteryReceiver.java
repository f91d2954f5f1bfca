/*
 * Relays battery broadcasts to one listener: every broadcast to onBatteryBroadcast, a battery change
 * as a BatteryModel to onBatteryChanged, power connected and disconnected, and the low and okay
 * alerts. The constructor registers immediately, so the owner calls release exactly once when done.
 * The sticky battery state that arrives before a listener is set is dropped.
 */
package com.melvabex.batterysaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melvabex.batterysaver.saver.model.BatteryModel;

public class BatteryReceiver implements Releasable {

    private Context context;
    private BatteryListener listener;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            listener.onBatteryBroadcast(context, intent);
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                listener.onBatteryChanged(context, intent, new BatteryModel(intent));
            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                listener.onPowerConnected(context, intent);
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                listener.onPowerDisconnected(context, intent);
            } else if (Intent.ACTION_BATTERY_LOW.equals(action) || Intent.ACTION_BATTERY_OKAY.equals(action)) {
                listener.onBatteryAlert(context, intent);
            }
        }
    };

    public BatteryReceiver(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void release() {
        context.unregisterReceiver(receiver);
    }

    public void setListener(BatteryListener listener) {
        this.listener = listener;
    }

    public interface BatteryListener {
        void onBatteryChanged(Context context, Intent intent, BatteryModel model);

        default void onPowerConnected(Context context, Intent intent) {
        }

        default void onPowerDisconnected(Context context, Intent intent) {
        }

        /** Battery low or battery okay. */
        default void onBatteryAlert(Context context, Intent intent) {
        }

        /** Any battery broadcast, before the specific callback. */
        default void onBatteryBroadcast(Context context, Intent intent) {
        }
    }
}
