/*
 * Loads native ads off the main thread as a support AsyncTaskLoader, starting as soon as it is
 * built. loadInBackground calls loadAds, which reads the wanted count from the args bundle. It
 * then blocks in fetchNativeAds while the SDK callback fills a shared list, and wraps each ad of a
 * copy of that list in an AdData. Failures are printed, and the caller gets whatever was gathered,
 * possibly an empty list.
 */
package com.melvabex.batterysaver.ad.bean;

import android.content.Context;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.support.v4.content.AsyncTaskLoader;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.melvabex.batterysaver.BatteryApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdLoader extends AsyncTaskLoader {

    private Bundle args;
    private int adCount;
    private String appId;
    private String posId;

    public AdLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
        // Because this runs in the constructor, callers get a running load without calling
        // startLoading themselves.
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        return loadAds();
    }

    public List<AdData> loadAds() {
        List<AdData> adDatas = new ArrayList<>();
        try {
            adCount = args.getInt("ad_count");
            // A missing ad_count key reads as 0, so the default of 9 also applies when the key is
            // absent.
            if (adCount == 0) {
                adCount = 9;
            }
            //广点通
            appId = "YOUR_GDT_APP_ID";
            posId = "YOUR_GDT_POS_ID";
            List<NativeADDataRef> nativeADDataRefs = fetchNativeAds();
            if (nativeADDataRefs != null && nativeADDataRefs.size() > 0) {
                for (NativeADDataRef nativeADDataRef : nativeADDataRefs) {
                    // Every wrapped ad gets type 2 and the shared posId.
                    adDatas.add(
                            new AdData(nativeADDataRef, posId, 2));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adDatas;
    }

    private List<NativeADDataRef> fetchNativeAds() {
        final ConditionVariable conditionVariable = new ConditionVariable(false);
        final List<NativeADDataRef> ads = Collections.synchronizedList(new ArrayList<NativeADDataRef>());
        try {
            conditionVariable.close();
            NativeAD ad = new NativeAD(BatteryApplication.getApplication(), appId, posId, new NativeAD.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> nativeADDataRefs) {
                    // Only app ads are kept, and the list stops growing at adCount. The gate opens
                    // once the list is full.
                    if (nativeADDataRefs != null && nativeADDataRefs.size() > 0) {
                        for (NativeADDataRef nativeAdDataRef : nativeADDataRefs) {
                            if (nativeAdDataRef.isAPP()) {
                                if (ads.size() < adCount) {
                                    ads.add(nativeAdDataRef);
                                }
                                if (ads.size() >= adCount) {
                                    conditionVariable.open();
                                }
                            }
                        }
                    }

                }

                @Override
                public void onNoAD(AdError adError) {
                    conditionVariable.open();
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {

                }
            });
            ad.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
            // Five requests of ten ads each are issued, so batches may arrive several times into
            // the same list.
            for (int i = 0; i < 5; i++) {
                ad.loadAD(10);
            }
            // Waits until the gate opens or five seconds pass. If fewer than adCount app ads
            // arrive and no request reports that it has none, the full timeout is spent.
            conditionVariable.block(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // batches may still arrive after a timeout: the caller gets a copy
        synchronized (ads) {
            return new ArrayList<>(ads);
        }
    }


    /**
     * Wraps an SDK ad object with its type, position id and an id read by reflection. The id stays
     * null when that read fails.
     */
    public static class AdData {

        private Object ad;
        private int adType;
        private String adId;
        private String posId;

        public AdData(Object object, String posId, int adType) {
            this.ad = object;
            this.adType = adType;
            this.posId = posId;
            if (object != null) {
                try {
                    // the SDK object keeps its ad id in a private field named "a"
                    Field idField = ad.getClass().getDeclaredField("a");
                    idField.setAccessible(true);
                    adId = idField.get(ad).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public Object getAd() {
            return ad;
        }

    }
}
