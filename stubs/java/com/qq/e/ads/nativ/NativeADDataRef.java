/*
 * STAND-IN for one native app ad of the ad SDK. Only the members the app calls; the ad id sits in
 * the private field "a", where the app reads it. onClicked opens the ad's page with ACTION_VIEW.
 */
package com.qq.e.ads.nativ;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class NativeADDataRef {

    private String a;
    private String title;
    private String iconUrl;
    private String url;

    NativeADDataRef(String id, String title, String iconUrl, String url) {
        this.a = id;
        this.title = title;
        this.iconUrl = iconUrl;
        this.url = url;
    }

    public boolean isAPP() {
        return true;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void onClicked(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getContext().startActivity(intent);
    }
}
