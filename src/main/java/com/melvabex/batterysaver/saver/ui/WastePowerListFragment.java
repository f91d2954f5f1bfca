/*
 * Lists the installed apps, with a checkbox that limits the list to user-installed ones. A worker
 * thread takes the app list from BatteryCache, loading and caching it if absent, and splits it
 * into user and system apps. Message 100 then fills shownApps, the adapter's list, on the main
 * thread according to the checkbox. Tapping a row opens the system details page for that package.
 * If the file at the row's app tag no longer exists, the row is dropped, and onResume also removes
 * that app from shownApps and the cached list.
 */
package com.melvabex.batterysaver.saver.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvabex.batterysaver.BatteryCache;
import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.base.LazyFragment;
import com.melvabex.batterysaver.saver.model.AppInfoModel;
import com.melvabex.batterysaver.saver.utils.InstalledAppLoader;
import com.melvabex.batterysaver.saver.wedgets.WasteListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 耗电应用列表
 */
public class WastePowerListFragment extends LazyFragment implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    private ListView listView;

    private WasteListAdapter listAdapter;

    private TextView titleText;

    private CheckBox onlyUserAppsBox;

    /**
     * The adapter's backing list. The other three lists are sources that are copied into it.
     */
    private List<AppInfoModel> shownApps = new ArrayList<AppInfoModel>();

    private List<AppInfoModel> userApps = new ArrayList<AppInfoModel>();

    private List<AppInfoModel> systemApps = new ArrayList<AppInfoModel>();

    private List<AppInfoModel> allApps = new ArrayList<AppInfoModel>();

    private String lastClickedPath;

    private AppInfoModel lastClickedApp;

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 100 is the load-complete code sent by initAppList's thread.
            if (msg.what == 100) {
                // the box may have been toggled while the lists were filled
                shownApps.clear();
                shownApps.addAll(onlyUserAppsBox.isChecked() ? userApps : allApps);
                listAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Cleared once the last row becomes visible in a non-empty list.
     */
    private boolean canLoadMore = true;
    /**
     * -1 means no row click is waiting to be checked in onResume.
     */
    private int selectedPosition = -1;


    @Override
    public int getLayoutId() {
        return R.layout.wastepower_fragment_layout;
    }

    @Override
    public void initViews(View rootView) {
        titleText = findViewIn(rootView, R.id.center_title);
        listView = findViewIn(rootView, R.id.applist);
        onlyUserAppsBox = findViewIn(rootView, R.id.select_system);
    }

    /**
     * The adapter is attached to the still-empty shownApps before loading starts. The thread fills
     * userApps and systemApps and then posts message 100, which copies the chosen list on the main
     * thread.
     */
    private void initAppList() {
        listAdapter = new WasteListAdapter(shownApps, context);

        listView.setAdapter(listAdapter);

        new Thread(new Runnable() {

            @Override
            public void run() {
                allApps = BatteryCache.getAppList();
                if (allApps == null) {
                    // On a cache miss, all installed apps are loaded and stored, then read back,
                    // so later screens reuse the same list.
                    BatteryCache.setAppList(InstalledAppLoader.getAllInstalledApps(context));
                    allApps = BatteryCache.getAppList();
                }
                for (AppInfoModel appInfo : allApps) {

                    if (appInfo.isUserApp() ){
                        userApps.add(appInfo);
                    } else {
                        systemApps.add(appInfo);
                    }

                }
                uiHandler.sendEmptyMessage(100);
            }
        }).start();
    }

    @Override
    public void initData() {
        initAppList();

        titleText.setText(R.string.waste_list);
    }

    @Override
    public void initListeners() {
        onlyUserAppsBox.setOnCheckedChangeListener(this);
        listView.setOnItemClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last adapter row is on screen. It flips canLoadMore to false only
                // once.
                if (firstVisibleItem + visibleItemCount == listAdapter.getCount() && canLoadMore && listView.getCount() != 0) {
                    canLoadMore = false;
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked removes the system apps from what is shown. Unchecked rebuilds the list from
        // allApps. Before loading finishes these lists are still empty, which is why message 100
        // re-reads the checkbox.
        if (isChecked) {
            if (systemApps != null) {
                shownApps.removeAll(systemApps);
            }
        } else {
            if (allApps != null) {
                shownApps.clear();
                shownApps.addAll(allApps);
            }
        }

        listAdapter.notifyDataSetChanged();

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //打开app的详情
        View iconView = view.findViewById(R.id.icon);
        // The row's model is read from the icon view's tag, not looked up by position.
        final AppInfoModel appInfoModel = (AppInfoModel)iconView.getTag();
        if (appInfoModel != null) {
            Map umParams = new HashMap();
            umParams.put("p", appInfoModel.getPackageName());
            InstalledAppLoader.openAppDetails(context, appInfoModel.getPackageName());
            lastClickedPath = appInfoModel.getAppTag();
            lastClickedApp = appInfoModel;
            try {
                // The app tag is treated as a file path. If that file is missing, the row is
                // removed right away through the adapter.
                File f = new File(lastClickedPath);
                selectedPosition = position;
                if (!f.exists()) {
                    listAdapter.removeItem(position);
                }
            } catch (Exception e) {
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs only when a row was tapped before leaving for the details page.
        if (lastClickedPath != null && selectedPosition != -1) {
            try {
                File f = new File(lastClickedPath);
                if (!f.exists()) {
                    // the row may be gone already, removed on the click
                    if (shownApps.remove(lastClickedApp))
                        listAdapter.notifyDataSetChanged();
                    // Also drops the app from the cached list, so the next load from BatteryCache
                    // no longer includes it.
                    if (BatteryCache.getAppList() != null)
                        BatteryCache.getAppList().remove(lastClickedApp);
                }
            } catch (Exception e) {
            }
        }

        // Reset so that later resumes without a new click do nothing.
        lastClickedPath = null;
        selectedPosition = -1;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }



}
