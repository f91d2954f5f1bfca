/*
 * Base of the app's activities: sets the layout from getLayoutId, then runs initViews, initData and
 * initListeners in that order, with the context, fragment manager and loader manager ready.
 */
package com.melvabex.batterysaver.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;

public abstract class BaseFragmentActivity extends FragmentActivity {

    protected Context context;
    protected FragmentManager fragmentManager;
    protected LoaderManager loaderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        fragmentManager = getSupportFragmentManager();
        loaderManager = getSupportLoaderManager();
        setContentView(getLayoutId());
        initViews();
        initData();
        initListeners();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    public abstract void initListeners();
}
