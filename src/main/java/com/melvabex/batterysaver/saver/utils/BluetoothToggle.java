/*
 * Turns the default Bluetooth adapter off when it reports on and on when it reports off; no action
 * is taken in any other adapter state.
 */
package com.melvabex.batterysaver.saver.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.melvabex.batterysaver.BatteryApplication;

public class BluetoothToggle {
    private static WifiManager wifiManager = (WifiManager) BatteryApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    public static void toggleBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        int state = adapter.getState();

        // Only the two settled states trigger a change, so calling this while the adapter is
        // turning on or off does nothing.
        if(state == BluetoothAdapter.STATE_OFF) {
        	adapter.enable();
        }
        else if(state == BluetoothAdapter.STATE_ON) {
        	adapter.disable();
        }
    }
}
