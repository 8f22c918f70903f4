/*
 * A PagerAdapter that builds one seven-column GridView for each page of emojis and appends a
 * delete cell after the page's emojis. Taps reach the listener as onEmojiClick for an emoji cell
 * or onDelete for the final cell. Pages are created fresh in instantiateItem. Because
 * getItemPosition reports POSITION_NONE, notifyDataSetChanged rebuilds every page, which is how
 * setEmojiHeight applies a new cell height.
 */
package net.evsarel.app.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

/**
 * 表情面板的分页：每页一个 7 列的表情格子，最后一格是删除键。
 */
public class EmojiViewPagerAdapter extends PagerAdapter {

    public interface OnClickEmojiListener {
        void onEmojiClick(Emoji emoji);

        void onDelete();
    }

    private final Context mContext;
    private final List<List<Emoji>> mPages;
    private final OnClickEmojiListener mListener;
    /**
     * This field is not final because setEmojiHeight changes it; each cell's getView reads it.
     */
    private int mEmojiHeight;

    public EmojiViewPagerAdapter(Context context, List<List<Emoji>> pages, int emojiHeight,
            OnClickEmojiListener listener) {
        mContext = context;
        mPages = pages;
        mEmojiHeight = emojiHeight;
        mListener = listener;
    }

    /**
     * 每个格子的高度（像素），页面随之重建。
     */
    public void setEmojiHeight(int emojiHeight) {
        mEmojiHeight = emojiHeight;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the grid itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final List<Emoji> page = mPages.get(position);
        GridView grid = new GridView(mContext);
        grid.setNumColumns(7);
        grid.setSelector(android.R.color.transparent);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // One extra cell holds delete. A last page of 5 emojis therefore has 6 cells, with
                // delete in the sixth, not in a fixed corner.
                return page.size() + 1;
            }

            @Override
            public Object getItem(int i) {
                return i < page.size() ? page.get(i) : null;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                // A recycled ImageView is reused, but its size, scale type and image are set on
                // every call because it may have shown another cell.
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView
                        : new ImageView(mContext);
                image.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, mEmojiHeight));
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                image.setImageResource(i < page.size() ? page.get(i).getResId()
                        : android.R.drawable.ic_input_delete);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // With no listener, taps do nothing.
                if (mListener == null) {
                    return;
                }
                // This uses the same index test as getView, so the cell at index page.size() is
                // the delete key.
                if (i < page.size()) {
                    mListener.onEmojiClick(page.get(i));
                } else {
                    mListener.onDelete();
                }
            }
        });
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the grid that instantiateItem added; the adapter keeps no other reference to it.
        container.removeView((View) object);
    }
}
