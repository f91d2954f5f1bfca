/*
 * Shows the outcome of a power-waste scan. This covers three app rows with waste percentages,
 * battery details from BatteryCache and estimated extra usage times. initData runs two paths.
 * loadAppInfos fills appInfos on a worker thread, from the cached list or from installed apps,
 * then sends message 100. refreshHandler fills the rows on the thread that created the fragment.
 * fillData sets the battery fields at once without waiting for the app list. The row views are
 * gathered into index-aligned lists in initViews, so initViews must run before data arrives.
 */
package com.melvabex.batterysaver.saver.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvabex.batterysaver.BatteryCache;
import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.base.BaseFragment;
import com.melvabex.batterysaver.saver.model.AppInfoModel;
import com.melvabex.batterysaver.saver.model.BatteryModel;
import com.melvabex.batterysaver.saver.utils.BatteryUtils;
import com.melvabex.batterysaver.saver.utils.InstalledAppLoader;
import com.melvabex.batterysaver.saver.wedgets.BottomScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WasteResultFragment extends BaseFragment {

    private BottomScrollView resultScrollView;

    private ImageView appIcon1, appIcon2, appIcon3, gameIcon1, gameIcon2, gameIcon3, adIcon1;

    private TextView appName1, appName2, appName3, wasteDegree1, wasteDegree2, wasteDegree3;

    private TextView batteryHealth, powerType, batteryTemperature, powerVoltage, threeGTime, wifiOnline, playVideo, addTime, delayTime;
    private ViewGroup adContainer, gameContainer1, gameContainer2, gameContainer3, adCardContainer;

    /**
     * These three lists are filled in initViews in the same order, so index i in each one refers
     * to the same row. refreshHandler walks them with one index.
     */
    private List<TextView> appNameViews = new ArrayList<>();
    private List<ImageView> appIconViews = new ArrayList<>();
    private List<TextView> wasteDegreeViews = new ArrayList<>();
    /**
     * Written by the worker thread in loadAppInfos and read by refreshHandler, which locks on it.
     */
    private List<AppInfoModel> appInfos = new ArrayList<>();

    private ImageView adIcon, adImage;
    private TextView adTitle, adDesc, adTitle1, adDesc1, gameTitle;
    private TextView saveDaysText;

    /**
     * Starts true and turns false the first time the scroll view reports reaching the bottom.
     */
    private boolean scrollAtTop = true;

    @Override
    public int getLayoutId() {
        return R.layout.waste_check_result_fragment_layout;
    }

    @Override
    public void initViews(View view) {
        adIcon = findViewById(R.id.ad_icon);
        adTitle = findViewById(R.id.ad_title);
        adDesc = findViewById(R.id.ad_desc);
        adImage = findViewById(R.id.ad_image);
        adContainer = findViewById(R.id.adcontainer);
        adCardContainer = findViewById(R.id.ad_container);

        gameIcon1 = findViewById(R.id.game_icon1);
        gameIcon2 = findViewById(R.id.game_icon2);
        gameIcon3 = findViewById(R.id.game_icon3);

        gameContainer1 = findViewById(R.id.game1_container);
        gameContainer2 = findViewById(R.id.game2_container);
        gameContainer3 = findViewById(R.id.game3_container);

        adTitle1 = findViewById(R.id.ad1_title);
        adDesc1 = findViewById(R.id.ad1_desc);
        adIcon1 = findViewById(R.id.ad1_icon);

        appIcon1 = findViewById(R.id.icon1);
        appIcon2 = findViewById(R.id.icon2);
        appIcon3 = findViewById(R.id.icon3);
        appIconViews.add(appIcon1);
        appIconViews.add(appIcon2);
        appIconViews.add(appIcon3);


        appName1 = findViewById(R.id.appname1);
        appName2 = findViewById(R.id.appname2);
        appName3 = findViewById(R.id.appname3);
        appNameViews.add(appName1);
        appNameViews.add(appName2);
        appNameViews.add(appName3);

        wasteDegree1 = findViewById(R.id.waste_degree1);
        wasteDegree2 = findViewById(R.id.waste_degree2);
        wasteDegree3 = findViewById(R.id.waste_degree3);
        wasteDegreeViews.add(wasteDegree1);
        wasteDegreeViews.add(wasteDegree2);
        wasteDegreeViews.add(wasteDegree3);

        batteryHealth = findViewById(R.id.battery_health);
        powerType = findViewById(R.id.power_type);
        batteryTemperature = findViewById(R.id.battery_tempreture);
        powerVoltage = findViewById(R.id.power_voltage);
        threeGTime = findViewById(R.id.three_g_time);
        wifiOnline = findViewById(R.id.wifi_online);
        playVideo = findViewById(R.id.play_video);
        addTime = findViewById(R.id.add_time);
        delayTime = findViewById(R.id.delay_time);
        gameTitle = findViewById(R.id.game_title);
        saveDaysText = findViewById(R.id.account);

        resultScrollView = findViewById(R.id.resultview_container);
    }

    @Override
    public void onResume() {
        refreshData();
        super.onResume();
    }

    @Override
    public void initData() {
        // loadAppInfos returns at once, so the battery fields are filled before the app rows.
        loadAppInfos();
        fillData();
    }

    private void fillData() {
        gameTitle.setText("为您推荐 ");
        saveDaysText.setText(BatteryUtils.getSaveDays());
        // The same formatted time is shown twice: alone, and after a prefix in delayTime.
        String addTimeStr = BatteryUtils.formatLowBatteryTime(BatteryCache.getBatteryLevel());
        addTime.setText(addTimeStr);
        delayTime.setText("延长可用时间：" + addTimeStr);
        BatteryModel model = BatteryCache.getLastBatteryModel();
        // Without a cached model, the battery fields keep their layout defaults. When a model
        // exists, the health text is fixed and does not depend on it.
        if (model != null) {
            batteryHealth.setText("良好");
            powerType.setText(model.getTechnology());
            // The raw temperature is scaled by 0.1 before formatting, so a stored 305 becomes
            // 30.5. Voltage is scaled by 0.001, so 4012 becomes 4.012.
            batteryTemperature.setText(BatteryUtils.formatOneDecimal(model.getTemperature() * 0.1) + "℃");
            powerVoltage.setText(BatteryUtils.formatTwoDecimals(model.getVoltage() * 0.001) + "V");
            // All three usage estimates use the same battery level, with factors 0.75, 0.9 and 0.8
            // respectively.
            threeGTime.setText(BatteryUtils.formatChargeTime(model.getLevel(), 0.75));
            playVideo.setText(BatteryUtils.formatChargeTime(model.getLevel(), 0.9));
            wifiOnline.setText(BatteryUtils.formatChargeTime(model.getLevel(), 0.8));
        }
    }

    private void refreshData() {
    }

    @Override
    public void initListeners() {
        resultScrollView.setOnScrollToBottomListener(new BottomScrollView.ScrollToBottomListener() {
            @Override
            public void onPositionChanged(int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onBottomReached(boolean isBottom) {
                // The bottom is acted on only once, because scrollAtTop is cleared the first time.
                if (isBottom && scrollAtTop) {
                    scrollAtTop = false;

                }
            }
        });

    }

    private void loadAppInfos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A cached list is preferred. Otherwise installed apps are queried with a count of
                // 3. Either way the work runs off the thread that created the fragment.
                if (BatteryCache.getAppInfoModels() != null) {
                    appInfos.addAll(BatteryCache.getAppInfoModels());
                } else {
                    appInfos.addAll(InstalledAppLoader.getUserInstalledApps(hostContext, 3));
                }
                // Message 100 is the only code refreshHandler acts on.
                refreshHandler.sendEmptyMessage(100);
            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. That
     * lets handleMessage update views after the worker thread finishes.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            synchronized (appInfos) {
                if (msg.what == 100) {
                    // Rows are filled only when there are exactly three entries; any other count
                    // leaves all three rows unchanged. A null entry skips just its own row.
                    if (appInfos != null && appInfos.size() == 3) {
                        for (int i = 0; i < 3; i++) {
                            AppInfoModel info = appInfos.get(i);
                            if (info != null) {
                                appNameViews.get(i).setText(info.getAppName());
                                appIconViews.get(i).setImageBitmap(info.getIcon());
                                // The percentage is nextInt(5), giving 0 to 4, plus (3 - i) * 10.
                                // Row 0 shows 30 to 34, row 1 shows 20 to 24 and row 2 shows 10 to
                                // 14, so the values always fall down the list.
                                int wasteDegree = new Random().nextInt(5) + (3 - i) * 10;
                                wasteDegreeViews.get(i).setText(wasteDegree + "%");
                            }

                        }
                    }
                }
            }
        }
    };


}
