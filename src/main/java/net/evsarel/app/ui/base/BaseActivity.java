/*
 * Common screen setup: onCreate sets the subclass's layout, binds its views, turns on the up arrow
 * when hasBackButton allows, then calls initView followed by initData. The up arrow finishes the
 * activity, and a single wait dialog per activity is created on first show, reused while shown and
 * dropped on hide.
 */
package net.evsarel.app.ui.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import net.evsarel.app.dialog.DialogHelper;
import net.evsarel.app.dialog.WaitDialog;
import net.evsarel.app.interfaces.BaseViewInterface;
import net.evsarel.app.interfaces.DialogControl;

/**
 * Base of the app's screens: sets the layout, binds the views, then calls initView and initData.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
        BaseViewInterface, DialogControl {

    private WaitDialog _waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding must follow setContentView, because the views to bind exist only once the layout
        // is inflated.
        ButterKnife.bind(this);
        // The framework action bar can be null, for example under a theme without one; then no up
        // arrow is shown even when hasBackButton returns true.
        ActionBar actionBar = getActionBar();
        if (actionBar != null && hasBackButton()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // initView runs before initData, so data loading can rely on views already set up.
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected boolean hasBackButton() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home; finishing returns to the previous screen, and
        // true marks the item handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resolves the string resource and goes through the same path as a plain title.
     */
    public void setActionBarTitle(int resId) {
        setActionBarTitle(getString(resId));
    }

    public void setActionBarTitle(String title) {
        setTitle(title);
    }

    @Override
    public WaitDialog showWaitDialog() {
        return showWaitDialog("");
    }

    @Override
    public WaitDialog showWaitDialog(int resid) {
        return showWaitDialog(getString(resid));
    }

    @Override
    public WaitDialog showWaitDialog(String message) {
        // Callers get null while the activity is finishing and must allow for it.
        if (isFinishing())
            return null;
        if (_waitDialog == null) {
            _waitDialog = DialogHelper.getWaitDialog(this, message);
        }
        // The message is set on every call because an existing dialog is reused and would
        // otherwise keep its old text.
        _waitDialog.setMessage(message);
        _waitDialog.show();
        return _waitDialog;
    }

    @Override
    public void hideWaitDialog() {
        if (_waitDialog != null) {
            _waitDialog.dismiss();
            // Cleared so the next show builds a fresh dialog.
            _waitDialog = null;
        }
    }
}
