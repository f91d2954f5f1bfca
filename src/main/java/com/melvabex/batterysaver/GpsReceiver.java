/*
 * Relays location provider changes to one listener, with whether GPS is on read fresh from the
 * LocationManager. The constructor registers immediately, so the owner must call release exactly
 * once.
 */
package com.melvabex.batterysaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

public class GpsReceiver implements Releasable {

    private Context context;
    private LocationManager locationManager;
    private GpsListener listener;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onGpsChanged(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
            }
        }
    };

    public GpsReceiver(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        context.registerReceiver(receiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void release() {
        context.unregisterReceiver(receiver);
    }

    public void setListener(GpsListener listener) {
        this.listener = listener;
    }

    public interface GpsListener {
        void onGpsChanged(boolean enabled);
    }
}
