// Stand-in for the Material Dialogs library's MaterialDialog: a plain android.app.AlertDialog with
// a title and a list of items. A tap on an item calls the ListCallback, then dismisses.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

public class MaterialDialog {

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    private final AlertDialog dialog;

    private MaterialDialog(Builder builder) {
        final CharSequence[] items = builder.items;
        final ListCallback callback = builder.callback;
        dialog = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onSelection(MaterialDialog.this, itemView(which), which, items[which]);
                        }
                        // Every tap dismisses the dialog, as the library does with its default
                        // auto-dismiss, but this stub has no option to turn that off.
                        dismiss();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private View itemView(int position) {
        ListView list = dialog.getListView();
        if (list == null) {
            return null;
        }
        // This can give null for a row that is off screen or not yet laid out, where the library
        // passes the tapped row's view.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence[] items = new CharSequence[0];
        private ListCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
