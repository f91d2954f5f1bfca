/*
 * Lets the user choose one of four power modes with radio buttons and shows the current charge and
 * an estimated remaining time. initViews binds the views, initData creates the battery receiver
 * and restores the saved mode, and initListeners hooks up the radio buttons and the receiver and
 * fills the button list. Choosing a mode saves its view id in preferences, sets a usage ratio in
 * BatteryCache, highlights that mode and refreshes the estimate. The estimate is redrawn from
 * BatteryCache's last reading on each mode change and on resume, and from the new reading on each
 * battery change.
 */
package com.melvabex.batterysaver.saver.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvabex.batterysaver.BatteryReceiver;
import com.melvabex.batterysaver.BatteryCache;
import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.base.LazyFragment;
import com.melvabex.batterysaver.saver.model.BatteryModel;
import com.melvabex.batterysaver.saver.utils.BatteryUtils;
import com.melvabex.batterysaver.saver.utils.PrefsUtils;
import com.melvabex.batterysaver.saver.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MatterFragment extends LazyFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BatteryReceiver.BatteryListener {


    //**********这里显示计算得到的各项数据,如,剩余电量和估算时间等**************//
    /**
     * 显示剩余电量
     */
    private TextView batteryDegreeText;
    /**
     * 显示估算使用时间
     */
    private TextView guessPowerTimeText;

    //**********档位切换控件**************//
    /**
     * 长待模式
     */
    private RadioButton longAwaitRadio;
    /**
     * 常用模式
     */
    private RadioButton commonMatterRadio;
    /**
     * 睡眠模式
     */
    private RadioButton sleepMatterRadio;
    /**
     * 初始档位
     */
    private RadioButton initMatterRadio;

    /**
     * 省电
     */
    private View savePowerView;
    /**
     * 低电量
     */
    private View lowPowerView;
    private View timeChangeView;

    //**********电池广播接收器**************//
    private BatteryReceiver statusReceiver;
    /**
     * Holds the four mode buttons that selectRadio unchecks to keep only one selected; it is empty
     * until initListeners adds them.
     */
    private List<RadioButton> radioButtons = new ArrayList<>();

    //**********长待模式**************//
    private TextView longAwaitText;
    //**********标准模式**************//
    private TextView commonMatterText;
    //**********睡眠模式**************//
    private TextView sleepMatterText;
    //**********初始档位**************//
    private TextView initMatterText;
    //**********长待模式**************//
    private ImageView longAwaitImage;
    //**********标准模式**************//
    private ImageView commonMatterImage;
    //**********睡眠模式**************//
    private ImageView sleepMatterImage;
    //**********初始档位**************//
    private ImageView initMatterImage;
    //**********标题**************//
    private TextView titleText;
    @Override
    public int getLayoutId() {
        return R.layout.matter_fragment_layout;
    }

    @Override
    public void initViews(View view) {
        savePowerView = findViewIn(view, R.id.save_power_matter);
        lowPowerView = findViewIn(view, R.id.low_power);
        timeChangeView = findViewIn(view, R.id.time_change);
        //*************模式**************************//
        longAwaitRadio = findViewIn(view, R.id.long_await_radiobutton);
        commonMatterRadio = findViewIn(view, R.id.common_matter_radiobutton);
        sleepMatterRadio = findViewIn(view, R.id.slpeep_matter_radiobutton);
        initMatterRadio = findViewIn(view, R.id.init_matter_radiobutton);
        //*************显示剩余电量****************//
        batteryDegreeText = findViewIn(view, R.id.battery_degree);
        guessPowerTimeText = findViewIn(view, R.id.guess_power_time);

        longAwaitText = findViewIn(view, R.id.long_await_text);
        commonMatterText = findViewIn(view, R.id.common_matter_text);
        sleepMatterText = findViewIn(view, R.id.slpeep_matter_text);
        initMatterText = findViewIn(view, R.id.init_matter_text);

        titleText = findViewIn(view, R.id.center_title);

        longAwaitImage = findViewIn(view, R.id.long_await_image);
        commonMatterImage = findViewIn(view, R.id.common_matter_image);
        sleepMatterImage = findViewIn(view, R.id.slpeep_matter_image);
        initMatterImage = findViewIn(view, R.id.init_matter_image);
    }

    @Override
    public void initData() {
        // The receiver only reports to this fragment once initListeners calls setListener on it.
        statusReceiver = new BatteryReceiver(context);
        titleText.setText(R.string.matter_change);
        // 恢复上次保存的档位,读取失败时回到初始档位
        if (PrefsUtils.hasValue(context, "matter_share")) {
            try {
                // The saved value is a view id stored as text. Any exception falls back to the
                // initial mode, for example non-numeric text or an id with no matching view, where
                // the null button fails at getId.
                onCheckedChanged((RadioButton) findViewById(Integer.valueOf(PrefsUtils.getString(context, "matter_share")).intValue()), true);
            } catch (Exception e) {
                onCheckedChanged(initMatterRadio, true);
            }
        } else {
            onCheckedChanged(initMatterRadio, true);
        }
    }


    @Override
    public void initListeners() {
        //*****************************长待模式****************************//
        longAwaitRadio.setOnCheckedChangeListener(this);
        //*****************************常用模式****************************//
        commonMatterRadio.setOnCheckedChangeListener(this);
        //*****************************睡眠模式****************************//
        sleepMatterRadio.setOnCheckedChangeListener(this);
        //*****************************初始档位****************************//
        initMatterRadio.setOnCheckedChangeListener(this);
        radioButtons.add(longAwaitRadio);
        radioButtons.add(commonMatterRadio);
        radioButtons.add(sleepMatterRadio);
        radioButtons.add(initMatterRadio);
        statusReceiver.setListener(this);
    }

    /**
     * No view id is handled, so every click returns without doing anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the receiver before the superclass teardown; the null check covers a fragment
        // destroyed before initData ran.
        if (statusReceiver != null) {
            statusReceiver.release();
        }
        super.onDestroy();
    }

    /**
     * 点击切换模式
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // -1 marks "no known mode", so a checked button whose id matches no case gets no toast.
        int stringRes = -1;
        if (isChecked) {
            // The id is saved before the switch, so even an id that matches no case is stored and
            // replayed by initData next time.
            PrefsUtils.putString(context, "matter_share", buttonView.getId() + "");
            switch (buttonView.getId()) {
                // Each case first resets every mode to the grey "off" look, then turns only its
                // own text and icon on; reversing that order would leave the chosen mode grey.
                case R.id.long_await_radiobutton:
                    selectRadio(longAwaitRadio);
                    longAwaitText.setTextColor(Color.parseColor("#D6D6D7"));
                    longAwaitImage.setImageResource(R.drawable.long_await_matter_on);
                    // Ratios per mode: long standby 0.90, initial 0.85, sleep 0.80, common 0.75.
                    BatteryCache.setUsageRatio(0.90);
                    stringRes = R.string.long_await_matter;
                    break;
                case R.id.common_matter_radiobutton:
                    selectRadio(commonMatterRadio);
                    commonMatterText.setTextColor(Color.parseColor("#D6D6D7"));
                    commonMatterImage.setImageResource(R.drawable.common_matter_on);
                    BatteryCache.setUsageRatio(0.75);
                    stringRes = R.string.common_matter;
                    break;
                case R.id.slpeep_matter_radiobutton:
                    selectRadio(sleepMatterRadio);
                    sleepMatterText.setTextColor(Color.parseColor("#D6D6D7"));
                    sleepMatterImage.setImageResource(R.drawable.slpeep_matter_on);
                    BatteryCache.setUsageRatio(0.80);
                    stringRes = R.string.slpeep_matter;
                    break;
                case R.id.init_matter_radiobutton:
                    selectRadio(initMatterRadio);
                    initMatterText.setTextColor(Color.parseColor("#D6D6D7"));
                    initMatterImage.setImageResource(R.drawable.init_matter_on);
                    BatteryCache.setUsageRatio(0.85);
                    stringRes = R.string.init_matter;
                    break;
            }
            // A known mode shows a toast with its name.
            if (stringRes != -1) {
                ToastUtils.showToast(context, stringRes);
            }
            // The ratio is set before this refresh, so an estimate that depends on it shows the
            // new mode at once; before any battery reading is cached the text is left unchanged.
            if (BatteryCache.getLastBatteryModel() != null) {
                updateGuessTime(BatteryCache.getLastBatteryModel());
            }
        }
    }

    /**
     * Unchecking the other buttons calls onCheckedChanged with false, which does nothing, so only
     * the chosen button's call saves and applies a mode.
     */
    private void selectRadio(RadioButton radioButton) {
        resetModeViews();
        for (RadioButton r : radioButtons) {
            r.setChecked(false);
        }
        radioButton.setChecked(true);
    }

    /**
     * Puts all four modes in their unselected look: grey text and "off" icons.
     */
    private void resetModeViews() {
        longAwaitText.setTextColor(Color.parseColor("#999999"));
        commonMatterText.setTextColor(Color.parseColor("#999999"));
        sleepMatterText.setTextColor(Color.parseColor("#999999"));
        initMatterText.setTextColor(Color.parseColor("#999999"));

        longAwaitImage.setImageResource(R.drawable.long_await_matter_off);
        commonMatterImage.setImageResource(R.drawable.common_matter_off);
        sleepMatterImage.setImageResource(R.drawable.slpeep_matter_off);
        initMatterImage.setImageResource(R.drawable.init_matter_off);
    }

    /**
     * General battery broadcasts are ignored here; only onBatteryChanged updates the screen.
     */
    @Override
    public void onBatteryBroadcast(Context context, Intent intent) {

    }


    /**
     * Battery alerts are ignored by this fragment.
     */
    @Override
    public void onBatteryAlert(Context context, Intent intent) {

    }

    @Override
    public void onBatteryChanged(Context context, Intent intent, final BatteryModel batteryModel) {
        if (batteryModel != null) {
            // Integer division: level 37 with scale 50 gives 3700 / 50 = 74%. A scale of 0 would
            // throw an ArithmeticException.
            int progress = (batteryModel.getLevel() * 100 / batteryModel.getScale());
            batteryDegreeText.setText(progress + "%当前电量");
            int level = batteryModel.getLevel();
            int scale = batteryModel.getScale();
            // 电池伏数
            int voltage = batteryModel.getVoltage();
            // 温度
            int temperature = batteryModel.getTemperature();
            batteryModel.getTechnology();
            // 电池剩余容量
            int levelPercent = (level * 100) / scale;
            // Dividing by 1000 and keeping three characters gives one decimal place, e.g. 3850
            // becomes "3.85", then "3.8v".
            String voltageString = voltage / 1000f + "";
            String voltageTemp = voltageString.substring(0, 3) + "v";
            // Tenths are turned into degrees, e.g. 305 becomes "30.5°C".
            String temperatureTemp = ((float) temperature) / 10 + "°C";
            // 设置
            updateGuessTime(batteryModel);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the estimate from the last cached reading on return, so the text matches the
        // current mode without waiting for the next battery broadcast.
        if (BatteryCache.getLastBatteryModel() != null) {
            updateGuessTime(BatteryCache.getLastBatteryModel());
        }
    }

    private void updateGuessTime(BatteryModel batteryModel) {
        // The null check skips the update when initViews has not yet bound the text view.
        if (guessPowerTimeText != null) {
            guessPowerTimeText.setText(BatteryUtils.formatEstimate(batteryModel));
        }
    }


}
