/*
 * Owns the loaded items and reports their count and positions to the list; subclasses only build
 * rows from mDatas. addData appends a page after the items already there and clear empties the
 * list, each followed by notifyDataSetChanged so the list redraws.
 */
package net.evsarel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.evsarel.app.bean.Entity;

/**
 * The rows of a BaseListFragment: holds the loaded items, page after page.
 */
public abstract class ListBaseAdapter<T extends Entity> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * getDatas returns this list itself, not a copy, so changes made through it are not announced
     * to the list.
     */
    protected List<T> mDatas = new ArrayList<T>();

    public ListBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    /**
     * Null outside the loaded items, e.g. for the list's footer row.
     */
    @Override
    public T getItem(int position) {
        // With 10 items, positions 10 and -1 both give null instead of throwing.
        if (position < 0 || position >= mDatas.size())
            return null;
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are cleared or added before
        // a row.
        return position;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void addData(List<T> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }
}
