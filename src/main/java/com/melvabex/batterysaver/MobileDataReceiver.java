/*
 * Watches connectivity and data-state broadcasts and reports to one listener whether mobile data
 * is on. The constructor registers a single receiver under two filters. onReceive asks
 * NetworkUtils for the current state and passes it on. Set the listener afterwards, and call
 * release once when done.
 */
package com.melvabex.batterysaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.melvabex.batterysaver.saver.utils.NetworkUtils;

public class MobileDataReceiver implements Releasable {

    private Context context;
    private ConnectivityManager connectivityManager;
    private MobileDataListener listener;

    /**
     * Broadcasts that arrive before setListener is called are dropped by the null check.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                // The state is read fresh from the ConnectivityManager on each event, not taken
                // from the intent.
                boolean enabled = NetworkUtils.isMobileDataEnabled(connectivityManager);
                listener.onDataStateChanged(context, intent, enabled);
            }
        }
    };

    public MobileDataReceiver(Context context) {
        this.context = context;

        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        IntentFilter stateFilter = new IntentFilter("android.intent.action.ANY_DATA_STATE");
        context.registerReceiver(receiver, intentFilter);
        context.registerReceiver(receiver, stateFilter);
    }

    @Override
    public void release() {
        if (context != null) {
            if (receiver != null) {
                // One unregister call removes both filter registrations because both use this same
                // receiver instance. Calling release a second time makes the platform throw.
                context.unregisterReceiver(receiver);
            }
        }
    }

    public void setListener(MobileDataListener listener) {
        this.listener = listener;
    }

    public interface MobileDataListener {
        void onDataStateChanged(Context context, Intent intent, boolean enabled);
    }
}
