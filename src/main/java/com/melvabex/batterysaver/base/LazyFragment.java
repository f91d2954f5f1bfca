/*
 * Base of the pager's pages: the view is inflated and initViews runs when the page is created, but
 * initData and initListeners wait until the page is first shown to the user, then run once.
 */
package com.melvabex.batterysaver.base;

import android.content.Context;
import android.view.View;

public abstract class LazyFragment extends BaseFragment {

    protected Context context;
    private boolean loaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        load();
    }

    @Override
    protected void load() {
        if (getView() != null && getUserVisibleHint() && !loaded) {
            loaded = true;
            super.load();
        }
    }

    public <T extends View> T findViewIn(View view, int id) {
        return view.findViewById(id);
    }
}
