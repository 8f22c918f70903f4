/*
 * Loads a list one page at a time and keeps it on screen through refresh, paging and failure.
 * initView wires the swipe refresh, footer, click and scroll listeners, then asks for the first
 * page if the adapter is empty. The overridable sendRequestData sends the request. The response
 * bytes go through mHandler to parseList and then to executeOnLoadDataSuccess. On failure, the
 * first page can fall back to the serialized copy saved under getCacheKeyPrefix(). mState and
 * mCurrentPage are shared by onRefresh, onScroll and both execute methods: the page number is
 * raised before a request and lowered again if that request fails.
 */
package net.evsarel.app.ui.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import net.evsarel.app.R;
import net.evsarel.app.adapter.ListBaseAdapter;
import net.evsarel.app.bean.Entity;
import net.evsarel.app.bean.ListEntity;
import net.evsarel.app.widget.EmptyLayout;
import net.evsarel.app.widget.FooterView;

import org.apache.http.Header;

/**
 * A list loaded page by page from the server: pull to refresh, the next page at the end of the
 * list, and the first page cached under getCacheKeyPrefix() for when the server is down.
 */
public abstract class BaseListFragment<T extends Entity> extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    /**
     * STATE_NONE is the only state in which onScroll may load the next page. REFRESH and LOADMORE
     * mean a request is in flight, and NOMORE blocks paging until a pull to refresh.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_REFRESH = 1;
    public static final int STATE_LOADMORE = 2;
    public static final int STATE_NOMORE = 3;

    /**
     * The server's page size; a shorter page is the last one.
     */
    public static final int PAGE_SIZE = 20;

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected ListView mListView;
    protected EmptyLayout mErrorLayout;

    protected ListBaseAdapter<T> mAdapter;
    protected FooterView mFooterView;
    /**
     * Page numbers start at 1. onScroll raises this before sending, executeOnLoadDataError lowers
     * it again, and both response callbacks read it to tell a first page from a later one.
     */
    protected int mCurrentPage = 1;
    /**
     * Read from the arguments in onCreate; 0 when the argument is absent.
     */
    protected int mCatalog;
    protected int mState = STATE_NONE;

    protected AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
            // The response can arrive after the fragment has left its activity, or before any
            // adapter exists; either way there is nothing to update.
            if (getActivity() == null || mAdapter == null)
                return;
            try {
                // Any exception from a subclass's parseList, not only an I/O one, ends in
                // executeOnLoadDataError.
                ListEntity<T> list = parseList(new ByteArrayInputStream(responseBytes));
                // Only page 1 is cached, so the cache always holds the top of the list. It is
                // saved before display, and a failed save is printed and swallowed, so it never
                // blocks showing the rows.
                if (mCurrentPage == 1)
                    saveCache(list);
                executeOnLoadDataSuccess(list.getList());
            } catch (Exception e) {
                e.printStackTrace();
                executeOnLoadDataError();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
            if (getActivity() == null || mAdapter == null)
                return;
            // A later page never uses the cache, because page-1 rows would then be appended after
            // rows already shown.
            ListEntity<T> cache = mCurrentPage == 1 ? readCache() : null;
            if (cache != null) {
                // mCurrentPage is 1 here, so executeOnLoadDataSuccess clears the adapter and the
                // cached rows replace the list exactly as a fresh first page would.
                executeOnLoadDataSuccess(cache.getList());
            } else {
                executeOnLoadDataError();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pull_refresh_listview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mCatalog = args.getInt("BUNDLE_KEY_CATALOG", 0);
        }
    }

    @Override
    public void initView(View view) {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mFooterView = new FooterView();
        // The row is inflated against mListView so it takes the list's layout params, but it is
        // not attached; the next line adds it as a footer.
        mFooterView.init(getLayoutInflater(null).inflate(R.layout.list_cell_footer, mListView, false));
        // The footer is added before setAdapter at 121, because older Android versions reject
        // addFooterView on a ListView that already has an adapter.
        mListView.addFooterView(mFooterView.getRoot());
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // EmptyLayout forwards this click only in its error and no-data states, so a tap while
        // loading does not start a second request.
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                onRefresh();
            }
        });
        // The adapter outlives the view. When the view is rebuilt and the adapter still holds
        // rows, they are shown again with no request.
        if (mAdapter == null) {
            mAdapter = getListAdapter();
        }
        mListView.setAdapter(mAdapter);
        if (mAdapter.getCount() == 0) {
            mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            requestData();
        } else {
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        }
    }

    /**
     * The first load; a list with a header loads its header first.
     */
    protected void requestData() {
        // Unlike onRefresh, this neither resets mCurrentPage nor shows the swipe spinner; the
        // full-screen loading layer set in initView stands in for it.
        mState = STATE_REFRESH;
        sendRequestData();
    }

    protected abstract ListBaseAdapter<T> getListAdapter();

    protected abstract ListEntity<T> parseList(InputStream is) throws Exception;

    protected abstract ListEntity<T> readList(Serializable seri);

    protected String getCacheKeyPrefix() {
        return null;
    }

    /**
     * Does nothing here; a subclass overrides it to request page mCurrentPage. Without an
     * override, mState keeps the in-flight value its caller set.
     */
    protected void sendRequestData() {
    }

    public abstract void onItemClick(int position, T data);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows, so the header count is subtracted to make 0 the
        // first data row; a list with one header maps position 3 to item 2.
        T item = mAdapter.getItem(position - mListView.getHeaderViewsCount());
        if (item != null) {
            onItemClick(position - mListView.getHeaderViewsCount(), item);
        }
    }

    @Override
    public void onRefresh() {
        // A second pull while page 1 is already refreshing over a filled list is dropped. When the
        // adapter is still empty, the pull is sent again even if a first load is in flight.
        if (mState == STATE_REFRESH && mCurrentPage == 1 && mAdapter.getCount() > 0)
            return;
        // Resetting to page 1 from any state, NOMORE included, is how a finished or failed list is
        // loaded again.
        mCurrentPage = 1;
        mState = STATE_REFRESH;
        mSwipeRefreshLayout.setRefreshing(true);
        sendRequestData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Loads the next page once the footer comes into view.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging runs only from STATE_NONE. The empty-adapter check stops an empty list, whose
        // footer is always in view, from asking for page 2 over and over.
        if (mState != STATE_NONE || mAdapter == null || mAdapter.getCount() == 0)
            return;
        // totalItemCount includes header and footer rows, so this holds once the footer is
        // visible. With 20 rows and a footer (21 items), first visible 12 plus 9 visible gives 21,
        // and page 2 is requested.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            // The page is raised before sendRequestData so the request reads the new number;
            // executeOnLoadDataError rolls it back if the request fails.
            mCurrentPage++;
            mState = STATE_LOADMORE;
            mFooterView.setLoading();
            sendRequestData();
        }
    }

    protected void executeOnLoadDataSuccess(List<T> data) {
        // Page 1 replaces the list; later pages append to it.
        if (mCurrentPage == 1) {
            mAdapter.clear();
        }
        mAdapter.addData(data);
        // A page shorter than PAGE_SIZE ends paging: 7 rows give NOMORE, while 20 rows keep
        // STATE_NONE. A last page of exactly 20 rows costs one more request, which returns 0 rows
        // and then sets NOMORE.
        if (data.size() < PAGE_SIZE) {
            mState = STATE_NOMORE;
            mFooterView.setNoMore();
        } else {
            mState = STATE_NONE;
            mFooterView.setHaveMore();
        }
        // A list with a header never shows NODATA, since the header itself is content to show.
        if (mAdapter.getCount() == 0 && mListView.getHeaderViewsCount() == 0) {
            mErrorLayout.setErrorType(EmptyLayout.NODATA);
        } else {
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        }
        // Clears the spinner for pull refreshes and for first loads alike.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    protected void executeOnLoadDataError() {
        // This undoes the increment from onScroll so the next try asks for the same page; page 1
        // stays at 1.
        if (mCurrentPage > 1) {
            mCurrentPage--;
        }
        mState = STATE_NONE;
        // With nothing on screen, the full-screen error offers a tap to retry; otherwise the rows
        // stay and only the footer reports the error.
        if (mAdapter.getCount() == 0 && mListView.getHeaderViewsCount() == 0) {
            mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        } else {
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            mFooterView.setLoadError();
            // not asked again at every layout of the footer: a pull to refresh asks again
            mState = STATE_NOMORE;
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private File getCacheFile() {
        String key = getCacheKeyPrefix();
        // A null prefix turns caching off. The prefix is used as the file name in the app's cache
        // directory, and getActivity() is non-null here because both callers in mHandler checked
        // it.
        return key == null ? null : new File(getActivity().getCacheDir(), key);
    }

    private void saveCache(ListEntity<T> list) {
        File file = getCacheFile();
        if (file == null)
            return;
        // Each save overwrites the previous file, and try-with-resources closes the stream. If the
        // list cannot be serialized, the exception is printed and the old content is lost.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ListEntity<T> readCache() {
        File file = getCacheFile();
        // Without a key or a file, null sends onFailure to executeOnLoadDataError.
        if (file == null || !file.exists())
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The subclass turns the raw object back into a ListEntity; an unreadable or
            // incompatible file is caught and yields null.
            return readList((Serializable) in.readObject());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
