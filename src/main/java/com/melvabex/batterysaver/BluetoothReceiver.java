/*
 * Relays Bluetooth state broadcasts to one listener as on (STATE_ON) or not. The constructor
 * registers immediately, so the owner must call release exactly once when done.
 */
package com.melvabex.batterysaver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registering from the constructor means Bluetooth broadcasts start arriving before setListener is
 * called; any that arrive before then are dropped, not queued.
 */
public class BluetoothReceiver implements Releasable {

    private Context context;
    private BluetoothListener listener;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                // ERROR is the fallback when the intent has no state extra, so a missing extra
                // reports false, as do STATE_OFF and the two turning states.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                listener.onStateChanged(context, intent, state == BluetoothAdapter.STATE_ON);
            }
        }
    };

    public BluetoothReceiver(Context context) {
        this.context = context;
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void release() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so a second release fails.
        context.unregisterReceiver(receiver);
    }

    public void setListener(BluetoothListener listener) {
        // Replacing the listener takes effect on the next broadcast; passing null silences the
        // receiver without unregistering it.
        this.listener = listener;
    }

    public interface BluetoothListener {
        void onStateChanged(Context context, Intent intent, boolean enabled);
    }
}
