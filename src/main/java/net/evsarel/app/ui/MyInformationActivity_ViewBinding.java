/*
 * Connects MyInformationActivity to its layout: the constructor looks up each required view under
 * a source view, stores typed views straight into the activity's fields, and keeps its own
 * references to the nine clickable views, each given a debounced listener that forwards to
 * target.onClick. unbind undoes this exactly once: it clears the activity's twelve fields and the
 * nine listeners, and a second call throws IllegalStateException. Because fields are assigned
 * directly, the activity's bound fields and onClick must stay accessible from this package.
 */
package net.evsarel.app.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.evsarel.app.R;
import net.evsarel.app.widget.AvatarView;

/**
 * Binds the profile screen's avatar, rows and field texts into MyInformationActivity fields, and
 * sends clicks on the avatar, the editable rows and the logout button to onClick.
 */
public class MyInformationActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; null marks a binding already cleared.
   */
  private MyInformationActivity target;

  /**
   * Kept only so unbind can remove their listeners; for the logout button and the hometown,
   * location, birthday and profession rows the activity has no field, so these are the binding's
   * only handles on them.
   */
  private View ivAvatarView;
  private View rlAvatarView;
  private View rlNicknameView;
  private View rlGrenderView;
  private View btnLoginoutView;
  private View rlHowntownView;
  private View rlLocationView;
  private View rlBirthdayView;
  private View rlProfessionView;

  public MyInformationActivity_ViewBinding(MyInformationActivity target) {
    // Searches from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any view that contains all the ids can be the source, such as a separately inflated root view.
   */
  public MyInformationActivity_ViewBinding(final MyInformationActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the id is absent or the view has another type.
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar' and method 'onClick'");
    // The avatar view is both a field and a click target, so it is found once with
    // findRequiredView and then cast to AvatarView, which throws if the layout holds another type.
    target.mIvAvatar = Utils.castView(view, R.id.iv_avatar, "field 'mIvAvatar'", AvatarView.class);
    ivAvatarView = view;
    // Debounced, so a double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Display-only text fields have no click handler, so lookup and cast happen in one call.
    target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTvNickname'", TextView.class);
    target.mTvGrender = Utils.findRequiredViewAsType(source, R.id.tv_grender, "field 'mTvGrender'", TextView.class);
    target.mTvBirthday = Utils.findRequiredViewAsType(source, R.id.tv_birthday, "field 'mTvBirthday'", TextView.class);
    target.mTvJoinTime = Utils.findRequiredViewAsType(source, R.id.tv_join_time, "field 'mTvJoinTime'", TextView.class);
    target.mTvMobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'mTvMobile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_avatar, "field 'mRlAvatar' and method 'onClick'");
    target.mRlAvatar = Utils.castView(view, R.id.rl_avatar, "field 'mRlAvatar'", RelativeLayout.class);
    rlAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_nickname, "field 'mRlNickname' and method 'onClick'");
    target.mRlNickname = Utils.castView(view, R.id.rl_nickname, "field 'mRlNickname'", RelativeLayout.class);
    rlNicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_grender, "field 'mRlGrender' and method 'onClick'");
    target.mRlGrender = Utils.castView(view, R.id.rl_grender, "field 'mRlGrender'", RelativeLayout.class);
    rlGrenderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvProfession = Utils.findRequiredViewAsType(source, R.id.tv_profession, "field 'tvProfession'", TextView.class);
    target.mTvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'mTvLocation'", TextView.class);
    target.mTvHomeTown = Utils.findRequiredViewAsType(source, R.id.tv_hometown, "field 'mTvHomeTown'", TextView.class);
    // The logout button is bound for clicks only, so onClick must tell it apart by its id.
    view = Utils.findRequiredView(source, R.id.btn_loginout, "method 'onClick'");
    btnLoginoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_howntown, "method 'onClick'");
    rlHowntownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_location, "method 'onClick'");
    rlLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_birthday, "method 'onClick'");
    rlBirthdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_profession, "method 'onClick'");
    rlProfessionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MyInformationActivity target = this.target;
    // The target is read into a local before the field is nulled, so the clearing below still
    // reaches the activity while a repeated unbind fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, code in the activity that reads these fields sees null.
    target.mIvAvatar = null;
    target.mTvNickname = null;
    target.mTvGrender = null;
    target.mTvBirthday = null;
    target.mTvJoinTime = null;
    target.mTvMobile = null;
    target.mRlAvatar = null;
    target.mRlNickname = null;
    target.mRlGrender = null;
    target.tvProfession = null;
    target.mTvLocation = null;
    target.mTvHomeTown = null;

    // Removing each listener drops the anonymous listener that captured the target, and nulling
    // the reference ends the binding's own hold on the view.
    ivAvatarView.setOnClickListener(null);
    ivAvatarView = null;
    rlAvatarView.setOnClickListener(null);
    rlAvatarView = null;
    rlNicknameView.setOnClickListener(null);
    rlNicknameView = null;
    rlGrenderView.setOnClickListener(null);
    rlGrenderView = null;
    btnLoginoutView.setOnClickListener(null);
    btnLoginoutView = null;
    rlHowntownView.setOnClickListener(null);
    rlHowntownView = null;
    rlLocationView.setOnClickListener(null);
    rlLocationView = null;
    rlBirthdayView.setOnClickListener(null);
    rlBirthdayView = null;
    rlProfessionView.setOnClickListener(null);
    rlProfessionView = null;
  }
}
