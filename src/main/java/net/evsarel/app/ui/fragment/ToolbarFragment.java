package net.evsarel.app.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * A toolbar fragment; only its type is named, by ToolbarFragmentControl.
 */
public class ToolbarFragment extends Fragment {
}
