/*
 * Checks the post lists of PostsFragment under Robolectric: each test seeds the BbqServer through
 * direct calls, shows a list inside MainActivity or alone in a bare activity, then polls with
 * waitFor until the list's answers have reached the main looper. Assertions read the data rows
 * from the adapter wrapped inside the ListView's HeaderViewListAdapter, and the footer's text,
 * which tells load-more, no-more and load-failed apart. The static helpers at the end are also
 * imported by DetailTest.
 */
package net.evsarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.evsarel.app.adapter.ListBaseAdapter;
import net.evsarel.app.bean.Post;
import net.evsarel.app.ui.MainActivity;
import net.evsarel.app.ui.fragment.PostsFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.BbqServer;

/** Jobs 2 and 3: the post lists. */
public class BrowseTest extends AppTestBase {

    /** A phone is used by touch: the list keeps no keyboard selection that would follow its footer. */
    @Before
    public void touchMode() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void postsTabPagesNewAndHotPostsAndRefreshes() throws Exception {
        // Twenty-five posts make a first page of 20 and a second of 5; the list shows the newest
        // first, so row 0 is "post 25" and row 24 ends up "post 1".
        for (int i = 1; i <= 25; i++)
            call(null, "post/publish", "content", "post " + i);
        // The server numbers posts from 1 after each reset, so id 3 is "post 3"; its one like puts
        // it first in the hot list.
        call(null, "post/like", "postid", "3");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pager appears only after the main looper runs, so the tab's child fragments are
        // looked up after waiting for it.
        waitFor(() -> activity.findViewById(R.id.pager) != null);
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("posts");
        PostsFragment[] lists = new PostsFragment[3];
        // Catalog arguments start at 1, so catalog n lands in lists[n - 1]: 1 is the new list and
        // 2 the hot list.
        for (Fragment f : tab.getChildFragmentManager().getFragments())
            lists[f.getArguments().getInt("BUNDLE_KEY_CATALOG") - 1] = (PostsFragment) f;
        PostsFragment news = lists[0], hot = lists[1];
        waitFor(() -> rows(news).getCount() == 20 && rows(hot).getCount() == 20);
        assertEquals("post 25", post(news, 0).getContent());
        assertEquals("加载更多", footer(news));
        assertEquals("post 3", post(hot, 0).getContent());

        // Reaching the footer asks for page 2, which adds the remaining 5 rows and switches the
        // footer to no-more.
        scrollToEnd(news);
        waitFor(() -> rows(news).getCount() == 25);
        assertEquals("post 1", post(news, 24).getContent());
        assertEquals("没有更多了", footer(news));

        call(null, "post/publish", "content", "post 26");
        listView(news).setSelection(0); // a pull starts at the top of the list
        // A refresh reloads only the first page: the 25 loaded rows become 20 again with "post 26"
        // on top, and the footer offers more again.
        news.onRefresh();
        waitFor(() -> "post 26".equals(post(news, 0).getContent()));
        assertEquals(20, rows(news).getCount());
        assertEquals("加载更多", footer(news));
    }

    @Test
    public void serverDownShowsCachedFirstPageElseNetworkErrorThatReloadsOnTap() throws Exception {
        // 21 posts give a first page of 20 and a second page of 1, both loaded while the server is
        // up.
        for (int i = 1; i <= 21; i++)
            call(null, "post/publish", "content", "post " + i);
        PostsFragment first = showPosts(1);
        waitFor(() -> rows(first).getCount() == 20);
        scrollToEnd(first);
        waitFor(() -> rows(first).getCount() == 21);
        int port = server.port();
        // whileServerDown stops the server and turns off the client's retries, so each request
        // fails at once.
        whileServerDown(() -> {
            // A fresh fragment on catalog 1 still fills its first page while offline, but
            // scrolling on fails with the footer's error text and no new rows.
            PostsFragment cached = showPosts(1);
            waitFor(() -> rows(cached).getCount() == 20);
            assertEquals("post 21", post(cached, 0).getContent());
            scrollToEnd(cached);
            waitFor(() -> "加载失败".equals(footer(cached)));
            assertEquals(20, rows(cached).getCount());

            // The hot list was never loaded, so it shows its error layout instead of rows.
            PostsFragment hot = showPosts(2);
            View error = hot.getView().findViewById(R.id.error_layout);
            waitFor(() -> "网络异常，点击重试".equals(text(error, R.id.empty_message)));
            // Assigning the field here keeps whileServerDown from starting a second server on the
            // same port; the new server is empty, so after the tap the hot list holds only "back".
            server = BbqServer.start(port, 14, "3.9");
            call(null, "post/publish", "content", "back");
            error.performClick();
            waitFor(() -> rows(hot).getCount() == 1);
            assertEquals(View.GONE, error.getVisibility());
        });
    }

    @Test
    public void nearbyPostsNearestFirstWithPermissionAndPosition() throws Exception {
        call(null, "post/publish", "content", "shanghai", "latitude", "31.23", "longitude", "121.47", "location", "上海");
        call(null, "post/publish", "content", "beijing", "latitude", "39.91", "longitude", "116.40", "location", "北京");
        // The post without coordinates is left out, and the other two come nearest first from the
        // position set below.
        call(null, "post/publish", "content", "nowhere");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.90);
        here.setLongitude(116.39);
        // With the permission granted, this last known GPS fix is the position the nearby list
        // measures from.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        PostsFragment nearby = showPosts(3);
        waitFor(() -> rows(nearby).getCount() == 2);
        assertEquals("beijing", post(nearby, 0).getContent());
        assertEquals("shanghai", post(nearby, 1).getContent());
    }

    @Test
    public void nearbyWithoutPermissionToastsOrExplainsAndShowsError() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // With a rationale due, the fragment opens an explaining dialog; refusing it toasts the
        // failure and leaves the error layout's network message.
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        PostsFragment nearby = showPosts(3);
        refuse("您已拒绝过读取位置信息权限"); // the rationale; refusing it only says so
        assertEquals("读取位置信息权限失败", ShadowToast.getTextOfLatestToast());
        assertEquals("网络异常，点击重试", text(nearby.getView(), R.id.empty_message));

        // Without a rationale, a refresh opens the other dialog, which points to the settings;
        // refusing it leaves the same error message.
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        nearby.onRefresh();
        refuse("您已拒绝了读取位置信息权限"); // refused for good: the way to the settings
        assertEquals("网络异常，点击重试", text(nearby.getView(), R.id.empty_message));
    }

    /**
     * Checks the latest dialog's message prefix, clicks its negative button, then idles the main
     * looper so the refusal's toast and error layout are in place for the asserts.
     */
    private static void refuse(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(message));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hosts one PostsFragment alone in a bare FragmentActivity; commitNow makes its view exist on
     * return, while its first page arrives later, so callers wait on rows.
     */
    static PostsFragment showPosts(int catalog) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PostsFragment fragment = new PostsFragment();
        Bundle args = new Bundle();
        args.putInt("BUNDLE_KEY_CATALOG", catalog);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    static ListView listView(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.listview);
    }

    /**
     * The ListView's adapter is a HeaderViewListAdapter because of the footer (and the detail
     * screen's header); the wrapped adapter holds only data rows, so counts exclude both.
     */
    static ListBaseAdapter<?> rows(Fragment f) {
        return (ListBaseAdapter<?>) ((HeaderViewListAdapter) listView(f).getAdapter()).getWrappedAdapter();
    }

    static Post post(Fragment f, int i) {
        return (Post) rows(f).getItem(i);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String footer(Fragment f) {
        ListView lv = listView(f);
        // The footer is the outer adapter's last position, e.g. 20 rows plus footer give count 21
        // and position 20; for that position HeaderViewListAdapter hands back the list's own
        // footer view, so its live text is read.
        return text(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv), R.id.text);
    }

    /** Scrolls the list to its footer and lets it lay out. */
    static void scrollToEnd(Fragment f) {
        ListView lv = listView(f);
        // Selecting the last position puts the footer on screen, and idleFor advances the paused
        // looper 100 ms so the list's scroll handling can ask for the next page; that answer
        // arrives later, hence the callers' waitFor.
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
