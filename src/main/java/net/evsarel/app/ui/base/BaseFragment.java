/*
 * Common fragment setup: onCreateView inflates the subclass's layout without attaching it to the
 * container, binds its views, then runs initView on the new view and initData before handing the
 * view back. setActionBarTitle forwards only when the host is a BaseActivity.
 */
package net.evsarel.app.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import net.evsarel.app.interfaces.BaseFragmentInterface;

/**
 * Base of the app's fragments: inflates the layout, binds the views, then calls initView and
 * initData.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, BaseFragmentInterface {

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        initView(view);
        initData();
        return view;
    }

    protected void setActionBarTitle(String title) {
        // Also false when the fragment is detached and getActivity gives null, so the title is
        // silently skipped.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setActionBarTitle(title);
        }
    }
}
