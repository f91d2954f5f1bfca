/*
 * Hosts the lock screen as a full-screen, title-less two-page pager. Page 0 is a blank fragment,
 * page 1 is the battery page, and the pager opens on page 1. Selecting page 0 finishes the
 * activity. Back, volume and home key-down events are consumed, and every dispatched key event is
 * logged before normal handling.
 */
package com.melvabex.batterysaver.lock.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.melvabex.batterysaver.base.FragmentListPagerAdapter;
import com.melvabex.batterysaver.R;

import java.util.ArrayList;
import java.util.List;

public class LockActivity extends FragmentActivity {
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Order matters: index 0 is the blank page the dismiss listener watches, and index 1 is the
     * battery page.
     */
    private List<Fragment> fragments = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MainActivity", "onCreate()");
        // requestWindowFeature must be called before setContentView; the framework throws if
        // content has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lock_activity_layout);
        // initViews must come first because initPager and initPageListener both use viewPager.
        initViews();
        initPager();
        initPageListener();
    }

    private void initPageListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // swiping to the empty first page dismisses the lock screen
                if (position == 0){
                    finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initPager() {
        BatteryFragment batteryFragment = new BatteryFragment();
        fragments.add(new Fragment());
        fragments.add(batteryFragment);
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The pager starts on the battery page with the blank page to its left. This runs before
        // the listener is attached, so the initial selection cannot trigger finish.
        viewPager.setCurrentItem(1);
    }
    private void initViews() {
        viewPager = findViewById(R.id.mainviewpager);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return handleKeyDown(keyCode,event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Logs every key code, then passes the event on to default dispatch, which reaches
        // onKeyDown.
        Log.i("homecode",keyCode+"");
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    private boolean handleKeyDown(int keyCode, KeyEvent event) {
        int keycode = event.getKeyCode();
        Log.e("keycode",keycode+"");
        // Back, volume down, home and volume up all fall through to return true, which consumes
        // the key-down; any other key goes to default handling.
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:

            case KeyEvent.KEYCODE_VOLUME_DOWN:

            case KeyEvent.KEYCODE_HOME:

            case KeyEvent.KEYCODE_VOLUME_UP:return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("MainActivity", "onDestroy()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity", "onResume()");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
