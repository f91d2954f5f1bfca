/*
 * Adapter of a rotating ad grid. Each AdItem's index is the list position of the cell the
 * highlight moves to next, so the ads form a ring; a type 2 item is the centre cell. The highlight
 * starts running when the adapter is made and on startRotation: the first step comes after
 * stepDelay ms, each later one slowDown ms later than the one before, and it lands on the cell it
 * reaches once rotateDuration ms have passed. rotateHandler holds message 0 while it turns.
 */
package com.melvabex.batterysaver.ad.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.ad.bean.AdItem;
import com.melvabex.batterysaver.ad.holder.LargeAdHolder;
import com.melvabex.batterysaver.ad.holder.SmallAdHolder;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

public class RotatingAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_CENTER = 2;

    public int rotateDuration;
    public int selectedIndex = -1;
    public Handler rotateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            moveHighlight();
        }
    };

    private List<AdItem> items;
    private LayoutInflater inflater;
    private int stepDelay;
    private int slowDown;
    private int currentDelay;
    private long startTime;

    public RotatingAdAdapter(List<AdItem> items, Context context, int rotateDuration,
                             RecyclerView recyclerView, int stepDelay, int slowDown) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.rotateDuration = rotateDuration;
        this.stepDelay = stepDelay;
        this.slowDown = slowDown;
        // the highlight changes cells many times a second: no cross-fade on each change
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        startRotation();
    }

    public void startRotation() {
        rotateHandler.removeMessages(0);
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            selectedIndex = -1;
            for (int i = 0; i < items.size() && selectedIndex == -1; i++) {
                if (items.get(i).index != -1) {
                    selectedIndex = i;
                }
            }
        }
        startTime = SystemClock.uptimeMillis();
        currentDelay = stepDelay;
        rotateHandler.sendEmptyMessageDelayed(0, currentDelay);
    }

    private void moveHighlight() {
        // the list may have been emptied for a reload while the highlight ran
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return;
        }
        int previous = selectedIndex;
        selectedIndex = items.get(previous).index;
        notifyItemChanged(previous);
        notifyItemChanged(selectedIndex);
        currentDelay += slowDown;
        if (SystemClock.uptimeMillis() - startTime < rotateDuration) {
            rotateHandler.sendEmptyMessageDelayed(0, currentDelay);
        }
    }

    /**
     * Opens the ad the highlight is on.
     */
    public void clickCurrentAd(View view) {
        AdItem item = items.get(selectedIndex);
        if (item.adData != null && item.adData.getAd() instanceof NativeADDataRef) {
            ((NativeADDataRef) item.adData.getAd()).onClicked(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CENTER) {
            return new LargeAdHolder(inflater.inflate(R.layout.rotating_ad_large_item, parent, false));
        }
        return new SmallAdHolder(inflater.inflate(R.layout.rotating_ad_small_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdItem item = items.get(position);
        if (holder instanceof SmallAdHolder) {
            ((SmallAdHolder) holder).bind(item.adData, position == selectedIndex);
        } else {
            ((LargeAdHolder) holder).bind(item.adData);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
