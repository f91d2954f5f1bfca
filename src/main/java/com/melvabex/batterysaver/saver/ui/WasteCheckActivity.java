/*
 * Shows a scanning fragment, then replaces it with a result fragment once the scan reports
 * completion. initData puts a WasteCheckFragment in the container and registers this activity as
 * its ScanListener. onScanFinished switches save mode on in BatteryCache and swaps in a
 * WasteResultFragment, which is created at most once. The back button finishes the activity.
 */
package com.melvabex.batterysaver.saver.ui;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.melvabex.batterysaver.BatteryCache;
import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.base.BaseFragmentActivity;

public class WasteCheckActivity extends BaseFragmentActivity implements WasteCheckFragment.ScanListener {

    private WasteCheckFragment checkFragment;
    private WasteResultFragment resultFragment;
    private FragmentTransaction fragmentTransaction;
    private TextView titleText;
    private View backButton;


    @Override
    public int getLayoutId() {
        return R.layout.wast_check_activity_layout;
    }

    @Override
    public void initViews() {
        titleText = findViewById(R.id.center_title);
        backButton = findViewById(R.id.back);

    }

    @Override
    public void initData() {
        titleText.setText(R.string.wastepower_check);
        fragmentTransaction = fragmentManager.beginTransaction();
        checkFragment = new WasteCheckFragment();
        checkFragment.setScanListener(this);
        fragmentTransaction.replace(R.id.fragment_container, checkFragment).commit();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onScanFinished() {

        // Save mode is switched on as soon as the scan finishes, before the result page is
        // attached.
        BatteryCache.setSaveModeEnabled(true);
        if (checkFragment != null) {
            fragmentTransaction.hide(checkFragment);
        }
        // Reused if the scan callback fires again, so the result page is never rebuilt.
        if (resultFragment == null) {
            resultFragment = new WasteResultFragment();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fresh transaction replaces the container's content, removing the check fragment from
        // it.
        transaction.replace(R.id.fragment_container, resultFragment).commit();

    }

}
