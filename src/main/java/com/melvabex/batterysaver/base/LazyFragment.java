/*
 * Base of the pager's pages: the view is inflated and initViews runs when the page is created, but
 * initData and initListeners wait until the page is first shown to the user, then run once.
 */
package com.melvabex.batterysaver.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyFragment extends Fragment {

    protected Context context;
    private View rootView;
    private boolean loaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadWhenVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadWhenVisible();
    }

    private void loadWhenVisible() {
        if (rootView != null && getUserVisibleHint() && !loaded) {
            loaded = true;
            initData();
            initListeners();
        }
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public View findViewIn(View view, int id) {
        return view.findViewById(id);
    }

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    public abstract void initData();

    public abstract void initListeners();
}
