/*
 * Private message list built on BaseListFragment. It supplies a MessageAdapter, parses responses
 * as MessageList JSON, casts cached data back to MessageList, fetches through BbqApi and, on tap,
 * opens the conversation with the message's sender.
 */
package net.evsarel.app.ui.fragment;

import android.view.View;

import java.io.InputStream;
import java.io.Serializable;

import net.evsarel.app.adapter.MessageAdapter;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.bean.Message;
import net.evsarel.app.bean.MessageList;
import net.evsarel.app.ui.base.BaseListFragment;
import net.evsarel.app.util.JsonUtils;
import net.evsarel.app.util.UIHelper;

/**
 * 
 * 用户的个人私信
 * 
 */
public class MessageFragment extends BaseListFragment<Message> {

	@Override
	protected MessageAdapter getListAdapter() {
		return new MessageAdapter(getActivity());
	}

	@Override
	protected MessageList parseList(InputStream is) throws Exception {
		return JsonUtils.toBean(MessageList.class, is);
	}

	@Override
	protected MessageList readList(Serializable seri) {
		return (MessageList) seri;
	}

	@Override
	public void onItemClick(int position, Message data) {
		if (data != null) {
			// The detail screen gets the sender's ID and nickname, not the message itself.
			UIHelper.showMessageDetail(getActivity(), data.getSender().getId(),
					data.getSender().getNickName());
		}
	}

	@Override
	protected String getCacheKeyPrefix() {
		// Page 1 gives "my_message_list_1".
		return "my_message_list_" + mCurrentPage;
	}

	@Override
	protected void sendRequestData() {
		// Only the handler is passed, so the request carries no page number, although the cache
		// key does.
		BbqApi.getMessageList(mHandler);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		
	}

}
