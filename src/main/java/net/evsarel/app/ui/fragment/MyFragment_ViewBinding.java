/*
 * Connects MyFragment's annotated view fields to views in the inflated layout and routes clicks on
 * four of those views to MyFragment.onClick, then clears all of it on unbind. The constructor
 * looks up each required id in source and casts it where the field has a type. It also keeps its
 * own references to the four views whose listeners it sets, so unbind can detach them. unbind
 * works only once: a second call finds target already null and throws IllegalStateException.
 */
package net.evsarel.app.ui.fragment;

import android.view.View;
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

public class MyFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null, and that null also guards against a second
   * unbind.
   */
  private MyFragment target;

  /**
   * The views that get click listeners here, kept so unbind can remove them; rl_post_list and
   * rl_setting have no field in the fragment and are held only here.
   */
  private View ivAvatarView;
  private View rlUserCenterView;
  private View rlPostListView;
  private View rlSettingView;

  public MyFragment_ViewBinding(final MyFragment target, View source) {
    this.target = target;

    View view;
    // The description string goes into the exception raised when the id is not found in source.
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar' and method 'onClick'");
    target.mIvAvatar = Utils.castView(view, R.id.iv_avatar, "field 'mIvAvatar'", AvatarView.class);
    ivAvatarView = view;
    // DebouncingOnClickListener ignores further clicks until its posted re-enable has run, so a
    // rapid double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Fields without a click method are looked up and cast in one call.
    target.mIvGender = Utils.findRequiredViewAsType(source, R.id.iv_gender, "field 'mIvGender'", ImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mIvQrCode = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'mIvQrCode'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_user_center, "field 'mRlUserCenter' and method 'onClick'");
    target.mRlUserCenter = Utils.castView(view, R.id.rl_user_center, "field 'mRlUserCenter'", RelativeLayout.class);
    rlUserCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mLlUserContainer = Utils.findRequiredViewAsType(source, R.id.ll_user_container, "field 'mLlUserContainer'", LinearLayout.class);
    target.mRlUserUnlogin = Utils.findRequiredViewAsType(source, R.id.rl_user_unlogin, "field 'mRlUserUnlogin'", RelativeLayout.class);
    target.mTvMes = Utils.findRequiredViewAsType(source, R.id.tv_mes, "field 'mTvMes'", TextView.class);
    target.mRlMessage = Utils.findRequiredViewAsType(source, R.id.rl_message, "field 'mRlMessage'", LinearLayout.class);
    target.mRlFriend = Utils.findRequiredViewAsType(source, R.id.rl_friend, "field 'mRlFriend'", LinearLayout.class);
    target.mRlFavorite = Utils.findRequiredViewAsType(source, R.id.rl_favorite, "field 'mRlFavorite'", LinearLayout.class);
    target.mRlBlackList = Utils.findRequiredViewAsType(source, R.id.rl_black_list, "field 'mRlBlackList'", LinearLayout.class);
    target.mRootview = Utils.findRequiredViewAsType(source, R.id.rootview, "field 'mRootview'", LinearLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'mErrorLayout'", EmptyLayout.class);
    // Bound only for its click, which onClick turns into opening the user's post list.
    view = Utils.findRequiredView(source, R.id.rl_post_list, "method 'onClick'");
    rlPostListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Settings is routed to onClick, where it is handled before the login check.
    view = Utils.findRequiredView(source, R.id.rl_setting, "method 'onClick'");
    rlSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    MyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the fragment holds no views after unbind; later code that reads
    // them gets null.
    target.mIvAvatar = null;
    target.mIvGender = null;
    target.mTvName = null;
    target.mIvQrCode = null;
    target.mRlUserCenter = null;
    target.mLlUserContainer = null;
    target.mRlUserUnlogin = null;
    target.mTvMes = null;
    target.mRlMessage = null;
    target.mRlFriend = null;
    target.mRlFavorite = null;
    target.mRlBlackList = null;
    target.mRootview = null;
    target.mErrorLayout = null;

    // Each listener is removed before its reference is dropped, so the views stop calling into the
    // fragment.
    ivAvatarView.setOnClickListener(null);
    ivAvatarView = null;
    rlUserCenterView.setOnClickListener(null);
    rlUserCenterView = null;
    rlPostListView.setOnClickListener(null);
    rlPostListView = null;
    rlSettingView.setOnClickListener(null);
    rlSettingView = null;
  }
}
