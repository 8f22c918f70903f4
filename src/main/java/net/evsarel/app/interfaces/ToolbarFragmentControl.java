/*
 * A callback through which a ToolbarFragment instance is handed to the implementer.
 */
package net.evsarel.app.interfaces;

import net.evsarel.app.ui.fragment.ToolbarFragment;

public interface ToolbarFragmentControl {
    public void setToolBarFragment(ToolbarFragment toolbarFragment);
}
