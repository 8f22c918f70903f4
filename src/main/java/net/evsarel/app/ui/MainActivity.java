/*
 * Shows three tabs, posts, explore and my, in a FragmentTabHost, plus a quick button that opens
 * the publish choice dialog, and starts an update check when data is initialised. It also receives
 * the contact picked for an addressed post and passes its name and mobile on to the post screen.
 * The update helper made in initData is released in onDestroy.
 */
package net.evsarel.app.ui;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import net.evsarel.app.R;
import net.evsarel.app.ui.base.BaseActivity;
import net.evsarel.app.ui.fragment.ExploreFragment;
import net.evsarel.app.ui.fragment.MyFragment;
import net.evsarel.app.util.AppUpdateUtil;
import net.evsarel.app.util.UIHelper;
import net.evsarel.app.viewpagerfragment.MainViewPagerFragment;

/**
 * 主界面：帖子、发现、我的三个页签，以及发布按钮
 */
public class MainActivity extends BaseActivity {

    /**
     * Request code of the contact picked for an addressed post (UIHelper's contacts flow).
     */
    public static final int REQUEST_CONTACT = 111;

    private AppUpdateUtil mAppUpdateUtil;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab; each tab's fragment is placed into realtabcontent.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // The main_tab array needs at least three labels, in the order of the tabs below; fewer
        // would throw ArrayIndexOutOfBoundsException.
        String[] tabs = getResources().getStringArray(R.array.main_tab);
        tabHost.addTab(tabHost.newTabSpec("posts").setIndicator(tabs[0]), MainViewPagerFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("explore").setIndicator(tabs[1]), ExploreFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("my").setIndicator(tabs[2]), MyFragment.class, null);
        findViewById(R.id.quick_option).setOnClickListener(this);
    }

    @Override
    public void initData() {
        mAppUpdateUtil = new AppUpdateUtil(this);
        mAppUpdateUtil.update(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.quick_option) {
            UIHelper.showPubSelectDialog(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent is skipped; "name" and "mobile" are the extras
        // ContactListActivity puts in its result.
        if (requestCode == REQUEST_CONTACT && resultCode == RESULT_OK && data != null) {
            UIHelper.showExpressPost(this, data.getStringExtra("name"), data.getStringExtra("mobile"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAppUpdateUtil.onDestroy();
    }
}
