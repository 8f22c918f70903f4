/*
 * Lists the device's phone contacts from the contacts provider, sorted by display name, and hands
 * the tapped row's name and number back to the caller as "name" and "mobile". The cursor queried
 * in initData backs the list adapter and is read again on each click, so it stays open until
 * onDestroy closes it.
 */
package net.evsarel.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import net.evsarel.app.R;
import net.evsarel.app.ui.base.BaseActivity;

/**
 * 选择通讯录联系人（调用方已取得 READ_CONTACTS 权限），返回 "name" 和 "mobile"。
 */
public class ContactListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Cursor mCursor;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_list;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        setActionBarTitle("选择联系人");
    }

    @Override
    public void initData() {
        // Each phone number is its own row, so a contact with two numbers appears twice; the _ID
        // column is included because a cursor adapter needs an "_id" column.
        mCursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
        ListView listView = (ListView) findViewById(R.id.lv_contacts);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setAdapter(new SimpleCursorAdapter(this, R.layout.list_cell_contact, mCursor,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, new int[]{R.id.tv_name, R.id.tv_mobile}, 0));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // moveToPosition returns false for a position outside the cursor's rows, and the click is
        // then ignored.
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            return;
        }
        String mobile = mCursor.getString(mCursor.getColumnIndex(Phone.NUMBER));
        Intent intent = new Intent();
        intent.putExtra("name", mCursor.getString(mCursor.getColumnIndex(Phone.DISPLAY_NAME)));
        // Spaces and hyphens are stripped, so "138 0013-8000" becomes "13800138000"; a null number
        // is sent as an empty string.
        intent.putExtra("mobile", mobile == null ? "" : mobile.replaceAll("[\\s-]", ""));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }
    }
}
