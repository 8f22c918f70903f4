/*
 * Static factories for the app's common dialogs: a wait dialog with a message, and a list picker
 * in either the platform AlertDialog style or the Material style. Each method only assembles the
 * dialog or its builder, and the caller decides when to show it.
 */
package net.evsarel.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * 创建应用里常用的对话框；返回的对话框都还没有显示，由调用者 show()。
 */
public class DialogHelper {

    /**
     * 带提示文字的等待对话框。
     */
    public static WaitDialog getWaitDialog(Activity activity, String message) {
        WaitDialog dialog = new WaitDialog(activity);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * 一个普通的列表选择对话框，点中第 which 项时回调 listener。
     */
    public static AlertDialog.Builder getSelectDialog(Context context, String title, String[] items,
            DialogInterface.OnClickListener listener) {
        // Returns the builder rather than a built dialog, so the caller still needs create() or
        // show().
        return new AlertDialog.Builder(context).setTitle(title).setItems(items, listener);
    }

    /**
     * Material 风格的列表选择对话框。
     */
    public static MaterialDialog getSelectMaterialDialog(Context context, String title, String[] items,
            MaterialDialog.ListCallback callback) {
        return new MaterialDialog.Builder(context).title(title).items(items).itemsCallback(callback).build();
    }
}
