/*
 * Binds an AdData to a small ad list row, showing its title and icon and styling the row by
 * selection state.
 */
package com.melvabex.batterysaver.ad.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.squareup.picasso.Picasso;
import com.melvabex.batterysaver.BatteryApplication;
import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.ad.bean.AdLoader;

public class SmallAdHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public View titleBackground;
    public ImageView iconView;
    public TextView titleView;

    public SmallAdHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        titleBackground = itemView.findViewById(R.id.v_title_background);
        iconView = itemView.findViewById(R.id.iv_show);
        titleView = itemView.findViewById(R.id.tv_title);
    }

    public void bind(AdLoader.AdData data, boolean isSelected) {
        // A null wrapper or null ad leaves the row unchanged, including its earlier selection
        // styling.
        if (data == null || data.getAd() == null) {
            return;
        }
        titleBackground.setSelected(isSelected);
        // Selected rows get white text on the selected background; other rows use c_33.
        titleView.setTextColor(isSelected ? iconView.getContext().getResources().getColor(R.color.white) : iconView.getContext().getResources().getColor(R.color.c_33));
        Object ad = data.getAd();
        // Only NativeADDataRef objects set the title and icon. Any other object leaves what the
        // view showed before.
        if (ad instanceof NativeADDataRef) {
            NativeADDataRef nativeADDataRef = (NativeADDataRef) ad;
            titleView.setText(nativeADDataRef.getTitle());
            // The application context keeps the image request from holding the activity. Picasso
            // cancels an earlier load into the same ImageView.
            Picasso.with(BatteryApplication.getApplication())
                    .load(nativeADDataRef.getIconUrl()).into(iconView);
        }
    }
}
