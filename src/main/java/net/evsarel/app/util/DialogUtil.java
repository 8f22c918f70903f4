/*
 * Builds and shows list pickers. Each method inflates dialog_item_layout, fills its ListView with
 * the given strings through an ArrayAdapter, wires the caller's click listener and shows an
 * AlertDialog with a transparent window. The dialog is returned so the caller can dismiss it,
 * since picking an item does not close it here.
 */
package net.evsarel.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.evsarel.app.R;

public class DialogUtil {

    /**
     * The window is widened to 90 percent of device width after show(); on a 1080-pixel device
     * that is 972 pixels.
     */
    public static AlertDialog showItemDialog(Context context, String[] items, AdapterView.OnItemClickListener itemClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View layout = View.inflate(context, R.layout.dialog_item_layout, null);
        // MATCH_PARENT lets the list follow the window width set below.
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        ListView listView = (ListView) layout.findViewById(R.id.lvContent);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.dialog_item_item, items));
        listView.setOnItemClickListener(itemClickListener);

        AlertDialog alertDialog = builder.create();
        alertDialog.setView(layout);
        // A transparent window background leaves only the layout's own drawing visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = (int)(TDevice.deviceWidth(context)*0.9);
        alertDialog.getWindow().setAttributes(params);
        return alertDialog;
    }

    /**
     * Same as showItemDialog but 80 percent wide, and the layout itself is fixed to that pixel
     * width; on 1080 pixels both come to 864.
     */
    public static AlertDialog showItemDialog08(Context context, String[] items, AdapterView.OnItemClickListener itemClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View layout = View.inflate(context, R.layout.dialog_item_layout, null);
        layout.setLayoutParams(new AbsListView.LayoutParams((int)(TDevice.deviceWidth(context)*0.8), AbsListView.LayoutParams.WRAP_CONTENT));

        ListView listView = (ListView) layout.findViewById(R.id.lvContent);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.dialog_item_item, items));
        listView.setOnItemClickListener(itemClickListener);

        AlertDialog alertDialog = builder.create();
        alertDialog.setView(layout);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = (int)(TDevice.deviceWidth(context)*0.8);
        alertDialog.getWindow().setAttributes(params);
        return alertDialog;
    }
}
