/*
 * Binds the views of PubPostActivity's post editor, including its emoji panel, page indicator and
 * toggle buttons, to the activity's fields. Construction fills the fields by id from a root view.
 * unbind sets each one back to null and may be called just once per binding object.
 */
package net.evsarel.app.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.viewpagerindicator.CirclePageIndicator;

import net.evsarel.app.R;
import net.evsarel.app.emoji.EmojiEditText;
import net.evsarel.app.widget.tooglebutton.ToggleButton;

public class PubPostActivity_ViewBinding implements Unbinder {
  private PubPostActivity target;

  /**
   * Uses the window's decor view as root, so the activity's layout must already be set, or the
   * first lookup fails.
   */
  public PubPostActivity_ViewBinding(PubPostActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or a view of another class makes the lookup throw IllegalStateException naming
   * the field from its quoted text, and the fields after it stay unset.
   */
  public PubPostActivity_ViewBinding(PubPostActivity target, View source) {
    this.target = target;

    target.mEtPostContent = Utils.findRequiredViewAsType(source, R.id.et_post_content, "field 'mEtPostContent'", EmojiEditText.class);
    target.mIvImg = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'mIvImg'", ImageView.class);
    target.mIvClear = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'mIvClear'", ImageView.class);
    target.mIvEmoji = Utils.findRequiredViewAsType(source, R.id.iv_emoji, "field 'mIvEmoji'", ImageView.class);
    target.mTbNiming = Utils.findRequiredViewAsType(source, R.id.tb_niming, "field 'mTbNiming'", ToggleButton.class);
    target.mRlToolBar = Utils.findRequiredViewAsType(source, R.id.rl_tool_bar, "field 'mRlToolBar'", RelativeLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", CirclePageIndicator.class);
    target.mLyEmoji = Utils.findRequiredViewAsType(source, R.id.ly_emoji, "field 'mLyEmoji'", LinearLayout.class);
    target.mLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'mLocation'", TextView.class);
    target.mTbLocation = Utils.findRequiredViewAsType(source, R.id.tb_location, "field 'mTbLocation'", ToggleButton.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field cleared first, so a repeated call finds null
    // and throws instead of nulling the fields twice.
    PubPostActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtPostContent = null;
    target.mIvImg = null;
    target.mIvClear = null;
    target.mIvEmoji = null;
    target.mTbNiming = null;
    target.mRlToolBar = null;
    target.mViewPager = null;
    target.mIndicator = null;
    target.mLyEmoji = null;
    target.mLocation = null;
    target.mTbLocation = null;
  }
}
