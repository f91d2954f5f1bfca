/*
 * Caches the root view and the thumbnail ImageView for a large ad list row.
 */
package com.melvabex.batterysaver.ad.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.ad.bean.AdLoader;

public class LargeAdHolder extends RecyclerView.ViewHolder {
    public View rootView;

    public ImageView thumbnail;

    public LargeAdHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        // The row layout must contain iv_show, or thumbnail is null.
        thumbnail = itemView.findViewById(R.id.iv_show);
    }

    public void bind(AdLoader.AdData adData) {

    }
}
