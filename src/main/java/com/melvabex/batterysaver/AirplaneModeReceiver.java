/*
 * Relays airplane mode broadcasts, with the new state from the intent's "state" extra, to one
 * listener. The constructor registers immediately, so the owner must call release exactly once.
 */
package com.melvabex.batterysaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AirplaneModeReceiver implements Releasable {

    private Context context;
    private AirplaneModeListener listener;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onStateChanged(context, intent, intent.getBooleanExtra("state", false));
            }
        }
    };

    public AirplaneModeReceiver(Context context) {
        this.context = context;
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
    }

    @Override
    public void release() {
        context.unregisterReceiver(receiver);
    }

    public void setListener(AirplaneModeListener listener) {
        this.listener = listener;
    }

    public interface AirplaneModeListener {
        void onStateChanged(Context context, Intent intent, boolean enabled);
    }
}
