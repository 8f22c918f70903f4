/*
 * Extends the paged list with a header view above the rows. initView adds the header before the
 * base class wires the list, and requestData is overridden so the first load goes to the
 * subclass's requestDetailData instead of the row request. The header is filled through setText
 * and setImageByUrl, and the screen's emoji fragment is handed in through setEmojiFragment.
 */
package net.evsarel.app.ui.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.Serializable;

import net.evsarel.app.bean.Entity;
import net.evsarel.app.emoji.EmojiFragment;
import net.evsarel.app.interfaces.EmojiFragmentControl;

/**
 * A list with a detail header above its rows and the emoji input bar of its screen below, e.g. a
 * post and its comments. The header's detail is loaded first, then the rows.
 */
public abstract class BeseHaveHeaderListFragment<T extends Entity, T2 extends Serializable> extends BaseListFragment<T>
        implements EmojiFragmentControl, EmojiFragment.OnSendClickListener {

    protected View mHeaderView;
    protected EmojiFragment mEmojiFragment;

    @Override
    public void initView(View view) {
        // The header is added before super.initView calls setAdapter. Because of it,
        // getHeaderViewsCount() is above 0 in the base class, so an empty row list never shows
        // NODATA.
        mListView.addHeaderView(initHeaderView());
        super.initView(view);
    }

    @Override
    protected void requestData() {
        // This replaces only the first load; onRefresh still goes straight to sendRequestData.
        requestDetailData(false);
    }

    @Override
    public void setEmojiFragment(EmojiFragment emojiFragment) {
        mEmojiFragment = emojiFragment;
    }

    protected abstract View initHeaderView();

    protected abstract void requestDetailData(boolean isRefresh);

    protected abstract void executeOnLoadDetailSuccess(T2 detail);

    protected abstract T2 getDetailBean(ByteArrayInputStream is);

    protected abstract String getDetailCacheKey();

    protected View findHeaderView(int id) {
        // The lookup runs in mHeaderView, which a subclass assigns; the view returned by
        // initHeaderView is not stored by this class.
        return mHeaderView.findViewById(id);
    }

    protected void setText(int id, String text) {
        ((TextView) findHeaderView(id)).setText(text);
    }

    protected void setImageByUrl(int id, String url) {
        // Picasso loads the image asynchronously into the header view. The id must name an
        // ImageView, or the cast throws.
        Picasso.with(getActivity()).load(url).into((ImageView) findHeaderView(id));
    }
}
