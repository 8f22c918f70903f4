/*
 * Shows pages of fragments under tab titles. onViewCreated builds a ViewPageFragmentAdapter on the
 * child fragment manager, lets the subclass add its tabs through onSetupTabAdapter, and only then
 * sets the adapter on the pager, so the pager sees the full tab set from the start.
 */
package net.evsarel.app.ui.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import net.evsarel.app.R;
import net.evsarel.app.adapter.ViewPageFragmentAdapter;

/**
 * Pages of fragments under a strip of tab titles; subclasses add the tabs.
 */
public abstract class BaseViewPagerFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.base_viewpage_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager makes the page fragments belong to this fragment instead of
        // the activity.
        ViewPageFragmentAdapter adapter = new ViewPageFragmentAdapter(getChildFragmentManager());
        onSetupTabAdapter(adapter);
        ((ViewPager) view.findViewById(R.id.pager)).setAdapter(adapter);
    }

    protected abstract void onSetupTabAdapter(ViewPageFragmentAdapter adapter);
}
