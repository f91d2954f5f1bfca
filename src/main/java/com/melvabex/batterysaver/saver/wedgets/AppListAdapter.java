/*
 * Binds a list of AppInfoModel items to RecyclerView rows from the check_list_item layout.
 * onCreateViewHolder and onBindViewHolder hand off to createHolder and bindItem, which use the
 * inflater and items inherited from BaseRecyclerAdapter. The holder caches each row's child views,
 * so binding only sets values.
 */
package com.melvabex.batterysaver.saver.wedgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.base.BaseRecyclerAdapter;
import com.melvabex.batterysaver.saver.model.AppInfoModel;

import java.util.List;

public class AppListAdapter extends BaseRecyclerAdapter {

    /**
     * The list is untyped, and bindItem casts each element to AppInfoModel, so an element of
     * another type throws when its row is bound.
     */
    public AppListAdapter(Context context, List list) {
        super(context, list);
    }

    public AppItemHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.check_list_item, parent, false);
        return new AppItemHolder(view);
    }

    public void bindItem(AppItemHolder holder, int position) {
        // A null entry is skipped, which leaves a recycled row showing the item it was last bound
        // to.
        AppInfoModel model = (AppInfoModel) items.get(position);
        if (model != null) {
            holder.icon.setImageBitmap(model.getIcon());
            // The model is stored in the icon's tag, so code that gets the icon view can recover
            // its item.
            holder.icon.setTag(model);
            holder.appName.setText(model.getAppName());
            holder.wasteDegree.setText(model.getWasteDegree());
            holder.wasteLevel.setText(model.getWasteLevel());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns AppItemHolder.
        AppListAdapter.AppItemHolder itemHolder = (AppListAdapter.AppItemHolder) holder;
        this.bindItem(itemHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    /**
     * Looks up each child once per inflated row. A missing id leaves its field null, which fails
     * only when that field is used.
     */
    static class AppItemHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView appName;
        private TextView wasteDegree;
        private TextView wasteLevel;
        private TextView closeButton;
        private TextView checkButton;
        private TextView closedLabel;

        public AppItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            appName = itemView.findViewById(R.id.appname);
            wasteDegree = itemView.findViewById(R.id.waste_degree);
            wasteLevel = itemView.findViewById(R.id.waste_level);
            closeButton = itemView.findViewById(R.id.close);
            checkButton = itemView.findViewById(R.id.check);
            closedLabel = itemView.findViewById(R.id.closed);
        }
    }
}
