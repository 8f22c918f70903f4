/*
 * Fills RegisterInputIndetity's fields with six views found by id under a root view, among them
 * the code input and the submit button. unbind nulls them again and may run only once per binding
 * object.
 */
package net.evsarel.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evsarel.app.R;

public class RegisterInputIndetity_ViewBinding implements Unbinder {
  private RegisterInputIndetity target;

  /**
   * Binds against the window's decor view, so the content view must already be set.
   */
  public RegisterInputIndetity_ViewBinding(RegisterInputIndetity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or a view of another class throws IllegalStateException naming the field, and the
   * fields after it stay unset.
   */
  public RegisterInputIndetity_ViewBinding(RegisterInputIndetity target, View source) {
    this.target = target;

    target.mTvIdentifyNotify = Utils.findRequiredViewAsType(source, R.id.tv_identify_notify, "field 'mTvIdentifyNotify'", TextView.class);
    target.mTvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'mTvPhone'", TextView.class);
    target.mEtPutIdentify = Utils.findRequiredViewAsType(source, R.id.et_put_identify, "field 'mEtPutIdentify'", EditText.class);
    target.mIvClear = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'mIvClear'", ImageView.class);
    target.mTvUnreceiveIdentify = Utils.findRequiredViewAsType(source, R.id.tv_unreceive_identify, "field 'mTvUnreceiveIdentify'", TextView.class);
    target.mBtnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'mBtnSubmit'", Button.class);
  }

  @Override
  public void unbind() {
    // Clearing the target before the fields makes a repeated call fail at the null check.
    RegisterInputIndetity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvIdentifyNotify = null;
    target.mTvPhone = null;
    target.mEtPutIdentify = null;
    target.mIvClear = null;
    target.mTvUnreceiveIdentify = null;
    target.mBtnSubmit = null;
  }
}
