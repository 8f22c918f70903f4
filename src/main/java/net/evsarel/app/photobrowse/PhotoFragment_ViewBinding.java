/*
 * Fills PhotoFragment's image and loading fields from the inflated view and clears them in unbind.
 * Both lookups are required, so a layout missing either id throws at bind time. unbind nulls
 * target first, so calling it a second time throws.
 */
package net.evsarel.app.photobrowse;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evsarel.app.R;
import net.evsarel.app.widget.TipInfoLayout;

import uk.co.senab.photoview.PhotoView;

public class PhotoFragment_ViewBinding implements Unbinder {
  private PhotoFragment target;

  public PhotoFragment_ViewBinding(PhotoFragment target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", PhotoView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", TipInfoLayout.class);
  }

  @Override
  public void unbind() {
    PhotoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.loading = null;
  }
}
