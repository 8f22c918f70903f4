/*
 * Looks up RegisterActivity's country labels, phone and code inputs and its two buttons by id
 * under a root view and stores them in the activity's fields. unbind nulls them again, and works
 * only once per binding object.
 */
package net.evsarel.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evsarel.app.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  /**
   * Binds against the window's decor view, so the content view must already be set.
   */
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or a view of another class throws IllegalStateException whose message names the
   * field, for example field 'mBtnNext'.
   */
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    target.mTvCountry = Utils.findRequiredViewAsType(source, R.id.tv_country, "field 'mTvCountry'", TextView.class);
    target.mRlCountry = Utils.findRequiredViewAsType(source, R.id.rl_country, "field 'mRlCountry'", LinearLayout.class);
    target.mTvCountryNum = Utils.findRequiredViewAsType(source, R.id.tv_country_num, "field 'mTvCountryNum'", TextView.class);
    target.mEtWritePhone = Utils.findRequiredViewAsType(source, R.id.et_write_phone, "field 'mEtWritePhone'", EditText.class);
    target.mEtPutIdentify = Utils.findRequiredViewAsType(source, R.id.et_put_identify, "field 'mEtPutIdentify'", EditText.class);
    target.mIvGetIndentify = Utils.findRequiredViewAsType(source, R.id.iv_get_indentify, "field 'mIvGetIndentify'", Button.class);
    target.mBtnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'mBtnNext'", Button.class);
  }

  @Override
  public void unbind() {
    // Nulling the target first makes any second call throw at the check instead of touching the
    // activity again.
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvCountry = null;
    target.mRlCountry = null;
    target.mTvCountryNum = null;
    target.mEtWritePhone = null;
    target.mEtPutIdentify = null;
    target.mIvGetIndentify = null;
    target.mBtnNext = null;
  }
}
