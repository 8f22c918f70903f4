/*
 * Fills PhotoBrowseActivity's viewpager, index-text and download-icon fields from a source view
 * using ButterKnife helpers. It also routes clicks on the index text and on the ll_download row to
 * target.onClick. The one-argument constructor searches the activity window's decor view. Each
 * lookup is required, so a missing id throws when binding. The two clickable views are kept in
 * fields so that unbind can detach their listeners.
 */
package net.evsarel.app.photobrowse;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.evsarel.app.R;

public class PhotoBrowseActivity_ViewBinding implements Unbinder {
  private PhotoBrowseActivity target;

  private View view7f080157;

  private View view7f0800c5;

  public PhotoBrowseActivity_ViewBinding(PhotoBrowseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PhotoBrowseActivity_ViewBinding(final PhotoBrowseActivity target, View source) {
    this.target = target;

    View view;
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", HackyViewPager.class);
    // tv_photo_index is both a bound field and a click source, so it is found once, then cast to
    // TextView and given a listener.
    view = Utils.findRequiredView(source, R.id.tv_photo_index, "field 'tvPhotoIndex' and method 'onClick'");
    target.tvPhotoIndex = Utils.castView(view, R.id.tv_photo_index, "field 'tvPhotoIndex'", TextView.class);
    view7f080157 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvDownloadIcon = Utils.findRequiredViewAsType(source, R.id.tv_icon, "field 'tvDownloadIcon'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_download, "method 'onClick'");
    view7f0800c5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Runs only once: it nulls target before clearing anything, so a second call throws. It nulls
   * the activity's view fields so the activity stops holding those views.
   */
  @Override
  public void unbind() {
    PhotoBrowseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpager = null;
    target.tvPhotoIndex = null;
    target.tvDownloadIcon = null;

    view7f080157.setOnClickListener(null);
    view7f080157 = null;
    view7f0800c5.setOnClickListener(null);
    view7f0800c5 = null;
  }
}
