/*
 * Opens the detail screen of a post the way a user does: openFirstRow taps the first row of a list
 * built with BrowseTest's helpers, passes the started Intent through a Parcel and builds
 * DetailActivity from it. The header is position 0 of the detail list and the comments are the
 * wrapped adapter's rows, so the same helpers read both. Server state is seeded with direct calls,
 * login goes through register or loginApp, and asserts that depend on a server answer poll with
 * waitFor while others check what the screen changed at once.
 */
package net.evsarel.app;

import static net.evsarel.app.BrowseTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.evsarel.app.bean.Comment;
import net.evsarel.app.bean.Post;
import net.evsarel.app.photobrowse.PhotoBrowseActivity;
import net.evsarel.app.ui.*;
import net.evsarel.app.ui.fragment.PostsFragment;
import net.evsarel.app.widget.MyURLSpan;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** Jobs 4 to 9: the detail screen of a post, opened from its row. */
public class DetailTest extends AppTestBase {

    @Before
    public void touchMode() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void rowOpensHeaderWithLinkCardsAndCommentsByPage() throws Exception {
        // The first element of register's answer is the session id; publishing with it makes the
        // registered nickname the author.
        String sid = register("Ann", "13800000001", "secret")[0];
        // Type 2 with suffix jpg gives the post an image, and the coordinates give it a location
        // line.
        call(sid, "post/publish", "content", "看看 www.example.com 吧", "posttype", "2", "suffix", "jpg",
                "location", "北京", "latitude", "39.9", "longitude", "116.4");
        // 21 comments page as 20 plus 1, newest first, so the first comment row is "c21".
        for (int i = 1; i <= 21; i++)
            call(sid, "comment/comment", "postid", "1", "content", "c" + i);
        DetailActivity detail = openFirstRow(showPosts(1));
        Fragment f = detailOf(detail);
        View h = header(detail);
        assertEquals(20, rows(f).getCount());
        assertEquals("Ann", text(h, R.id.tv_author));
        // The location line is the place name behind a fixed icon character and two spaces.
        assertEquals("\uf041  北京", text(h, R.id.tv_location));
        assertEquals(View.VISIBLE, h.findViewById(R.id.iv_img).getVisibility());
        assertEquals("c21", ((Comment) rows(f).getItem(0)).getContent());
        scrollToEnd(f);
        waitFor(() -> rows(f).getCount() == 21);
        assertEquals("没有更多了", footer(f));

        TextView content = (TextView) h.findViewById(R.id.tv_content);
        MyURLSpan[] cards = ((Spanned) content.getText()).getSpans(0, content.length(), MyURLSpan.class);
        assertEquals(1, cards.length);
        // The text is drawn once onto an offscreen bitmap before the card's hit rectangle is read.
        content.draw(new Canvas(Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect card = cards[0].getHitRect();
        // The hit rectangle is relative to the text layout, so the view's total left and top
        // padding are added to get touch coordinates inside the TextView.
        float x = card.exactCenterX() + content.getTotalPaddingLeft(), y = card.exactCenterY() + content.getTotalPaddingTop();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            content.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com", browser.getDataString());
    }

    @Test
    public void commentNeedsTextAndLoginThenCountsAndRefreshesTheRow() throws Exception {
        // Post 1 gets a like so it heads the hot list; post 2 is anonymous and, being newest,
        // heads the new list.
        call(null, "post/publish", "content", "hot");
        call(null, "post/like", "postid", "1");
        call(null, "post/publish", "content", "secret", "isanonymous", "1");
        PostsFragment hot = showPosts(2);
        openFirstRow(hot); // and back: the hot list's row 0 holds another post
        PostsFragment list = showPosts(1);
        // Comments go to post 2, opened from the new list, while the hot list's post 1 must keep a
        // count of 0.
        DetailActivity detail = openFirstRow(list);
        View h = header(detail);
        assertEquals("匿名", text(h, R.id.tv_author));
        EditText input = (EditText) detail.findViewById(R.id.emoji_input);
        View send = detail.findViewById(R.id.emoji_btn_send);
        // An empty input is refused with a toast before any login check; with text, a missing
        // login toasts and starts LoginActivity instead.
        send.performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("nice");
        send.performClick();
        assertEquals("登录后才能评论", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started(detail));

        // loginApp stores the user and cookie, so the same tap now sends the comment.
        loginApp("Bob", "13800000002");
        send.performClick();
        // Both the toast and the new row come from the server's answer, so the test waits for both
        // together.
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && rows(detailOf(detail)).getCount() == 1);
        assertEquals("nice", ((Comment) rows(detailOf(detail)).getItem(0)).getContent());
        assertEquals("\uf075 1", text(h, R.id.tv_comment));
        assertEquals("", input.getText().toString());
        // The list row's Post is not the object the detail screen received through the Parcel, yet
        // it shows the new count too.
        assertEquals("1", ((Post) rows(list).getItem(0)).getCommenttime());

        input.setText("again");
        send.performClick();
        waitFor(() -> rows(detailOf(detail)).getCount() == 2);
        assertEquals("\uf075 2", text(h, R.id.tv_comment));
        assertEquals("2", ((Post) rows(list).getItem(0)).getCommenttime());
        // Only the commented post changes: the hot list's row holds post 1, still at 0.
        assertEquals("0", ((Post) rows(hot).getItem(0)).getCommenttime());
    }

    @Test
    public void heartLikesOnceFromRowOrDetailAndIsRemembered() throws Exception {
        call(null, "post/publish", "content", "row");
        call(null, "post/publish", "content", "detail");
        PostsFragment list = showPosts(1);
        waitFor(() -> rows(list).getCount() == 2);
        // Newest first: child 0 is "detail" (post 2), which openFirstRow opens, and child 1 is
        // "row" (post 1).
        View row = listView(list).getChildAt(1);
        assertEquals("\uf08a 赞", text(row, R.id.tv_like_count));
        View h = header(openFirstRow(list));
        // a second tap while the like is under way sends nothing
        row.findViewById(R.id.ll_like).performClick();
        row.findViewById(R.id.ll_like).performClick();
        // AppContext remembers liked post ids; waiting on it means the like's answer has arrived.
        waitFor(() -> AppContext.isOnLikePostList("1"));
        h.findViewById(R.id.ll_like).performClick();
        h.findViewById(R.id.ll_like).performClick();
        waitFor(() -> AppContext.isOnLikePostList("2"));
        // Two occurrences of "uptime":1 split the server's list answer into three pieces, so each
        // post carries that value after its double tap.
        assertEquals(3, call(null, "post/getList").split("\"uptime\":1,").length);
        // Taps on remembered likes change nothing; row and header both keep count 1 with the liked
        // icon.
        row.findViewById(R.id.ll_like).performClick();
        h.findViewById(R.id.ll_like).performClick();
        assertEquals("\uf004 1", text(row, R.id.tv_like_count));
        assertEquals("\uf004 1", text(h, R.id.tv_like));
    }

    @Test
    public void starNeedsLoginTogglesAndMyFavoritesListIt() throws Exception {
        call(null, "post/publish", "content", "keep");
        DetailActivity detail = openFirstRow(showPosts(1));
        View h = header(detail), star = h.findViewById(R.id.ll_favorite);
        // Without a login the star toasts and starts LoginActivity.
        star.performClick();
        assertEquals("登录后才能收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started(detail));

        loginApp("Cat", "13800000003");
        // The stored cookie has the form sid=<id>; and removing "sid=" and ";" leaves the id for
        // direct calls.
        String sid = AppContext.getInstance().getProperty("cookie").replaceAll("sid=|;", "");
        star.performClick();
        // The icon flips at once, before the server has the favorite, so the server's list is
        // polled afterwards.
        assertEquals("\uf005", text(h, R.id.iv_favorite));
        waitFor(() -> favorites(sid).contains("\"content\":\"keep\""));

        // The "my" tab's favorites entry starts SimpleBackActivity; building it from the started
        // Intent shows the favorites list in its container.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("my");
        waitFor(() -> main.findViewById(R.id.rl_favorite) != null);
        main.findViewById(R.id.rl_favorite).performClick();
        SimpleBackActivity page = Robolectric.buildActivity(SimpleBackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Fragment favorites = page.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> rows(favorites).getCount() == 1);
        assertEquals("keep", ((Post) rows(favorites).getItem(0)).getContent());

        // A second tap takes the favorite back: the icon returns and the post leaves the server's
        // list.
        star.performClick();
        assertEquals("\uf006", text(h, R.id.iv_favorite));
        waitFor(() -> !favorites(sid).contains("keep"));
    }

    @Test
    public void shareRowHandsThePostTextToTheSharePanel() throws Exception {
        call(null, "post/publish", "content", "share me");
        View h = header(openFirstRow(showPosts(1)));
        h.findViewById(R.id.ll_share).performClick();
        // The share panel is a dialog titled with the post text; its first item is clicked and the
        // main looper idled until the success toast shows.
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("share me", shadowOf(panel).getTitle().toString());
        shadowOf(panel).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageOpensThePhotoBrowser() throws Exception {
        // Post id 1 with suffix jpg gives the image path files/post/1.jpg on the server's port,
        // which the photo fragment receives as its argument.
        call(null, "post/publish", "content", "photo", "posttype", "2", "suffix", "jpg");
        DetailActivity detail = openFirstRow(showPosts(1));
        header(detail).findViewById(R.id.iv_img).performClick();
        ActivityController<PhotoBrowseActivity> browsing = Robolectric.buildActivity(PhotoBrowseActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        PhotoBrowseActivity browse = browsing.get();
        assertEquals("1/1", text(browse.getWindow().getDecorView(), R.id.tv_photo_index));
        Fragment photo = browse.getSupportFragmentManager().getFragments().get(0);
        assertEquals("http://localhost:" + server.port() + "/files/post/1.jpg", photo.getArguments().getString("imageUrl"));

        // closed before the image's answer came: the answer reaches no view
        browsing.destroy();
        // The condition idles the looper in 200 ms steps and turns true only after two seconds of
        // wall time, so the test fails only if something throws while the late answer is handed
        // over.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso's hand-over
            return System.currentTimeMillis() > end;
        });
    }

    @Test
    public void recordRowPlaysTheVoiceAndASecondTapStops() throws Exception {
        call(null, "post/publish", "content", "voice", "posttype", "3", "suffix", "amr");
        // The player for that URL reports a duration of 3000 ms with no preparation delay, which
        // the header shows as 3".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:" + server.port() + "/files/post/1.amr"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        View h = header(openFirstRow(showPosts(1)));
        View record = h.findViewById(R.id.rl_record);
        record.performClick();
        // Idling lets the player's callbacks run, after which the state image animates.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3\"", text(h, R.id.tv_record_time));
        assertTrue(((AnimationDrawable) h.findViewById(R.id.iv_record_state).getBackground()).isRunning());
        // The second tap stops playback and replaces the animated background.
        record.performClick();
        assertFalse(h.findViewById(R.id.iv_record_state).getBackground() instanceof AnimationDrawable);
    }

    /**
     * Taps the first row of the list and opens the detail screen it starts, with the intent
     * parceled as it is between two screens on a device (the post is a copy, not the row's).
     */
    private static DetailActivity openFirstRow(PostsFragment list) {
        // The click needs a laid-out first row, so the list's first page must be in.
        waitFor(() -> rows(list).getCount() > 0);
        ListView lv = listView(list);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Parcel parcel = Parcel.obtain();
        shadowOf(list.getActivity()).getNextStartedActivity().writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 after writing, otherwise reading the Intent would
        // start at its end.
        parcel.setDataPosition(0);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // Returns once the detail list's footer shows text, so callers start from a screen whose
        // first comment page is handled.
        waitFor(() -> !footer(detailOf(detail)).isEmpty());
        return detail;
    }

    private static Fragment detailOf(DetailActivity detail) {
        return detail.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View header(DetailActivity detail) {
        ListView lv = listView(detailOf(detail));
        // For header positions HeaderViewListAdapter returns the header view itself, so clicks and
        // text reads act on the live screen.
        return lv.getAdapter().getView(0, null, lv);
    }

    private static String started(DetailActivity detail) {
        // getNextStartedActivity removes the Intent it returns, so each check sees the next screen
        // started.
        return shadowOf(detail).getNextStartedActivity().getComponent().getClassName();
    }

    private static String favorites(String sid) {
        // Wraps the checked exception so the call fits inside waitFor's BooleanSupplier.
        try {
            return call(sid, "collect/getMyList");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
