/*
 * A modal progress dialog with an optional one-line message. It uses a progress-only style and its
 * own layout, and ignores touches outside the dialog. setMessage hides the text view when the
 * message is null or empty.
 */
package net.evsarel.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.evsarel.app.R;

/**
 * 等待对话框：一个转圈的进度条和一行提示文字。
 */
public class WaitDialog extends Dialog {

    private final TextView mMessage;

    public WaitDialog(Context context) {
        super(context, R.style.only_progress_dialog);
        setContentView(R.layout.dialog_wait);
        setCanceledOnTouchOutside(false);
        mMessage = (TextView) findViewById(R.id.wait_message);
    }

    /**
     * 提示文字，为空时只显示进度条。
     */
    public void setMessage(String message) {
        mMessage.setText(message);
        mMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
