/*
 * Relays ringer mode change broadcasts, with the current mode from AudioManager, to a single
 * listener. The constructor registers immediately, so the owner must call release exactly once
 * when done.
 */
package com.melvabex.batterysaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class RingerModeReceiver implements Releasable {

    private Context context;
    private AudioManager audioManager;
    private RingerModeListener listener;

    /**
     * Events that arrive while no listener is set are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                // The mode comes from AudioManager at delivery time, not from the intent's extras.
                int ringerMode = audioManager.getRingerMode();
                listener.onRingerModeChanged(context, intent, ringerMode);
            }
        }
    };

    public RingerModeReceiver(Context context) {
        this.context = context;

        IntentFilter modeFilter =
                new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        context.registerReceiver(receiver, modeFilter);

        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void release() {
        // Unregisters unconditionally, so calling it again after it succeeded makes the platform
        // throw.
        context.unregisterReceiver(receiver);
    }

    public void setListener(RingerModeListener listener) {
        this.listener = listener;
    }

    public interface RingerModeListener {
        void onRingerModeChanged(Context context, Intent intent, int mode);
    }
}
