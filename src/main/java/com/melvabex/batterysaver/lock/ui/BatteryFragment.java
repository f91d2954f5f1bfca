/*
 * Shows the lock screen's battery page. It binds the layout's views and starts a looping shimmer.
 * It then redraws the level text, battery image and charging-stage icons each time the battery
 * receiver reports a change. initListeners uses the receiver that initData creates, so initData
 * must run first. The callback turns the raw level into a percentage and shows a charging layout
 * for AC or USB power, or a usage-estimate layout otherwise. onDestroy depends on the clock widget
 * that initData also creates.
 */
package com.melvabex.batterysaver.lock.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.melvabex.batterysaver.BatteryReceiver;
import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.base.LazyFragment;
import com.melvabex.batterysaver.saver.model.BatteryModel;
import com.melvabex.batterysaver.saver.utils.BatteryUtils;
import com.melvabex.batterysaver.saver.utils.ClockWidget;

public class BatteryFragment extends LazyFragment {
    private TextView currentBatteryText;
    private TextView chargeLeftText;
    private BatteryReceiver receiver;
    private ImageView batteryImage;
    private ViewGroup adContainer;
    private View batteryTop;
    private View batteryStateContainer;
    /**
     * Charging-stage icons: fastPower, constantCurrent and purling are lit or animated in turn as
     * the level rises, and circle1 and circle2 are switched on between those stages.
     */
    private ImageView fastPower, purling, constantCurrent, circle1, circle2;
    public ClockWidget monitor;

    @Override
    public int getLayoutId() {
        return R.layout.main_layout;
    }

    @Override
    public void initViews(View view) {
        currentBatteryText = findViewById(R.id.current_batter);
        chargeLeftText = findViewById(R.id.charge_left);
        batteryImage = findViewById(R.id.battery_iamge);
        adContainer = findViewById(R.id.ad_container);
        batteryStateContainer = findViewById(R.id.batter_state_container);
        fastPower = findViewById(R.id.fast_power);
        purling = findViewById(R.id.purling);
        constantCurrent = findViewById(R.id.constant_current);
        circle1 = findViewById(R.id.circle_1);
        circle2 = findViewById(R.id.circle_2);
        batteryTop = findViewById(R.id.battery_top);

        ShimmerFrameLayout shimmerContainer = view.findViewById(R.id.shimmer_tv);
        // The shimmer restarts from the beginning each cycle, with each 800 ms sweep followed by a
        // 500 ms pause.
        shimmerContainer.setRepeatMode(ObjectAnimator.RESTART);
        shimmerContainer.setRepeatDelay(500);
        shimmerContainer.setDuration(800);
        shimmerContainer.startShimmerAnimation();

    }

    @Override
    public void initData() {
        // context comes from the base fragment; both objects must exist before initListeners and
        // onDestroy use them.
        receiver = new BatteryReceiver(context);
        monitor = new  ClockWidget(this,context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initListeners() {
        receiver.setListener(new BatteryReceiver.BatteryListener() {
            @Override
            public void onBatteryChanged(Context context, Intent intent, BatteryModel model) {
                if (model != null) {
                    // Multiplying before dividing keeps integer division from truncating to 0:
                    // level 78 of scale 100 gives 78, and level 150 of scale 200 gives 15000 / 200
                    // = 75.
                    int current = model.getLevel() * 100 / model.getScale();
                    //电量
                    currentBatteryText.setText("当前电量：" + current + "%");
                    // In the not-charging branch below, this text is overwritten with the usage
                    // estimate.
                    chargeLeftText.setText(BatteryUtils.formatRemainingTime(current));
                    updateBatteryIcon(current);
                    // Only AC and USB count as charging here; wireless or battery power falls to
                    // the else branch and shows the usage estimate.
                    if (model.getPlugged() == BatteryManager.BATTERY_PLUGGED_AC || model.getPlugged() == BatteryManager.BATTERY_PLUGGED_USB) {
                        updateFastIcons(current);
                        chargeLeftText.setVisibility(View.VISIBLE);
                        batteryStateContainer.setVisibility(View.VISIBLE);
                        // The battery top is hidden while charging and shown again in the else
                        // branch once power is removed.
                        batteryTop.setVisibility(View.GONE);
                    } else {
                        chargeLeftText.setVisibility(View.VISIBLE);
                        //预计可使用时间
                        chargeLeftText.setText("预计可使用时间"+BatteryUtils.formatEstimate(model));
                        // INVISIBLE rather than GONE keeps the state row's space in the layout, so
                        // the views around it do not shift when charging stops.
                        batteryStateContainer.setVisibility(View.INVISIBLE);
                        batteryTop.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onBatteryBroadcast(Context context, Intent intent) {

            }

            @Override
            public void onBatteryAlert(Context context, Intent intent) {

            }
        });
    }
    //更新快速冲电图标
    private void updateFastIcons(int current) {
        // There are three stages by percentage. Up to 75 animates the fast-charge icon. 76 to 95
        // lights it and circle1 and animates constant current. Above 95 lights everything up to
        // constant current and animates purling. For example, 80 takes the middle branch. Each
        // getDrawable cast needs its animlist resource to be an animation-list, or the cast throws
        // ClassCastException.
        if (current <= 75) {
            fastPower.setImageResource(R.drawable.fastimagechange_animlist);
            AnimationDrawable animation = (AnimationDrawable)fastPower.getDrawable();
            animation.start();
        }else if (75 < current && current <= 95){
            fastPower.setImageResource(R.drawable.fast_power_on);
            circle1.setImageResource(R.drawable.circle_on);
            constantCurrent.setImageResource(R.drawable.constantsimagechange_animlist);
            AnimationDrawable animation = (AnimationDrawable)constantCurrent.getDrawable();
            animation.start();
        }else if (current > 95){
            fastPower.setImageResource(R.drawable.fast_power_on);
            circle1.setImageResource(R.drawable.circle_on);
            circle2.setImageResource(R.drawable.circle_on);
            constantCurrent.setImageResource(R.drawable.constant_current_on);
            purling.setImageResource(R.drawable.purlingimagechange_animlist);
            AnimationDrawable animation = (AnimationDrawable)purling.getDrawable();
            animation.start();
        }
    }

    //根据当前电量更新图片
    private void updateBatteryIcon(int current) {
        // Picks the image nearest in tens. 0 to 4 shows the empty image, 5 to 14 the 10 image, and
        // so on up to 95 to 100 for the full image. For example, 37 falls in 35 to 44 and shows
        // the 40 image. A negative value also takes this first branch, while a value above 100
        // matches no branch and leaves the image unchanged.
        if (current == 0 || current < 5) {
            batteryImage.setImageResource(R.drawable.battery_percent0);
        }else if (5 <= current && current < 15){
            batteryImage.setImageResource(R.drawable.battery_percent10);
        }else if (15 <= current && current < 25){
            batteryImage.setImageResource(R.drawable.battery_percent20);
        }else if (25 <= current && current < 35){
            batteryImage.setImageResource(R.drawable.battery_percent30);
        }else if (35 <= current && current < 45){
            batteryImage.setImageResource(R.drawable.battery_percent40);
        }else if (45 <= current && current < 55){
            batteryImage.setImageResource(R.drawable.battery_percent50);
        }else if (55 <= current && current < 65){
            batteryImage.setImageResource(R.drawable.battery_percent60);
        }else if (65 <= current && current < 75){
            batteryImage.setImageResource(R.drawable.battery_percent70);
        }else if (75 <= current && current < 85){
            batteryImage.setImageResource(R.drawable.battery_percent80);
        }else if (85 <= current && current < 95){
            batteryImage.setImageResource(R.drawable.battery_percent90);
        }else if (95 <= current && current <= 100){
            batteryImage.setImageResource(R.drawable.battery_percent100);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // monitor is only assigned in initData, so that method must have run before the fragment
        // is destroyed.
        monitor.unregisterComponents();
    }
}
