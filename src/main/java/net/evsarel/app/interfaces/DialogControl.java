package net.evsarel.app.interfaces;

import net.evsarel.app.dialog.WaitDialog;

/**
 * Lets callers show a wait dialog with default, resource-id or string text, and hide it.
 */
public interface DialogControl {

    public void hideWaitDialog();

    public WaitDialog showWaitDialog();

    public WaitDialog showWaitDialog(int resid);

    public WaitDialog showWaitDialog(String text);

}
