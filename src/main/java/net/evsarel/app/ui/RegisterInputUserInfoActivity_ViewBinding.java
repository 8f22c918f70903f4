/*
 * Fills RegisterInputUserInfoActivity's fields with views found by id, among them the avatar, the
 * nickname input, two radio buttons, the password pair, the register button and a tip label.
 * unbind clears them again. Construction must come before unbind, and unbind works once per
 * instance.
 */
package net.evsarel.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evsarel.app.R;

public class RegisterInputUserInfoActivity_ViewBinding implements Unbinder {
  private RegisterInputUserInfoActivity target;

  /**
   * Binds against the window's decor view, so the content view must already be set.
   */
  public RegisterInputUserInfoActivity_ViewBinding(RegisterInputUserInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegisterInputUserInfoActivity_ViewBinding(RegisterInputUserInfoActivity target,
      View source) {
    this.target = target;

    // Fields are set in order; a failed lookup throws IllegalStateException and leaves the fields
    // after it unassigned.
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", ImageView.class);
    target.mEtNickname = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'mEtNickname'", EditText.class);
    target.mRbBody = Utils.findRequiredViewAsType(source, R.id.rb_body, "field 'mRbBody'", RadioButton.class);
    target.mRbGril = Utils.findRequiredViewAsType(source, R.id.rb_gril, "field 'mRbGril'", RadioButton.class);
    target.mEtPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'mEtPwd'", EditText.class);
    target.mEtPwdAgain = Utils.findRequiredViewAsType(source, R.id.et_pwd_again, "field 'mEtPwdAgain'", EditText.class);
    // The field mBtnRegister is bound to id btn_toregister and bTvTip to tv_tip, so the field and
    // id names differ here.
    target.mBtnRegister = Utils.findRequiredViewAsType(source, R.id.btn_toregister, "field 'mBtnRegister'", Button.class);
    target.bTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'bTvTip'", TextView.class);
  }

  @Override
  public void unbind() {
    RegisterInputUserInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvAvatar = null;
    target.mEtNickname = null;
    target.mRbBody = null;
    target.mRbGril = null;
    target.mEtPwd = null;
    target.mEtPwdAgain = null;
    target.mBtnRegister = null;
    target.bTvTip = null;
  }
}
