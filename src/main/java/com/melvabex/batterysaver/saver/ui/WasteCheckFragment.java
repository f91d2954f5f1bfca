/*
 * Scans the installed packages on a worker thread and shows each user-installed app as it is
 * found, then lets the user clear the list row by row. The scan thread posts MSG_APP_FOUND for
 * each user app and MSG_SCAN_DONE at the end to uiHandler, which appends rows to appList and, when
 * the scan is done, reveals the save button. Pressing save starts a second thread that posts one
 * MSG_PROGRESS per listed app and then MSG_ANIMATION_DONE, which reports to the ScanListener.
 * initViews must run before initData, because initData uses the views and starts the scan.
 */
package com.melvabex.batterysaver.saver.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvabex.batterysaver.BatteryCache;
import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.base.BaseFragment;
import com.melvabex.batterysaver.saver.model.AppInfoModel;
import com.melvabex.batterysaver.saver.utils.BatteryUtils;
import com.melvabex.batterysaver.saver.utils.BitmapUtils;
import com.melvabex.batterysaver.saver.wedgets.AppListAdapter;
import com.melvabex.batterysaver.saver.wedgets.WaterWaveView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WasteCheckFragment extends BaseFragment implements View.OnClickListener {

    private WaterWaveView waterWaveView;

    private TextView appsCountText;

    private RecyclerView recyclerView;

    private View backButton;

    private TextView titleText;

    private TextView saveButton;

    private TextView appNumberText;

    private TextView scanDescText;

    private AppListAdapter appAdapter;

    /**
     * Backing list handed to AppListAdapter in initData. Rows are appended only in addAppItem,
     * which runs on the handler's thread.
     */
    private List<AppInfoModel> appList = new ArrayList<AppInfoModel>();

    private TextView delayTimeText;

    private ScanListener scanListener;

    private ImageView fastPowerIcon;

    private TextView gameTitleText;

    /**
     * Message codes for uiHandler: the scan thread sends MSG_APP_FOUND and MSG_SCAN_DONE, and the
     * animation thread sends MSG_PROGRESS and MSG_ANIMATION_DONE.
     */
    private final int MSG_APP_FOUND = 200;

    private final int MSG_SCAN_DONE = 300;

    private int MSG_PROGRESS = 400;

    private int MSG_ANIMATION_DONE = 500;

    //handler 传递消息
    private Handler uiHandler = new Handler() {

        // The no-argument Handler binds to the Looper of the thread that creates the fragment.
        // Messages from both worker threads are therefore handled on that thread, where touching
        // views and appList is allowed.
        @Override
        public void handleMessage(android.os.Message msg) {

            if (msg.what == MSG_APP_FOUND) {
                AppInfoModel appInfo = (AppInfoModel)msg.obj;
                if (appInfo != null) {
                    addAppItem(appInfo);
                }

            } else if (msg.what == MSG_SCAN_DONE) {//扫描结束
                saveButton.setEnabled(true);
                saveButton.setVisibility(View.VISIBLE);
                scanDescText.setText(R.string.waste_power_deep);
                // Shows an estimated remaining time computed from the cached battery level, using
                // 144,000 ms per percent.
                delayTimeText.setText(BatteryUtils.formatLowBatteryTime(BatteryCache.getBatteryLevel()));
                appNumberText.setVisibility(View.GONE);
                fastPowerIcon.setVisibility(View.VISIBLE);

            } else if (msg.what == MSG_PROGRESS)    {//逐个处理列表项
                // Each progress message removes the current last row, so the list empties from the
                // bottom up, one row per message.
                appAdapter.removeItem(appList.size() - 1);
                appsCountText.setText("" + appList.size());


            } else if (msg.what == MSG_ANIMATION_DONE)    {//动画结束，通知回调
                if (scanListener != null) {
                    scanListener.onScanFinished();
                }

            }
        }
    };

    private boolean destroyed;


    @Override
    public int getLayoutId() {
        return R.layout.waste_check_fragment_layout;
    }

    /**
     * 初始化前端控件
     */
    @Override
    public void initViews(View rootView) {
        titleText = findViewById(R.id.center_title);
        waterWaveView = findViewById(R.id.waterwave_view);
        recyclerView = findViewById(R.id.check_waste_view);
        backButton = findViewById(R.id.back);
        appsCountText = findViewById(R.id.waste_power_apps);
        saveButton = findViewById(R.id.save_power);
        appNumberText = findViewById(R.id.app_number);
        scanDescText = findViewById(R.id.scaninng_desc);
        delayTimeText = findViewById(R.id.delay_time);
        fastPowerIcon = findViewById(R.id.fast_power);
        gameTitleText = findViewById(R.id.game_title);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {

        // The wave view is configured but hidden, so it takes no space on this screen.
        titleText.setText("耗电检测");
        waterWaveView.setWaveAttributes(27, 1, 50, 10, Color.parseColor("#883c3f"));
        waterWaveView.setSourceRadius(120);
        waterWaveView.setVisibility(View.GONE);

        // The adapter is given appList itself, so rows added to appList appear after the notify
        // call in addAppItem.
        appAdapter = new AppListAdapter(hostContext, appList);

        recyclerView.setLayoutManager(new LinearLayoutManager(hostContext));
        recyclerView.setAdapter(appAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Adds, removals and moves animate over 200 ms, and change animations are switched off.
        recyclerView.getItemAnimator().setAddDuration(200);
        recyclerView.getItemAnimator().setRemoveDuration(200);
        recyclerView.getItemAnimator().setMoveDuration(200);
        recyclerView.getItemAnimator().setChangeDuration(0);

        // Runs last because the scan thread's messages touch the adapter and the views set up
        // above.
        startScan();

    }

    /**
     * pos is the size before the add, so the new item lands at the end and notifyItemInserted(pos)
     * targets exactly that row; for example, with 3 rows the item goes to index 3. Both counters
     * then show the new size, and the save button stays hidden while items keep arriving.
     */
    private void addAppItem(AppInfoModel appInfo) {
        saveButton.setVisibility(View.GONE);
        int pos = appList.size();
        if (appInfo != null) {
            appList.add(pos, appInfo);
        }
        String countStr = "" + appList.size();
        appsCountText.setText(countStr);
        appNumberText.setText(countStr);
        appAdapter.notifyItemInserted(pos);
    }


    private void startScan() {
        // Disabled until MSG_SCAN_DONE re-enables it, so the list cannot be cleared mid-scan.
        saveButton.setEnabled(false);
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // A 500 ms pause before scanning. An interrupted sleep is ignored and the scan
                    // proceeds.
                    Thread.sleep(500);
                } catch (Exception e) {
                }

                scanInstalledApps();    //扫描APP
                uiHandler.sendEmptyMessage(MSG_SCAN_DONE);
            }

        }).start();
    }

    /**
     * Runs on the scan thread and reads the installed list with flags 0. It skips this app's own
     * package and re-fetches each package to test FLAG_SYSTEM. Only packages without that flag are
     * collected and posted; system packages are built into an AppInfoModel and then dropped.
     */
    private void scanInstalledApps() {
        ActivityManager activityManager = (ActivityManager) hostContext.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = hostContext.getPackageManager();
        List<PackageInfo> installedList = packageManager.getInstalledPackages(0);
        //扫描应用
        List<AppInfoModel> userApps = new ArrayList<AppInfoModel>();
        for (PackageInfo packageInfo : installedList) {//扫描安装列表
            AppInfoModel appInfo = new AppInfoModel();
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            String packageName = applicationInfo.packageName;
            if (hostContext.getPackageName().equalsIgnoreCase(packageName)){
                //skip myself
                continue;
            }
            try {
                appInfo.setIcon(BitmapUtils.toBitmap(applicationInfo.loadIcon(packageManager)));
                appInfo.setAppName(applicationInfo.loadLabel(packageManager).toString());
                appInfo.setPackageName(applicationInfo.packageName);
                appInfo.setAppId("" + applicationInfo.uid);
                PackageInfo sysApp = packageManager.getPackageInfo(packageName, 0);
                ApplicationInfo sysApplicationInfo = sysApp.applicationInfo;
                if ((sysApplicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {//用户安装的程序
                    appInfo.setUserApp(true);

                    userApps.add(appInfo);

                    Message msgApp = Message.obtain();
                    msgApp.what = MSG_APP_FOUND;
                    msgApp.obj = appInfo;
                    uiHandler.sendMessage(msgApp);
                    // userApps already includes this app, so sizes 1 to 4 pause: the first four
                    // user apps each wait 0 to 99 ms, and later ones are posted without delay.
                    if (userApps.size() < 5) {//前几个app加入时稍作停顿
                        Thread.sleep(new Random().nextInt(100));
                    }

                } else {
                    appInfo.setUserApp(false);
                }

            } catch (Exception e) {
                // Fallback when loading or lookup throws: the package name serves as the label and
                // the platform default icon is used. A non-system app is posted only if it is not
                // already in userApps, which avoids sending it twice after a throw that follows
                // the add.
                appInfo.setAppName(packageName);
                appInfo.setIcon(BitmapUtils.toBitmap(hostContext.getResources().getDrawable(android.R.mipmap.sym_def_app_icon)));
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !userApps.contains(appInfo)) {
                    userApps.add(appInfo);
                    uiHandler.sendMessage(Message.obtain(uiHandler, MSG_APP_FOUND, appInfo));
                }
            }
        }
    }

    @Override
	public void initListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                getActivity().finish();
                break;
            // Clears the list with staggered removals. The button is disabled inside
            // animateAppList so repeated taps do nothing.
            case R.id.save_power:
                animateAppList();
                break;
            default:
                break;
        }
    }



    private void animateAppList() {
        saveButton.setEnabled(false);


        // Scrolls to the last row, which is the first one removed.
        recyclerView.smoothScrollToPosition(appList.size() - 1);

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Count is read once, so exactly this many rows are removed. For example, 3
                    // apps give 3 progress messages spaced 100 to 199 ms apart, then the done
                    // message.
                    int count = appList.size();

                    for (int i = 0; i < count; i++) {
                        int delay = new Random().nextInt(100) + 100;
                        Thread.sleep(delay);
                        uiHandler.sendEmptyMessage(MSG_PROGRESS);
                    }
                    uiHandler.sendEmptyMessage(MSG_ANIMATION_DONE);

                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * The listener is called on the handler's thread after the last row is removed. It may be
     * null, because the handler checks for that before calling it.
     */
    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }


    public interface ScanListener {
        void onScanFinished();

    }
}
