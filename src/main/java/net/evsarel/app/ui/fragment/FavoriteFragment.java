/*
 * Favorites list built on BaseListFragment. It supplies a PostAdapter in collection mode, parses
 * responses as FavoriteList JSON, casts cached data back to FavoriteList, requests pages through
 * BbqApi with the base class's current page and handler, and opens a post's detail when it is
 * tapped.
 */
package net.evsarel.app.ui.fragment;

import android.view.View;

import java.io.InputStream;
import java.io.Serializable;

import net.evsarel.app.adapter.PostAdapter;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.bean.FavoriteList;
import net.evsarel.app.bean.Post;
import net.evsarel.app.ui.base.BaseListFragment;
import net.evsarel.app.util.JsonUtils;
import net.evsarel.app.util.UIHelper;

/**
 * 
 * 我的收藏
 * 
 */
public class FavoriteFragment extends BaseListFragment<Post> {

	@Override
	protected PostAdapter getListAdapter() {
		PostAdapter postAdapter = new PostAdapter(getActivity());
		postAdapter.setMyCollection(true);
		return postAdapter;
	}

	@Override
	protected FavoriteList parseList(InputStream is) throws Exception {
		return JsonUtils.toBean(FavoriteList.class, is);
	}

	@Override
	protected FavoriteList readList(Serializable seri) {
		// Cached data must be a FavoriteList; any other Serializable throws ClassCastException.
		return (FavoriteList) seri;
	}

	@Override
	public void onItemClick(int position, Post paper) {
		if (paper != null) {
			UIHelper.showPaperDetail(getActivity(), paper);
		}

	}

	@Override
	public void initData() {

	}

	@Override
	protected void sendRequestData() {
		BbqApi.getFavoriteList(mCurrentPage, mHandler);
		
	}

	@Override
	protected String getCacheKeyPrefix() {
		// The prefix is fixed and carries no page number or catalog.
		return "favorite_list_";
	}

	@Override
	public void onClick(View v) {
		
		
	}
}
