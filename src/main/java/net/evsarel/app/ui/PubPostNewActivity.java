/*
 * Post-publishing screen that only inflates activity_pub_post_new; its view and data setup do
 * nothing.
 */
package net.evsarel.app.ui;

import net.evsarel.app.R;
import net.evsarel.app.ui.base.BaseActivity;

public class PubPostNewActivity extends BaseActivity {

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pub_post_new;
    }

}
