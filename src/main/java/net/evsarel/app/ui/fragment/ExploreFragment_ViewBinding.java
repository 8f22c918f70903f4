/*
 * Binds ExploreFragment's four LinearLayout entry rows by resource ID on construction and clears
 * them in unbind, which may run only once.
 */
package net.evsarel.app.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evsarel.app.R;

public class ExploreFragment_ViewBinding implements Unbinder {
  private ExploreFragment target;

  public ExploreFragment_ViewBinding(ExploreFragment target, View source) {
    this.target = target;

    // An ID missing from source, or a view that is not a LinearLayout, makes the lookup throw with
    // the quoted field name in its message.
    target.mRlNeighbouring = Utils.findRequiredViewAsType(source, R.id.rl_neighbouring, "field 'mRlNeighbouring'", LinearLayout.class);
    target.mRlScan = Utils.findRequiredViewAsType(source, R.id.rl_scan, "field 'mRlScan'", LinearLayout.class);
    target.mRlShake = Utils.findRequiredViewAsType(source, R.id.rl_shake, "field 'mRlShake'", LinearLayout.class);
    target.mRlShop = Utils.findRequiredViewAsType(source, R.id.rl_shop, "field 'mRlShop'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ExploreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first is what makes a repeated unbind fail at the check above.
    this.target = null;

    target.mRlNeighbouring = null;
    target.mRlScan = null;
    target.mRlShake = null;
    target.mRlShop = null;
  }
}
