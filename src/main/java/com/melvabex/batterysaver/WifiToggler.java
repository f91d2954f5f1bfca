/*
 * Wraps WifiManager to read and switch Wi-Fi, and forwards every Wi-Fi state-change broadcast to
 * an optional StateListener. The receiver is registered in the constructor and removed in release,
 * so each instance should be released once when its owner is done with it.
 */
package com.melvabex.batterysaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

public class WifiToggler implements Releasable {
    private Context context;

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before setListener is called are dropped.
            if (listener != null){
                listener.onStateChanged(context,intent);
            }
        }
    };
    private WifiManager wifiManager;
    private StateListener listener;

    public WifiToggler(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        context.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    @Override
    public void release() {
        if (context != null && wifiReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so release must not be called twice.
            context.unregisterReceiver(wifiReceiver);
        }
    }


    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void setWifiEnabled(boolean enable){
        if (enable){
            // The manager is called only when the state differs, and its boolean result is
            // discarded.
            if (!wifiManager.isWifiEnabled()){
                wifiManager.setWifiEnabled(true);
            }
        }else {
            if (wifiManager.isWifiEnabled()){
                wifiManager.setWifiEnabled(false);
            }
        }
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public interface StateListener{
        void onStateChanged(Context context, Intent intent);
    }
}
