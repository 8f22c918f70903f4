/*
 * Shows one user's posts as a paged list on top of BaseListFragment<Post>, supplying the adapter,
 * request, JSON parsing and cache key that the base class calls. onCreate must run first, because
 * it reads the User from the "user" argument and every later hook dereferences it. Tapping a post
 * opens its detail screen.
 */
package net.evsarel.app.ui.fragment;

import android.os.Bundle;
import android.view.View;

import java.io.InputStream;
import java.io.Serializable;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.adapter.PostAdapter;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.bean.Post;
import net.evsarel.app.bean.PostList;
import net.evsarel.app.bean.User;
import net.evsarel.app.ui.base.BaseListFragment;
import net.evsarel.app.util.JsonUtils;
import net.evsarel.app.util.UIHelper;

public class UserPostsFragment extends BaseListFragment<Post> {

    protected static final String TAG = "UserPostsFragment";
    private static final String CACHE_KEY_PREFIX = "user_post_list_";
    private User mUser;

    @Override
    protected PostAdapter getListAdapter() {
        return new PostAdapter(getActivity());
    }

    @Override
    protected String getCacheKeyPrefix() {
        // The key embeds the user id so each profile caches separately; for id 42 it reads
        // user_post_list__42, because the prefix already ends in an underscore.
        return CACHE_KEY_PREFIX + "_" + mUser.getId();
    }

    @Override
    protected PostList parseList(InputStream is) throws Exception {
        return JsonUtils.toBean(PostList.class, is);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A white divider with zero height leaves no visible line between rows.
        mListView.setDivider(getResources().getDrawable(R.color.white));
        mListView.setDividerHeight(0);
    }

    @Override
    protected PostList readList(Serializable seri) {
        // Cached lists come back as Serializable and are cast straight back, so the cast throws
        // ClassCastException if anything but a PostList was stored under this key.
        return ((PostList) seri);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onItemClick(int position, Post itemData) {
        if (itemData != null)
            UIHelper.showPaperDetail(getActivity(), itemData);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void sendRequestData() {
        // Requests the page held in mCurrentPage for this user, with the reply delivered to the
        // base class handler mHandler.
        BbqApi.getUserPostList(mUser.getId(), mCurrentPage, mHandler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUser = (User) bundle.getSerializable("user");
            // The logged-in uid selects the fixed "my posts" title; any other user gets the
            // nickname plus a suffix. Without arguments mUser stays null and later hooks throw
            // NullPointerException.
            if (mUser.getId() == AppContext.getInstance().getLoginUid()) {
                setActionBarTitle(getString(R.string.my_post));
            } else {
                setActionBarTitle(mUser.getNickName() + "的帖子");
            }
        }
    }

}
