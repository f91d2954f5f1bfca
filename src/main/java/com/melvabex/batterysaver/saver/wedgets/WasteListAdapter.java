/*
 * Builds rows for a list adapter from AppInfoModel items using the waste_list_item layout, and
 * reuses recycled rows through a holder kept in the row's tag. Each row shows the icon, name and
 * waste degree. It labels the check button by whether the app is a user app and shows exactly one
 * of the close button, the check button or the closed label, depending on the model's AppState.
 */
package com.melvabex.batterysaver.saver.wedgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.base.ListBaseAdapter;
import com.melvabex.batterysaver.saver.model.AppInfoModel;

import java.util.List;

public class WasteListAdapter extends ListBaseAdapter<AppInfoModel> {

    public WasteListAdapter(List<AppInfoModel> models, Context context) {
        super(models, context);
    }

    @Override
    public View getItemView(int position, View convertView) {
        final WasteItemHolder holder;
        // A new row is inflated and its children are looked up once. The holder is kept in the
        // tag, so a recycled convertView skips both steps.
        if (convertView == null) {
            holder = new WasteItemHolder();
            // Inflating with a null parent drops the layout params the XML root declares.
            convertView = inflater.inflate(R.layout.waste_list_item, null);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.appName = convertView.findViewById(R.id.appname);
            holder.wasteDegree = convertView.findViewById(R.id.waste_degree);
            holder.wasteLevel = convertView.findViewById(R.id.waste_level);
            holder.closeButton = convertView.findViewById(R.id.close);
            holder.checkButton = convertView.findViewById(R.id.check);
            holder.closedLabel = convertView.findViewById(R.id.closed);
            convertView.setTag(holder);
        } else {
            holder = (WasteItemHolder) convertView.getTag();
        }
        // There is no null check here, so a null item throws on the next line.
        final AppInfoModel model = items.get(position);
        holder.icon.setImageBitmap(model.getIcon());
        holder.icon.setTag(model);
        holder.appName.setText(model.getAppName());
        holder.wasteDegree.setText(model.getWasteDegree());
        // The label is set even when the state hides the check button, so a recycled row cannot
        // keep the previous item's label.
        if (model.isUserApp()) {
            holder.checkButton.setText("管理");
        } else {
            holder.checkButton.setText("查看");
        }
        AppInfoModel.AppState state = model.getAppState();
        // Each listed case sets all three views, which is needed because recycled rows keep their
        // old visibility. A state not listed leaves those visibilities unchanged, and a null state
        // throws.
        switch (state) {
            case Close:
                holder.checkButton.setVisibility(View.GONE);
                holder.closeButton.setVisibility(View.VISIBLE);
                holder.closedLabel.setVisibility(View.GONE);
                break;
            case Check:
                holder.checkButton.setVisibility(View.VISIBLE);
                holder.closeButton.setVisibility(View.GONE);
                holder.closedLabel.setVisibility(View.GONE);
                break;
            case Closed:
                holder.checkButton.setVisibility(View.GONE);
                holder.closeButton.setVisibility(View.GONE);
                holder.closedLabel.setVisibility(View.VISIBLE);
                break;
        }
        return convertView;
    }

    /**
     * Holds one row's child views; it is reached only through the row's tag.
     */
    private static final class WasteItemHolder {
        private ImageView icon;
        private TextView appName;
        private TextView wasteDegree;
        private TextView wasteLevel;
        private TextView closeButton;
        private TextView checkButton;
        private TextView closedLabel;

    }
}
