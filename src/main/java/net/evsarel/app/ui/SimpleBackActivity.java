/*
 * Resolves the page from the launching intent, titles the screen after it and puts a new instance
 * of the page's fragment class in the container. initView runs from BaseActivity.onCreate after
 * the layout is set, so the container view already exists.
 */
package net.evsarel.app.ui;

import android.support.v4.app.Fragment;

import net.evsarel.app.R;
import net.evsarel.app.bean.SimpleBackPage;
import net.evsarel.app.ui.base.BaseActivity;

/**
 * Shows the SimpleBackPage named by "BUNDLE_KEY_PAGE", with "BUNDLE_KEY_ARGS" as the page
 * fragment's arguments.
 */
public class SimpleBackActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_fragment;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        // An intent without the extra looks up page value 0.
        SimpleBackPage page = SimpleBackPage.getPageByValue(getIntent().getIntExtra("BUNDLE_KEY_PAGE", 0));
        setActionBarTitle(page.getTitle());
        try {
            // The page's class needs a no-argument constructor; a reflective failure, or a class
            // that is not a support Fragment, lands in the catch below.
            Fragment fragment = (Fragment) page.getClz().newInstance();
            fragment.setArguments(getIntent().getBundleExtra("BUNDLE_KEY_ARGS"));
            // replace keeps at most one fragment in the container; commit is queued, so the
            // fragment's view is created after initView returns.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } catch (Exception e) {
            // Rethrows unchecked, so the activity fails to start rather than showing an empty
            // screen.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void initData() {
    }
}
