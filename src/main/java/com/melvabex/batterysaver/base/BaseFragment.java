/*
 * Base of the app's fragments: inflates getLayoutId, runs initViews on the new view, then
 * initData and initListeners (load) once the activity is created.
 */
package com.melvabex.batterysaver.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    /**
     * Null until onAttach runs; it holds the host context from then on.
     */
    protected Context hostContext;
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateView has set rootView, so initData and initListeners can use
        // findViewById; subclasses override load to delay or skip this.
        load();
    }

    protected void load() {
        initData();
        initListeners();
    }

    /**
     * Searches only the inflated layout; called before onCreateView it throws
     * NullPointerException, because rootView is still null.
     */
    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    public abstract void initData();

    public abstract void initListeners();
}
