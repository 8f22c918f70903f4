/*
 * Binds the view fields of UserInformationActivity to their layout ids and makes four of those
 * views forward clicks to the activity's onClick. Lookups run against a source view; the
 * one-argument constructor uses the window's decor view, so it only works once the activity's
 * content is set. The four clickable views are kept so that unbind can remove their listeners.
 * unbind clears every field and may run only once.
 */
package net.evsarel.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.evsarel.app.R;
import net.evsarel.app.widget.AvatarView;
import net.evsarel.app.widget.EmptyLayout;

public class UserInformationActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private UserInformationActivity target;

  /**
   * Each clickable view is stored only so that unbind can detach its listener.
   */
  private View rlUserCenterView;
  private View llPostView;
  private View btOptionView;
  private View btSendView;

  public UserInformationActivity_ViewBinding(UserInformationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserInformationActivity_ViewBinding(final UserInformationActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type, and names the
    // field in its message.
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", AvatarView.class);
    target.mIvGender = Utils.findRequiredViewAsType(source, R.id.iv_gender, "field 'mIvGender'", ImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    // Views that also take a click are found once, cast for the field, then given the listener.
    view = Utils.findRequiredView(source, R.id.rl_user_center, "field 'mRlUserCenter' and method 'onClick'");
    target.mRlUserCenter = Utils.castView(view, R.id.rl_user_center, "field 'mRlUserCenter'", RelativeLayout.class);
    rlUserCenterView = view;
    // The debouncing listener drops a rapid repeat click, so a double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mTvJoinTime = Utils.findRequiredViewAsType(source, R.id.tv_join_time, "field 'mTvJoinTime'", TextView.class);
    target.mTvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'mTvLocation'", TextView.class);
    target.mTvHometown = Utils.findRequiredViewAsType(source, R.id.tv_hometown, "field 'mTvHometown'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_post, "field 'mLlPost' and method 'onClick'");
    target.mLlPost = Utils.castView(view, R.id.ll_post, "field 'mLlPost'", LinearLayout.class);
    llPostView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_option, "field 'mBtOption' and method 'onClick'");
    target.mBtOption = Utils.castView(view, R.id.bt_option, "field 'mBtOption'", Button.class);
    btOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_send, "field 'mBtSend' and method 'onClick'");
    target.mBtSend = Utils.castView(view, R.id.bt_send, "field 'mBtSend'", Button.class);
    btSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mLlUserContainer = Utils.findRequiredViewAsType(source, R.id.ll_user_container, "field 'mLlUserContainer'", LinearLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'mErrorLayout'", EmptyLayout.class);
  }

  @Override
  public void unbind() {
    UserInformationActivity target = this.target;
    // A second unbind fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the activity holding no view references after unbind.
    target.mIvAvatar = null;
    target.mIvGender = null;
    target.mTvName = null;
    target.mRlUserCenter = null;
    target.mTvJoinTime = null;
    target.mTvLocation = null;
    target.mTvHometown = null;
    target.mLlPost = null;
    target.mBtOption = null;
    target.mBtSend = null;
    target.mLlUserContainer = null;
    target.mErrorLayout = null;

    // Removing listeners breaks the link from each view back to the activity through the anonymous
    // listener.
    rlUserCenterView.setOnClickListener(null);
    rlUserCenterView = null;
    llPostView.setOnClickListener(null);
    llPostView = null;
    btOptionView.setOnClickListener(null);
    btOptionView = null;
    btSendView.setOnClickListener(null);
    btSendView = null;
  }
}
