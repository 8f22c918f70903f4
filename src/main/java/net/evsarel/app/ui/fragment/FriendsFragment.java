/*
 * Friends or blacklist list, chosen by the base class's mCatalog: 1 titles the screen as friends,
 * and any other value titles it as blacklist. The same catalog goes into the request and the cache
 * key. onCreate also registers a receiver for "ACTION_CANCEL_RELATION" broadcasts that removes the
 * given user from the shown list, and onDestroy unregisters it, so the two calls pair up over the
 * fragment's life.
 */
package net.evsarel.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

import net.evsarel.app.R;
import net.evsarel.app.adapter.FriendAdapter;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.bean.FriendList;
import net.evsarel.app.bean.User;
import net.evsarel.app.ui.base.BaseActivity;
import net.evsarel.app.ui.base.BaseListFragment;
import net.evsarel.app.util.JsonUtils;
import net.evsarel.app.util.UIHelper;

/**
 * 
 * 交友列表 我的频道
 * 
 */
public class FriendsFragment extends BaseListFragment<User> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 根据不同的加载内容设置Title
		if (mCatalog == 1) {
			// 好友
			((BaseActivity) getActivity())
					.setActionBarTitle(R.string.actionbar_title_papger_my_friend);
		} else {
			// 黑名单
			((BaseActivity) getActivity())
					.setActionBarTitle(R.string.actionbar_title_papger_my_black);
		}

		// receiver is a field initialised at construction, so it already exists when it is
		// registered here.
		getActivity().registerReceiver(receiver,
				new IntentFilter("ACTION_CANCEL_RELATION"));

	}

	@Override
	protected FriendAdapter getListAdapter() {
		return new FriendAdapter(getActivity());
	}

	@Override
	protected FriendList parseList(InputStream is) throws Exception {
		return JsonUtils.toBean(FriendList.class, is);
	}

	@Override
	protected FriendList readList(Serializable seri) {
		return (FriendList) seri;
	}

	@Override
	protected String getCacheKeyPrefix() {
		// The catalog and page number are part of the key, e.g. the black list gives "my_friends_list_2_1".
		return "my_friends_list_" + mCatalog + "_" + mCurrentPage;
	}

	@Override
	protected void sendRequestData() {
		BbqApi.getFriendList(mCatalog, mCurrentPage, mHandler);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row taps open the user's profile by ID here, while the (int, User) overload below does
		// nothing.
		super.onItemClick(parent, view, position, id);

		User friend = mAdapter.getItem(position);
		if (friend != null) {
			UIHelper.showUserInfomation(getActivity(), friend.getId());
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a "userId" extra yields 0.
			int userId = intent.getIntExtra("userId", 0);

			List<User> users = mAdapter.getDatas();
			if (users != null && users.size() > 0) {
				// The scan runs from the end, so only the last entry with a matching ID is removed
				// before the method returns; if nothing matches, the list and adapter stay
				// untouched.
				for (int i = users.size() - 1; i >= 0; i--) {
					if (userId == users.get(i).getId()) {
						users.remove(i);
						mAdapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	@Override
	public void onItemClick(int position, User data) {
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
