/*
 * Fills the main view pager with three tabs that all show PostsFragment. The tabs differ only by
 * the catalog number 1, 2 or 3 placed in each tab's argument bundle. Titles are taken in order
 * from the main_post string array.
 */
package net.evsarel.app.viewpagerfragment;

import android.os.Bundle;
import android.view.View;

import net.evsarel.app.R;
import net.evsarel.app.adapter.ViewPageFragmentAdapter;
import net.evsarel.app.ui.base.BaseViewPagerFragment;
import net.evsarel.app.ui.fragment.PostsFragment;

public class MainViewPagerFragment extends BaseViewPagerFragment {

    @Override
    public void initView(View view) {

    }

    @Override
    public void initData() {

    }
    
    @Override
    protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
        // The array needs at least three entries, or reading titles[2] throws an index exception.
        String[] titles = getResources().getStringArray(R.array.main_post);
        adapter.addTab(titles[0], "new_post", PostsFragment.class,
                getBundle(1));
        adapter.addTab(titles[1], "host_post", PostsFragment.class,
                getBundle(2));
        adapter.addTab(titles[2], "neighbouring_post", PostsFragment.class,
                getBundle(3));
    }

    @Override
    public void onClick(View view) {

    }
    
    /**
     * Each tab gets its own new Bundle holding one int under the key BUNDLE_KEY_CATALOG.
     */
    private Bundle getBundle(int catalog) {
        Bundle data = new Bundle();
        data.putInt("BUNDLE_KEY_CATALOG", catalog);
        return data;
    }
}
