/*
 * Runs the main screen: a three-page pager kept in step with a tab group, a grid of rotating ads,
 * an exit dialog and a one-time upgrade prompt. Ads come from a LoaderManager loader. onAdsLoaded
 * wraps the first three results and appends them to adItems. That one list backs both the saver
 * page's grid and the exit dialog's grid. The static backDialogShown flag decides which grid
 * receives newly loaded ads: onBackPressed sets it and onResume clears it. initListeners relies on
 * the views found in initViews and on the pager adapter that setupPager installs.
 */
package com.melvabex.batterysaver.saver.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvabex.batterysaver.BatteryInfoLoader;
import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.ad.bean.AdItem;
import com.melvabex.batterysaver.ad.bean.AdLoader;
import com.melvabex.batterysaver.ad.bean.AdLoader.AdData;
import com.melvabex.batterysaver.ad.bean.AdLog;
import com.melvabex.batterysaver.ad.view.RotatingAdAdapter;
import com.melvabex.batterysaver.saver.wedgets.WaveredImageView;
import com.melvabex.batterysaver.base.BaseFragmentActivity;
import com.melvabex.batterysaver.base.FragmentListPagerAdapter;
import com.melvabex.batterysaver.saver.model.ServerResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The activity is its own Handler callback for ad-load retries, its own page and tab listener, and
 * the click handler for the exit dialog's buttons.
 */
public class MainActivity extends BaseFragmentActivity implements Handler.Callback, ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private RadioButton hotButton;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * The pager pages, in pager order. setupPager fills this list only while it is empty, so
     * repeated calls never add pages twice, and index 0 is always the saver fragment.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private PageSelectListener pageListener;
    private BatterySaverFragment savePowerFragment;
    /**
     * Holds the time of the last back press that was not treated as a repeat.
     */
    private long lastBackTime;
    private Dialog upgradeDialog;

    /**
     * Backs both RotatingAdAdapters, so clearing or appending here and then notifying changes both
     * grids.
     */
    private List<AdItem> adItems = new ArrayList<>();

    /**
     * Ad loader callbacks. The loader id is this object's hashCode, so every loadAds call restarts
     * the same loader.
     */
    private final LoaderManager.LoaderCallbacks<List<AdData>> adLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<AdData>>() {
        @Override
        public Loader<List<AdData>> onCreateLoader(int id, Bundle args) {
            return new AdLoader(MainActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<List<AdData>> loader, List<AdData> data) {
            onAdsLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<List<AdData>> loader) {
        }

        // Needs at least three ads. With fewer, or with null, it sends message 1 after 200 ms, and
        // handleMessage calls loadAds(3) again. This repeats until enough ads arrive or the
        // activity is finishing.
        public void onAdsLoaded(Loader<List<AdData>> loader, List<AdData> adDatas) {
            if (isFinishing()) {
                return;
            }
            if (adDatas == null || adDatas.size() < 3) {
                handler.sendEmptyMessageDelayed(1, 200);
            } else {
                // Ad i is given orders[i], so the three ads receive 1, 2 and 0 in that order.
                Integer[] orders = new Integer[]{1, 2, 0};
                List<AdItem> loadedItems = new ArrayList<>();
                for (int i = 0; i < 3; ++i) {
                    loadedItems.add(new AdItem(1, adDatas.get(i), orders[i]));
                }
                // Appends rather than replaces; onBackPressed clears the list before it reloads.
                adItems.addAll(loadedItems);

                // While the exit dialog is up, the ads fill its grid; otherwise they go to the
                // saver page's RecyclerView.
                if (backDialogShown) {
                    showAdGrid();
                } else {
                    AdLog.log("spFragment... 0000");
                    if (savePowerFragment != null) {
                        // the page's views are made at the pager's first layout, which may come after the ads
                        viewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                setupRecyclerAdapter(savePowerFragment.getRecyclerView());
                            }
                        });
                    } else {
                        AdLog.log("spFragment... is null " );
                    }

                }
            }
        }
    };

    /**
     * Built with this activity as the Callback, on the thread that constructs the activity, so
     * retry messages reach handleMessage on that thread's looper.
     */
    private Handler handler = new Handler(this);

    /**
     * Upgrade check. It is started once with initLoader in initData, keyed by this object's
     * hashCode.
     */
    private final LoaderManager.LoaderCallbacks<ServerResponse> upgradeLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServerResponse>() {
        @Override
        public void onLoadFinished(Loader loader, ServerResponse data) {
            onUpgradeLoaded(loader, data);
        }

        public Loader<ServerResponse> onCreateLoader(int id, Bundle args) {
            return new BatteryInfoLoader(MainActivity.this.context);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void onUpgradeLoaded(Loader<ServerResponse> loader, ServerResponse serverResponse) {
            if (serverResponse != null) {
                try {
                    ServerResponse.UpgradeInfo upgradeInfo = serverResponse.getUpgradeInfo();
                    // The prompt appears only when the reported version code exceeds 60 and no
                    // prompt has been shown yet. The flag is cleared before showing, so a later
                    // delivery of a result does not open a second dialog.
                    if (upgradeInfo != null && upgradeInfo.getVerCode() > 60 && needUpgradeCheck) {
                        needUpgradeCheck = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context).
                                setMessage(upgradeInfo.getDesc()).
                                setTitle("提示").
                                setPositiveButton("升级", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        // With a null url, the positive button opens nothing and
                                        // only closes the dialog.
                                        String url = upgradeInfo.getUrl();
                                        if (url != null) {
                                            intent.setData(Uri.parse(url));
                                            startActivity(intent);
                                        }
                                    }
                                }).
                                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                });
                        upgradeDialog = builder.create();
                        upgradeDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    private boolean needUpgradeCheck = true;


    @Override
    public int getLayoutId() {
        return R.layout.main_activity_layout;
    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.main_viewpager);
        tabGroup = findViewById(R.id.home_control_button);
        hotButton = findViewById(R.id.hot);
    }

    @Override
    public void initData() {
        setupPager();
        loadAds(3);
        // Ads use restartLoader, which loads fresh on each call, while the upgrade uses
        // initLoader, which reuses an existing loader's result.
        loaderManager.initLoader(upgradeLoaderCallbacks.hashCode(), null, upgradeLoaderCallbacks);
    }

    // return true if back is pressed again within 1 second
    public boolean isRepeatedBack() {
        long now = System.currentTimeMillis();
        boolean res = now - lastBackTime < 1000;
        // The timestamp moves only on non-repeat presses. With presses at 0, 500 and 1200 ms, the
        // 500 ms press is a repeat (500 < 1000). At 1200 ms, 1200 - 0 ≥ 1000, so it counts as new
        // and becomes the new reference.
        if (!res) {
            lastBackTime = now;
        }
        return res;
    }

    @Override
    public void onBackPressed() {
        // Repeated presses are dropped. This method never calls super, so back itself never closes
        // the activity; only the dialog's confirm button does.
        if (isRepeatedBack()) {
            return;
        }

        // The dialog and its views are built on the first press only and cached in fields; later
        // presses reuse them.
        if (adDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.main_ad_dialog_layout, null);

            adDialog = new Dialog(this, R.style.dialog);
            adDialog.setContentView(layout);

            freeAdImage = layout.findViewById(R.id.iv_ad_free);
            freeAdImage.setOnClickListener(this);
            WaveredImageView animationLamp = layout.findViewById(R.id.iv_lamp);

            adRecyclerView = layout.findViewById(R.id.rv_ad);
            // Three columns, one for each of the three ads a load delivers.
            adRecyclerView.setLayoutManager(new GridLayoutManager(this.getApplicationContext(), 3, GridLayoutManager.VERTICAL,false));
            adRecyclerView.setHasFixedSize(true);
            adRecyclerView.setItemAnimator(new DefaultItemAnimator());

            adLayout = layout.findViewById(R.id.rl_ad_layout);
            emptyLayout = layout.findViewById(R.id.rl_empty);

            sureText = layout.findViewById(R.id.tv_sure);
            cancelText = layout.findViewById(R.id.tv_cancel);
            cancelText.setOnClickListener(this);
            sureText.setOnClickListener(this);
        }
        adDialog.show();
        // The flag is set before loadAds, so the fresh ads are routed to the dialog grid. The page
        // grid is notified after clearing so it empties while the reload runs.
        backDialogShown = true;
        adItems.clear();
        if (recyclerAdapter != null) recyclerAdapter.notifyDataSetChanged();
        loadAds(3);
    }

    private void loadAds(int num) {
        Bundle bundle = new Bundle();
        bundle.putInt("ad_source", 2);
        bundle.putInt("ad_count", num);
        bundle.putInt("ad_position", 1);
        loaderManager.restartLoader(adLoaderCallbacks.hashCode(), bundle, adLoaderCallbacks);
    }

    @Override
    public boolean handleMessage(Message msg) {
        AdLog.log("msg  111:" + msg.what);
        switch (msg.what) {
            case 1:
                loadAds(3);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Does nothing without a view or without ads. The adapter is created once, with a rotation
     * duration of nextInt(300) + 300, so 300 to 599. Later calls only notify it of data changes.
     */
    private void setupRecyclerAdapter(RecyclerView recyclerView) {
        if (recyclerView == null || adItems.size() == 0) {
            return;
        }
        if (recyclerAdapter == null) {
            Random random = new Random();
            int duration = random.nextInt(300) + 300;
            recyclerAdapter = new RotatingAdAdapter(adItems, this.getApplicationContext(), duration, recyclerView, 100, 14);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(recyclerAdapter);
        }
        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * adRecyclerView is non-null only after the dialog has been built, so this skips when no
     * dialog exists. The empty placeholder is hidden and the ad layout shown.
     */
    private void showAdGrid() {
        if (adRecyclerView == null || adItems.size() == 0) {
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        adLayout.setVisibility(View.VISIBLE);

        if (dialogAdapter == null) {
            Random random = new Random();
            int duration = random.nextInt(300) + 300;
            dialogAdapter = new RotatingAdAdapter(adItems, this.getApplicationContext(), duration, adRecyclerView, 100, 14);
            adRecyclerView.setVisibility(View.VISIBLE);
            adRecyclerView.setAdapter(dialogAdapter);
        } else {
            Random random = new Random();
            int duration = random.nextInt(300) + 300;
            dialogAdapter.rotateDuration = duration;
            dialogAdapter.startRotation();
        }
        dialogAdapter.notifyDataSetChanged();
        // The page adapter shares adItems, so it must be told of the new contents too.
        if (recyclerAdapter != null) recyclerAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        // Cleared before super, so ads loaded after returning to the screen go to the page grid
        // instead of the dialog.
        backDialogShown = false;
        super.onResume();
    }

    private void setupPager() {
        if (fragments != null && fragments.size() == 0) {
            savePowerFragment = new BatterySaverFragment();
            fragments.add(savePowerFragment);
            fragments.add(new MatterFragment());
            fragments.add(new WastePowerListFragment());

        }

        pagerAdapter = new FragmentListPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit exceeds the page count, so no page's views are destroyed when it is off
        // screen. This keeps the saver fragment's RecyclerView alive for setupRecyclerAdapter.
        viewPager.setOffscreenPageLimit(4);

    }

    @Override
    public void initListeners() {
        viewPager.setOnPageChangeListener(this);
        tabGroup.setOnCheckedChangeListener(this);
        // The listener is attached before this check, so checking the tab fires onCheckedChanged
        // and selects page 0.
        tabGroup.check(R.id.save_power);
        hotButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The page listener and the tab listener call each other: a swipe checks the matching tab, and
     * that tab requests the page that is already current.
     */
    @Override
    public void onPageSelected(int position) {
        if (pageListener != null) {
            pageListener.onPageIndexChanged(position);
        }

        switch (position) {
            case 0:
                tabGroup.check(R.id.save_power);
                break;
            case 1:
                tabGroup.check(R.id.matter);
                break;
            case 2:
                tabGroup.check(R.id.waste_power);
                break;
            case 3:
                tabGroup.check(R.id.hot);
                break;
            case 4:
                tabGroup.check(R.id.hot);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int resId) {
        switch (resId) {
            case R.id.save_power:
                viewPager.setCurrentItem(0);
                break;
            case R.id.matter:
                viewPager.setCurrentItem(1);
                break;
            case R.id.waste_power:
                viewPager.setCurrentItem(2);
                break;
            case R.id.hot:
                viewPager.setCurrentItem(3);
                break;

            // The powing tab opens page 1, the same page as the matter tab.
            case R.id.powing:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the dialog's cancel and confirm texts are matched; other views using this listener
        // fall through with no action.
        if (view != null) {
            switch (view.getId()) {
                case R.id.tv_cancel:
                    adDialog.dismiss();
                    break;
                case R.id.tv_sure:
                    adDialog.dismiss();
                    MainActivity.this.finish();
                    break;

            }
        }
    }

    /**
     * Holds a single listener; a new call replaces the previous one.
     */
    public void setPageListener(PageSelectListener listener) {
        this.pageListener = listener;
    }

    public interface PageSelectListener {
        void onPageIndexChanged(int index);
    }

    /**
     * Assigned only on the first onBackPressed; they stay null until then.
     */
    private RecyclerView adRecyclerView;
    private RelativeLayout adLayout;
    private RelativeLayout emptyLayout;
    private TextView cancelText, sureText;

    /**
     * recyclerAdapter drives the saver page grid and dialogAdapter drives the exit dialog grid;
     * both read adItems.
     */
    private RotatingAdAdapter recyclerAdapter;
    private RotatingAdAdapter dialogAdapter;
    private Dialog adDialog;

    /**
     * Static, so the value is shared by every instance of the activity, not held per instance.
     */
    private static boolean backDialogShown = false;
    private ImageView freeAdImage;

}
