/*
 * STAND-IN for the ad network's native ad SDK (the real SDK and its network are not available
 * here). Only the members the app calls. loadAD(count) answers at once, on the calling thread, with
 * count app ads whose titles are distinct for this NativeAD; nothing goes over the network.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {

    private Context context;
    private NativeAdListener listener;
    private int loaded;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    public void loadAD(int count) {
        List<NativeADDataRef> ads = new ArrayList<>();
        // the app's own launcher icon serves as every ad's icon, so no image is fetched
        String iconUrl = "android.resource://" + context.getPackageName() + "/"
                + context.getApplicationInfo().icon;
        for (int i = 0; i < count; i++) {
            loaded++;
            ads.add(new NativeADDataRef("ad" + loaded, "应用推荐 " + loaded, iconUrl,
                    "market://details?id=com.example.ad" + loaded));
        }
        listener.onADLoaded(ads);
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> ads);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, AdError error);
    }
}
