/*
 * Builds a Dialog with the only_progress_dialog style and the smssdk_progress_dialog layout, and
 * returns it unshown; the caller shows and dismisses it.
 */
package net.evsarel.app.dialog;

import android.app.Dialog;
import android.content.Context;

import net.evsarel.app.R;

public class CommonDialog {

    public final static Dialog ProgressDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.only_progress_dialog);
        dialog.setContentView(R.layout.smssdk_progress_dialog);
        return dialog;
    }
}
