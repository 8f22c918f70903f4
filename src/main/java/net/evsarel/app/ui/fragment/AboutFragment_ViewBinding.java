/*
 * Looks up AboutFragment's version, site and Weibo text views by ID when constructed, and nulls
 * them in unbind, which may be called only once.
 */
package net.evsarel.app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evsarel.app.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  public AboutFragment_ViewBinding(AboutFragment target, View source) {
    this.target = target;

    // Each lookup throws if the ID is absent from the source tree or the view is not a TextView.
    target.mVersionInfo = Utils.findRequiredViewAsType(source, R.id.tv_version_info, "field 'mVersionInfo'", TextView.class);
    target.mBbqSite = Utils.findRequiredViewAsType(source, R.id.tv_bbqsite, "field 'mBbqSite'", TextView.class);
    target.mWeiBo = Utils.findRequiredViewAsType(source, R.id.tv_bbq_weibo, "field 'mWeiBo'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call fail at the check above.
    this.target = null;

    target.mVersionInfo = null;
    target.mBbqSite = null;
    target.mWeiBo = null;
  }
}
