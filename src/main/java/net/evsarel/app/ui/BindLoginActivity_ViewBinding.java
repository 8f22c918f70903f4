/*
 * Fills BindLoginActivity's account, password and bind-button fields from a source view. Clicks on
 * bt_bind_login and bt_regist_login go to target.onClick, which switches on the view id. The
 * one-argument constructor searches the window's decor view. Each lookup is required, so a missing
 * id throws when binding. Both clickable views are kept so that unbind can detach their listeners.
 */
package net.evsarel.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.evsarel.app.R;

public class BindLoginActivity_ViewBinding implements Unbinder {
  private BindLoginActivity target;

  private View view7f0800c9;

  private View view7f0800b5;

  public BindLoginActivity_ViewBinding(BindLoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BindLoginActivity_ViewBinding(final BindLoginActivity target, View source) {
    this.target = target;

    View view;
    target.mEtAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'mEtAccount'", EditText.class);
    target.mEtPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'mEtPwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_bind_login, "field 'mBtBindLogin' and method 'onClick'");
    target.mBtBindLogin = Utils.castView(view, R.id.bt_bind_login, "field 'mBtBindLogin'", Button.class);
    view7f0800c9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // bt_regist_login has no field in the activity; it is looked up only to attach the click
    // listener.
    view = Utils.findRequiredView(source, R.id.bt_regist_login, "method 'onClick'");
    view7f0800b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls target first, so a second call throws. It clears the activity's fields and detaches both
   * click listeners.
   */
  @Override
  public void unbind() {
    BindLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtAccount = null;
    target.mEtPwd = null;
    target.mBtBindLogin = null;

    view7f0800c9.setOnClickListener(null);
    view7f0800c9 = null;
    view7f0800b5.setOnClickListener(null);
    view7f0800b5 = null;
  }
}
