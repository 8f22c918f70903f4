/*
 * Shows a paged conversation with one user and sends new messages to that user. loadPage fetches
 * one page, checks the result wrapper and reverses the newest-first page so the oldest message is
 * on top. It then either replaces the list for page 1 or prepends an older page, and mPage
 * advances so pull-to-refresh asks for the next older one. Sending clears the input and reloads
 * page 1, which drops any older pages already shown.
 */
package net.evsarel.app.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.adapter.ListBaseAdapter;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.api.remote.CommonResponseHandler;
import net.evsarel.app.bean.Message;
import net.evsarel.app.bean.MessageList;
import net.evsarel.app.bean.ResultDetail;
import net.evsarel.app.ui.base.BaseActivity;
import net.evsarel.app.util.JsonUtils;
import net.evsarel.app.util.StringUtils;

import org.apache.http.Header;

/**
 * 与某人的小纸条对话（extras "hisuid", "hisname"）。服务端按页返回，最新的在前，每页 20 条；
 * 列表最旧的在上，下拉加载更早的一页。
 */
public class ChatActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private int mHisUid;
    private int mPage = 1;//已加载到的最早一页
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private EditText mEtMessage;
    private ChatAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        // The uid is 0 when the extra is absent, and it is passed to the server unchanged.
        mHisUid = getIntent().getIntExtra("hisuid", 0);
        setActionBarTitle(getIntent().getStringExtra("hisname"));
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mListView = (ListView) findViewById(R.id.lv_chat);
        mAdapter = new ChatAdapter(this);
        mListView.setAdapter(mAdapter);
        mEtMessage = (EditText) findViewById(R.id.et_message);
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void initData() {
        loadPage(1);
    }

    @Override
    public void onRefresh() {
        // An empty list means nothing has loaded yet, so refresh starts at page 1. Otherwise it
        // asks for the page after the oldest one loaded, e.g. page 3 after pages 1 and 2.
        loadPage(mAdapter.getCount() == 0 ? 1 : mPage + 1);
    }

    private void loadPage(final int page) {
        BbqApi.getMessageDetailList(mHisUid, page, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is parsed twice, first as the result wrapper to check success and then
                // as MessageList for the items.
                ResultDetail detail = JsonUtils.toBean(ResultDetail.class, responseBody);
                if (detail == null || detail.getResult() == null || !detail.getResult().OK()) {
                    // A parse failure or a missing result shows a generic message, while a refusal
                    // from the server shows the server's own message.
                    AppContext.showShortToast(detail == null || detail.getResult() == null ? "加载失败" : detail.getResult().getMessage());
                    return;
                }
                List<Message> notes = new ArrayList<Message>(JsonUtils.toBean(MessageList.class, responseBody).getList());
                // The server sends the newest first, so reversing puts the oldest at the top and
                // the newest at the bottom.
                Collections.reverse(notes);
                if (page == 1) {
                    mPage = 1;
                    mAdapter.clear();
                    mAdapter.addData(notes);
                    mListView.setSelection(mAdapter.getCount() - 1);
                } else if (notes.isEmpty()) {
                    AppContext.showShortToast("没有更早的纸条了");
                } else {
                    mPage = page;
                    // The page is inserted directly into the adapter's backing list, so
                    // notifyDataSetChanged is needed for the view to catch up.
                    mAdapter.getDatas().addAll(0, notes);
                    mAdapter.notifyDataSetChanged();
                    // Selecting position notes.size() keeps the previous first row at the top
                    // after prepending, e.g. 20 new rows move it to position 20.
                    mListView.setSelection(notes.size());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                AppContext.showNetError();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This runs after both success and failure, so the refresh spinner always stops.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_send) {
            return;
        }
        String text = mEtMessage.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            AppContext.showShortToast("说点什么吧");
            return;
        }
        BbqApi.sendMessage(mHisUid, text, new CommonResponseHandler() {
            @Override
            public void onSuccess(byte[] bytes) {
                mEtMessage.setText("");
                // Reloading page 1 shows the sent message but resets mPage, so older pages have to
                // be pulled again.
                loadPage(1);
            }
        });
    }

    /**
     * The adapter reuses the inflated cell but looks up its three text views on every call; a
     * message with no sender shows an empty name.
     */
    private static class ChatAdapter extends ListBaseAdapter<Message> {

        ChatAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_cell_chat, parent, false);
            }
            Message message = mDatas.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(message.getSender() == null ? "" : message.getSender().getNickName());
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(message.getContent());
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(StringUtils.friendly_time(message.getTime()));
            return convertView;
        }
    }
}
