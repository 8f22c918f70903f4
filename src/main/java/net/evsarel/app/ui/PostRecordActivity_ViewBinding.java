/*
 * Wires the record-posting screen's views into fields of PostRecordActivity and later clears them.
 * A constructor looks up each view by id under a root view and stores it in the matching field.
 * unbind nulls the same fields and can run only once per binding object, so construction must come
 * first and unbind last.
 */
package net.evsarel.app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evsarel.app.R;
import net.evsarel.app.widget.RecordButton;
import net.evsarel.app.widget.tooglebutton.ToggleButton;

public class PostRecordActivity_ViewBinding implements Unbinder {
  private PostRecordActivity target;

  /**
   * Uses the window's decor view as root, so the activity's layout must already be set, or the
   * first lookup fails.
   */
  public PostRecordActivity_ViewBinding(PostRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws IllegalStateException if the id is absent under source or the view is not
   * of the given class. Its message names the field from the quoted text, and the fields after it
   * stay unset.
   */
  public PostRecordActivity_ViewBinding(PostRecordActivity target, View source) {
    this.target = target;

    target.mEtRecord = Utils.findRequiredViewAsType(source, R.id.tweet_edit_record, "field 'mEtRecord'", EditText.class);
    target.mTweetTextRecord = Utils.findRequiredViewAsType(source, R.id.tweet_text_record, "field 'mTweetTextRecord'", TextView.class);
    target.mTweetImgLayout = Utils.findRequiredViewAsType(source, R.id.tweet_img_layout, "field 'mTweetImgLayout'", ImageView.class);
    target.mTweetImgVolume = Utils.findRequiredViewAsType(source, R.id.tweet_img_volume, "field 'mTweetImgVolume'", ImageView.class);
    target.mTweetTimeRecord = Utils.findRequiredViewAsType(source, R.id.tweet_time_record, "field 'mTweetTimeRecord'", TextView.class);
    target.mTweetLayoutRecord = Utils.findRequiredViewAsType(source, R.id.tweet_layout_record, "field 'mTweetLayoutRecord'", RelativeLayout.class);
    target.mTweetBtnRecord = Utils.findRequiredViewAsType(source, R.id.tweet_btn_record, "field 'mTweetBtnRecord'", RecordButton.class);
    target.mLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'mLocation'", TextView.class);
    target.mTbNiming = Utils.findRequiredViewAsType(source, R.id.tb_niming, "field 'mTbNiming'", ToggleButton.class);
    target.mTbLocation = Utils.findRequiredViewAsType(source, R.id.tb_location, "field 'mTbLocation'", ToggleButton.class);
  }

  @Override
  public void unbind() {
    // Clearing the target before the fields makes a second call fail at the null check.
    PostRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtRecord = null;
    target.mTweetTextRecord = null;
    target.mTweetImgLayout = null;
    target.mTweetImgVolume = null;
    target.mTweetTimeRecord = null;
    target.mTweetLayoutRecord = null;
    target.mTweetBtnRecord = null;
    target.mLocation = null;
    target.mTbNiming = null;
    target.mTbLocation = null;
  }
}
