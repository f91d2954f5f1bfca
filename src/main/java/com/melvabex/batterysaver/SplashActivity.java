/*
 * Splash screen that shows a waiting view, asks for permissions and loads ads, then swaps in a
 * 3-column ad grid once eight ads arrive. loaderCallbacks turns loader results into grid items,
 * and handleMessage drives the screen by message code: 3 retries loading, 4 shows the grid, 5
 * reveals the skip text. The skip text appears after 3 seconds or when loading falls short, and
 * tapping it opens MainActivity and closes this screen.
 */
package com.melvabex.batterysaver;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvabex.batterysaver.ad.bean.AdItem;
import com.melvabex.batterysaver.ad.bean.AdLoader;
import com.melvabex.batterysaver.ad.bean.AdLog;
import com.melvabex.batterysaver.ad.view.RotatingAdAdapter;
import com.melvabex.batterysaver.saver.wedgets.WaveredImageView;
import com.melvabex.batterysaver.base.BaseFragmentActivity;
import com.melvabex.batterysaver.saver.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SplashActivity extends BaseFragmentActivity implements Handler.Callback, View.OnClickListener {

    /**
     * Request codes for the permission dialogs; only settingsPermissionCode gets a follow-up in
     * onRequestPermissionsResult.
     */
    private final int storagePermissionCode = 0;
    private final int phoneStatePermissionCode = 1;
    private final int settingsPermissionCode = 2;
    private WaveredImageView lampImage;
    private RecyclerView adRecyclerView;
    private View adRootView;
    private ImageView freeAdImage;
    private TextView jumpText;
    private FrameLayout adContainer;
    private RotatingAdAdapter adAdapter;
    /**
     * Stays null until a load returns at least eight ads; message 3 retries only while it is null.
     */
    private List<AdItem> adItems = null;
    /**
     * Routes queued messages to this activity's handleMessage.
     */
    private Handler handler = new Handler(this);
    private ImageView receiveImage;

    @Override
    public int getLayoutId() {
        return R.layout.welcome_layout;
    }

    @Override
    public void initViews() {
        // Inflated with no parent, so the ad layout stays off screen until message 4 adds it to
        // adContainer.
        adRootView = View.inflate(getApplicationContext(), R.layout.welcome_ad_layout, null);
        freeAdImage = adRootView.findViewById(R.id.iv_ad_free);
        lampImage = adRootView.findViewById(R.id.iv_lamp);
        receiveImage = adRootView.findViewById(R.id.iv_receive);
        receiveImage.setOnClickListener(this);
        freeAdImage.setOnClickListener(this);
        adRecyclerView = adRootView.findViewById(R.id.rv_ad_layout);
        // Three columns turn the nine items built in onAdsLoaded into a 3x3 grid.
        adRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3, GridLayoutManager.VERTICAL, false));
        adRecyclerView.setHasFixedSize(true);
        adRecyclerView.setItemAnimator(new DefaultItemAnimator());

        jumpText = findViewById(R.id.tv_jump);
        jumpText.setOnClickListener(this);
        // 等待广告的界面
        View waitAdView = View.inflate(getApplicationContext(), R.layout.welcome_default_layout, null);
        adContainer = findViewById(R.id.layId_ad);
        adContainer.addView(waitAdView);
        // Each request is skipped when already granted; WRITE_SETTINGS is not granted through the
        // runtime dialog, so its result handler falls back to the system settings page.
        requestPermission(Manifest.permission.READ_PHONE_STATE, phoneStatePermissionCode);
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, storagePermissionCode);
        requestPermission(Manifest.permission.WRITE_SETTINGS, settingsPermissionCode);
        loadAds();
        // Shows the skip text after 3 seconds even if no ads ever arrive.
        handler.sendEmptyMessageDelayed(5,3000);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            ViewGroup.LayoutParams params = lampImage.getLayoutParams();
            // Width is the shorter screen side minus the dp40 margin and height keeps a 315:325
            // ratio; a 1080-pixel side with a 120-pixel margin gives 960 by 960*325/315 = 990.
            params.width = Math.min(BatteryApplication.screenWidth,BatteryApplication.screenHeight) - getResources().getDimensionPixelOffset(R.dimen.dp40);
            params.height = params.width * 325 / 315;
            lampImage.setLayoutParams(params);
            // Multiplying by 1.0f makes this a float division; when the lamp is wider than xxdp315
            // the grid is scaled to 97% of that factor, otherwise it keeps its natural size.
            float scale = params.width * 1.0f/ getResources().getDimensionPixelOffset(R.dimen.xxdp315);

            if (scale > 1){
                adRecyclerView.setScaleX(0.97f*scale);
                adRecyclerView.setScaleY(0.97f*scale);
            }
        }

    }

    private  void loadAds(){
        Bundle args = new Bundle();
        args.putInt("ad_source", 2);
        args.putInt("ad_count", 8);
        args.putInt("ad_position", 1);
        // The loader id is the callbacks' hash code, so each call restarts the same loader with
        // the new arguments instead of adding another.
        loaderManager.restartLoader(loaderCallbacks.hashCode(), args, loaderCallbacks);
    }

    @Override
    public void initData() {

    }


    /**
     * 请求权限
     */
    private void requestPermission(String permission, int requestCode) {
        int hasPermission = ContextCompat.checkSelfPermission(SplashActivity.this, permission);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the write-settings result is handled: if it was denied or the result array is empty
        // and the app still cannot write system settings, the system page for this package is
        // opened.
        switch (requestCode) {
            // 申请写入数据地权限结果判断
            case settingsPermissionCode:
                // 判断用户是否同意权限申请
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // 判断是否已经拥有该权限
                    if (!Settings.System.canWrite(context)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
                break;
        }
    }
    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_receive:
                // The click is forwarded only once an adapter exists, its rotateHandler has no
                // pending message 0, and selectedIndex is not -1.
                if (adAdapter != null && !adAdapter.rotateHandler.hasMessages(0)
                        && adAdapter.selectedIndex != -1){
                    adAdapter.clickCurrentAd(receiveImage);
                }
                break;
            case R.id.tv_jump:
                jumpToMain();
                break;
            default:
                break;
        }
    }



    private void jumpToMain(){
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here keeps Back from returning to the splash screen.
        finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        AdLog.log("msg:"+msg.what);
        switch (msg.what){
            case 4:
                // Drops any other queued message 4 so a duplicate request does not rebuild the
                // grid.
                handler.removeMessages(4);
                if (adItems != null && adItems.size() > 0){
                    adContainer.removeAllViews();
                    // Random duration from 800 to 1199, passed to the adapter with the ad list.
                    int rotateDuration = new Random().nextInt(400)+800;
                    adAdapter = new RotatingAdAdapter(adItems,getApplicationContext(), rotateDuration, adRecyclerView,50,1);
                    adRecyclerView.setAdapter(adAdapter);
                    adContainer.addView(adRootView);
                    jumpText.setVisibility(View.VISIBLE);
                }else {
                    AdLog.log("广告数据为 0 ");
                }
                break;
            case 3:
                // After a successful load adItems is set, so queued retries do nothing.
                if (adItems == null){
                    AdLog.log("重新加载。。。");
                    loadAds();
                }
                break;
            case 5:
                jumpText.setVisibility(View.VISIBLE);
                break;
        }
        return true;
    }




    /**
     * 广告加载监听
     */
    private final LoaderManager.LoaderCallbacks<List<AdLoader.AdData>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<AdLoader.AdData>>() {
        @Override
        public void onLoadFinished(Loader<List<AdLoader.AdData>> loader, List<AdLoader.AdData> data) {
            onAdsLoaded(loader, data);
        }

        @Override
        public Loader<List<AdLoader.AdData>> onCreateLoader(int id, Bundle args) {
            return new AdLoader(SplashActivity.this, args);
        }

        public void onAdsLoaded(Loader<List<AdLoader.AdData>> loader, List<AdLoader.AdData> adDatas) {
            // Results arriving once the activity is finishing are ignored, which also ends the
            // retry chain.
            if (isFinishing()) return;
            // With fewer than eight ads the skip text is shown and a reload is queued in 100 ms,
            // so a failing source is retried until enough ads arrive or the activity finishes.
            if (adDatas == null || adDatas.size() < 8) {
                jumpText.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(3,100);
                return;
            }
            Integer[] nextIndices = new Integer[]{1, 2, 5, 0, 8, 3, 6, 7};
            adItems = new ArrayList<>();
            // Only the first eight results are used; the i-th ad is paired with nextIndices[i].
            for (int i = 0; i < nextIndices.length; i++) {
                adItems.add(new AdItem(1, adDatas.get(i), nextIndices[i]));
            }
            // Inserting at index 4 shifts the last four ads one place, giving nine items with the
            // type-2 item in the centre cell of the 3x3 grid.
            adItems.add(4, new AdItem(2,null,-1));
            handler.sendEmptyMessage(4);
        }

        @Override
        public void onLoaderReset(Loader<List<AdLoader.AdData>> loader) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
