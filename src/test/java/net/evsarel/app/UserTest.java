/*
 * Covers the my tab, the profile editor, another user's page, a user's post list, the friend and
 * black lists, and paper notes. Each test registers or logs in users on the test server, opens
 * screens with Robolectric and compares what they show with what the server returns. The helpers
 * start activities, click and idle the main looper, and read the next started intent. They also
 * unwrap the list rows from the ListBaseAdapter that sits inside the ListView's
 * HeaderViewListAdapter. serverUser and sid read through the app's own session cookie, so a test
 * calls them only after loginApp.
 */
package net.evsarel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import net.evsarel.app.adapter.ListBaseAdapter;
import net.evsarel.app.bean.LoginBean;
import net.evsarel.app.bean.Message;
import net.evsarel.app.bean.Post;
import net.evsarel.app.bean.SimpleBackPage;
import net.evsarel.app.bean.User;
import net.evsarel.app.bean.UserDetail;
import net.evsarel.app.ui.ChatActivity;
import net.evsarel.app.ui.CommonInfoSetActiviy;
import net.evsarel.app.ui.DetailActivity;
import net.evsarel.app.ui.LoginActivity;
import net.evsarel.app.ui.MainActivity;
import net.evsarel.app.ui.MyInformationActivity;
import net.evsarel.app.ui.SimpleBackActivity;
import net.evsarel.app.ui.UserInformationActivity;
import net.evsarel.app.util.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16–21: my tab, my profile, another user, a user's posts, friends / black list, notes. */
public class UserTest extends AppTestBase {

    @Test
    public void myTabLoggedOutSendsEveryRowButSettingsToLogin() {
        // With nobody logged in, the unlogged block is visible and a tap on it opens the login
        // screen.
        MainActivity main = myTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_user_unlogin).getVisibility());
        click(main, R.id.rl_user_unlogin);
        opened(main, LoginActivity.class);
        for (int id : new int[]{R.id.rl_message, R.id.rl_friend, R.id.rl_favorite, R.id.rl_black_list,
                R.id.rl_post_list, R.id.iv_avatar}) {
            // The toast count is compared, so each guarded row gives exactly one toast per click
            // and not just a leftover one.
            int toasts = ShadowToast.shownToastCount();
            click(main, id);
            opened(main, LoginActivity.class);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        click(main, R.id.rl_setting);
        // Settings is the only row that opens without a login, and it goes to the settings page.
        assertEquals(SimpleBackPage.SETTING.getValue(), next(main).getIntExtra("BUNDLE_KEY_PAGE", 0));
    }

    @Test
    public void myTabLoggedInShowsTheServerProfileAndOpensEachRow() throws Exception {
        User me = loginApp("小明", "13800000001");
        // The nickname and sex change on the server after login, so the tab must fetch the profile
        // and not reuse the login's data.
        call(sid(), "user/updateDetail", "nickname", "小明明", "sex", "1");
        MainActivity main = myTab();
        waitFor(() -> "小明明".equals(text(main, R.id.tv_name)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_user_container).getVisibility());
        ImageView gender = main.findViewById(R.id.iv_gender);
        // Sex 1 shows the female icon, and the gender test later maps dialog item 1 to gender 1.
        assertEquals(R.drawable.userinfo_icon_female, shadowOf(gender.getDrawable()).getCreatedFromResId());
        // The fetched profile also replaces the app's stored login user.
        assertEquals("小明明", AppContext.getInstance().getLoginUser().getNickName());
        // Each entry holds the view id, the expected BUNDLE_KEY_PAGE and the expected
        // BUNDLE_KEY_CATALOG; a page without args counts as catalog 0.
        int[][] rows = {{R.id.rl_message, 2, 0}, {R.id.rl_friend, 4, 1}, {R.id.rl_favorite, 3, 0},
                {R.id.rl_black_list, 4, 2}, {R.id.rl_setting, 1, 0}, {R.id.rl_post_list, 5, 0}};
        for (int[] row : rows) {
            click(main, row[0]);
            Intent page = next(main);
            assertEquals(row[1], page.getIntExtra("BUNDLE_KEY_PAGE", 0));
            Bundle args = page.getBundleExtra("BUNDLE_KEY_ARGS");
            assertEquals(row[2], args == null ? 0 : args.getInt("BUNDLE_KEY_CATALOG"));
            // Only page 5, the post list, carries the logged-in user in its args.
            if (row[1] == 5)
                assertEquals(me.getId(), ((User) args.getSerializable("user")).getId());
        }
        click(main, R.id.iv_avatar);
        opened(main, MyInformationActivity.class);
    }

    @Test
    public void profileEditsAreSavedOnTheServerAndShownThereAndOnMyTab() throws Exception {
        User me = loginApp("阿花", "13800000002");
        MainActivity main = myTab();
        waitFor(() -> "阿花".equals(text(main, R.id.tv_name)));
        click(main, R.id.iv_avatar);
        Intent infoIntent = next(main);
        MyInformationActivity info = start(MyInformationActivity.class, infoIntent);
        waitFor(() -> "阿花".equals(text(info, R.id.tv_nickname)));
        // The names howntown and grender are the layout ids as they stand. The loop checks each
        // row's para_key and keeps the last intent, which is the nickname edit.
        int[] rows = {R.id.rl_location, R.id.rl_profession, R.id.rl_howntown, R.id.rl_nickname};
        String[] keys = {"location", "job", "hometown", "nickname"};
        Intent edit = null;
        for (int i = 0; i < rows.length; i++) {
            click(info, rows[i]);
            edit = next(info);
            assertEquals(keys[i], edit.getStringExtra("para_key"));
        }
        // The edit screen gets the current value in the data extra, and it is shown as the field's
        // starting text.
        assertEquals("阿花", edit.getStringExtra("data"));
        CommonInfoSetActiviy set = start(CommonInfoSetActiviy.class, edit);
        assertEquals("昵称", set.getTitle().toString());
        EditText content = set.findViewById(R.id.et_content);
        assertEquals("阿花", content.getText().toString());
        assertEquals("请输入昵称", content.getHint().toString());
        // The text has 21 characters, and the field keeps 20 of them.
        content.setText("一二三四五六七八九十一二三四五六七八九十多");
        assertEquals(20, content.length());
        // Two spaces count as empty, so the save is refused on the device.
        content.setText("  ");
        click(set, R.id.btn_save);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // Another user now holds this nickname, so the server refuses the save and the toast comes
        // back from the request.
        register("占用", "13800000003", "pw");
        content.setText("占用");
        click(set, R.id.btn_save);
        waitFor(() -> "昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
        content.setText("花花");
        click(set, R.id.btn_save);
        waitFor(set::isFinishing);
        assertEquals("花花", serverUser(me.getId()).getNickName());
        // The edit screen's result intent, delivered against the same edit intent, updates the
        // nickname label without a reload.
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(set).getResultIntent());
        assertEquals("花花", text(info, R.id.tv_nickname));

        click(info, R.id.rl_grender);
        // Item 1 of the gender dialog shows 女, and the server stores it as gender 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "女".equals(text(info, R.id.tv_grender)));
        click(info, R.id.rl_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePickerDialog months start at 0, so 4 is May; the date is shown and stored as
        // 2000-5-6, without zero padding.
        date.updateDate(2000, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "2000-5-6".equals(text(info, R.id.tv_birthday)));
        assertEquals(1, serverUser(me.getId()).getGender());
        assertEquals("2000-5-6", serverUser(me.getId()).getBirthday());
        // After the edits, the profile screen's result is RESULT_OK. Handed back to the main
        // screen, even with null data, it makes the tab show the new nickname.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        shadowOf(main).receiveResult(infoIntent, Activity.RESULT_OK, null);
        assertEquals("花花", text(main, R.id.tv_name));
    }

    @Test
    public void avatarChangeAsksForAnUploadKeyAndHandsTheCropToTheUpload() throws Exception {
        // Mounted external storage is set first, since the avatar crop is written to a file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the screen opens while the server is down: the profile does not load
        MyInformationActivity[] opened = new MyInformationActivity[1];
        // The one-element array carries the activity out of the lambda.
        whileServerDown(() -> {
            long before = answered();
            opened[0] = start(MyInformationActivity.class, new Intent());
            waitAnswered(before);
        });
        MyInformationActivity info = opened[0];
        // The login comes after the screen opened, so the avatar change has a session to send
        // with.
        User me = loginApp("阿强", "13800000004");
        click(info, R.id.rl_avatar);
        // The album action is refused while READ_EXTERNAL_STORAGE is missing: a settings dialog
        // appears and nothing is started.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(MyInformationActivity.ACTION_TYPE_ALBUM);
        assertEquals("去设置", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertNull(shadowOf(info).getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File cropped = cropAvatar(info);
        waitFor(() -> shadowOf(info).getResultCode() == Activity.RESULT_OK);
        assertEquals("阿强", text(info, R.id.tv_nickname));
        String headpic = serverUser(me.getId()).getHeadpic();
        assertTrue(headpic, headpic.endsWith(".jpg"));
        assertEquals(headpic, AppContext.getInstance().getLoginUser().getHeadpic());
        // The part of the head picture URL after /files/ is the server's storage key, and the
        // bytes stored under it equal the cropped file.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), server.file(headpic.replaceFirst(".*/files/", "")));

        // the next change gets its key, then its upload fails: it says so and keeps the avatar
        long before = answered();
        cropAvatar(info);
        // Waiting for the key request's answer before the server goes down means only the upload
        // fails.
        waitAnswered(before);
        whileServerDown(() -> waitFor(() -> "更换头像失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(headpic, AppContext.getInstance().getLoginUser().getHeadpic());
    }

    /** Picks an album photo for the avatar and hands back its crop; returns the cropped file. */
    private static File cropAvatar(MyInformationActivity info) throws Exception {
        click(info, R.id.rl_avatar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(MyInformationActivity.ACTION_TYPE_ALBUM);
        // The album pick is answered with a PNG from the cache directory, and the screen then
        // starts a crop for result.
        IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        writeImage(photo);
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // The crop intent names its output file in the output extra, and the test writes the image
        // there as the crop step would.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        writeImage(cropped);
        // The crop answer carries no data; the screen reads the cropped file from the path it
        // chose.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        return cropped;
    }

    @Test
    public void anotherUserNeedsLoginToBeFollowedAndAFollowBeforeANote() throws Exception {
        // register gives the session id at index 0 and the login JSON reply at index 1, and idOf
        // parses index 1.
        int david = idOf(register("大卫", "13800000011", "pw"));
        UserInformationActivity ui = user(david);
        waitFor(() -> "大卫".equals(text(ui, R.id.tv_name)));
        // While logged out, the follow button sends the user to the login screen with a toast.
        assertEquals("关注Ta", text(ui, R.id.bt_option));
        click(ui, R.id.bt_option);
        opened(ui, LoginActivity.class);
        assertEquals("需要先登录", ShadowToast.getTextOfLatestToast());
        loginApp("小红", "13800000012");
        // A logged-in user who does not follow David cannot send a note: a toast appears and
        // nothing is started.
        click(ui, R.id.bt_send);
        assertEquals("先关注，再发小纸条呗！", ShadowToast.getTextOfLatestToast());
        assertNull(next(ui));
        click(ui, R.id.bt_option);
        waitFor(() -> "取消关注".equals(text(ui, R.id.bt_option)));
        // serverUser reads the relation through the logged-in session, so 1 is this user's follow
        // of David.
        assertEquals(1, serverUser(david).getRelationType());
        click(ui, R.id.bt_send);
        Intent chat = opened(ui, ChatActivity.class);
        assertEquals(david, chat.getIntExtra("hisuid", 0));
        assertEquals("大卫", chat.getStringExtra("hisname"));
        click(ui, R.id.ll_post);
        Intent posts = next(ui);
        assertEquals(SimpleBackPage.USER_POST_LIST.getValue(), posts.getIntExtra("BUNDLE_KEY_PAGE", 0));
        assertEquals(david, ((User) posts.getBundleExtra("BUNDLE_KEY_ARGS").getSerializable("user")).getId());
        // The server has no user under this id: the screen shows its error layout and a toast.
        UserInformationActivity none = user(david + 100);
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, none.findViewById(R.id.error_layout).getVisibility());
        // On the error screen neither button starts anything.
        click(none, R.id.bt_send);
        click(none, R.id.bt_option);
        assertNull(next(none));
    }

    @Test
    public void userPostsListThatUsersPostsAndAreTitledMineForOneself() throws Exception {
        // David has two named posts and one anonymous post, one more post has no session, and the
        // logged-in user has one anonymous post.
        String[] david = register("大卫", "13800000021", "pw");
        call(david[0], "post/publish", "content", "第一条");
        call(david[0], "post/publish", "content", "匿名的", "isanonymous", "1");
        call(david[0], "post/publish", "content", "第二条");
        call(null, "post/publish", "content", "别人的");
        User me = loginApp("小红", "13800000022");
        call(sid(), "post/publish", "content", "我的匿名", "isanonymous", "1");
        SimpleBackActivity his = page(SimpleBackPage.USER_POST_LIST, "user", userOf(david));
        // Another user's list leaves out his anonymous post and shows the newest first. The
        // logged-in user's own list does include her anonymous post.
        waitFor(() -> rows(his).size() == 2);
        assertEquals("第二条", ((Post) rows(his).get(0)).getContent());
        assertEquals("第一条", ((Post) rows(his).get(1)).getContent());
        assertEquals("大卫的帖子", his.getTitle().toString());
        shadowOf(list(his)).performItemClick(0);
        opened(his, DetailActivity.class);
        SimpleBackActivity mine = page(SimpleBackPage.USER_POST_LIST, "user", me);
        waitFor(() -> rows(mine).size() == 1);
        assertEquals("我的匿名", ((Post) rows(mine).get(0)).getContent());
        assertEquals("我的帖子", mine.getTitle().toString());
    }

    @Test
    public void friendsAndBlackListShowTheRelatedUsersAndAnUnfollowThereDropsTheRow() throws Exception {
        int david = idOf(register("大卫", "13800000031", "pw"));
        int wang = idOf(register("老王", "13800000032", "pw"));
        loginApp("小红", "13800000033");
        // Relation type 1 puts David among friends and type 2 puts Wang on the black list,
        // matching catalogs 1 and 2 below.
        call(sid(), "relation/add", "targetuid", "" + david, "relationtype", "1");
        call(sid(), "relation/add", "targetuid", "" + wang, "relationtype", "2");
        SimpleBackActivity black = page(SimpleBackPage.MY_FRIEND, "BUNDLE_KEY_CATALOG", 2);
        waitFor(() -> rows(black).size() == 1);
        assertEquals("老王", ((User) rows(black).get(0)).getNickName());
        assertEquals("黑名单", black.getTitle().toString());
        SimpleBackActivity friends = page(SimpleBackPage.MY_FRIEND, "BUNDLE_KEY_CATALOG", 1);
        waitFor(() -> rows(friends).size() == 1);
        assertEquals("大卫", ((User) rows(friends).get(0)).getNickName());
        assertEquals("我的好友", friends.getTitle().toString());
        // another page over the list and back: the list's view is made again
        FragmentManager pages = friends.getSupportFragmentManager();
        pages.beginTransaction().replace(R.id.container, new Fragment()).addToBackStack(null).commit();
        pages.executePendingTransactions();
        pages.popBackStackImmediate();
        // After the back-stack round trip, an item click on the remade list still opens the user
        // page with the userid extra.
        shadowOf(list(friends)).performItemClick(0);
        Intent open = next(friends);
        assertEquals(david, open.getIntExtra("userid", 0));
        UserInformationActivity ui = start(UserInformationActivity.class, open);
        waitFor(() -> "取消关注".equals(text(ui, R.id.bt_option)));
        click(ui, R.id.bt_option);
        // Unfollowing on the user page empties the open friends list, while the black list keeps
        // its row and the server relation drops to 0.
        waitFor(() -> rows(friends).isEmpty());
        assertEquals("关注Ta", text(ui, R.id.bt_option));
        assertEquals(0, serverUser(david).getRelationType());
        assertEquals(1, rows(black).size());

        // offline, each list shows its own cached first page
        whileServerDown(() -> {
            SimpleBackActivity cached = page(SimpleBackPage.MY_FRIEND, "BUNDLE_KEY_CATALOG", 2);
            waitFor(() -> rows(cached).size() == 1);
            assertEquals("老王", ((User) rows(cached).get(0)).getNickName());
        });
    }

    @Test
    public void notesListConversationsAndTheChatPagesHistoryAndSends() throws Exception {
        String[] david = register("大卫", "13800000041", "pw");
        String[] wang = register("老王", "13800000042", "pw");
        User me = loginApp("小红", "13800000043");
        // David sends 25 notes and Wang one after them, so Wang's conversation is the latest and
        // comes first.
        for (int i = 1; i <= 25; i++)
            call(david[0], "paper/send", "receiverid", "" + me.getId(), "message", "纸条" + i);
        call(wang[0], "paper/send", "receiverid", "" + me.getId(), "message", "你好");
        SimpleBackActivity notes = page(SimpleBackPage.MY_MESSAGE, null, null);
        waitFor(() -> rows(notes).size() == 2);
        assertEquals("老王", ((Message) rows(notes).get(0)).getSender().getNickName());
        // David's row shows his latest note.
        assertEquals("纸条25", ((Message) rows(notes).get(1)).getContent());
        shadowOf(list(notes)).performItemClick(1);
        Intent open = next(notes);
        assertEquals(idOf(david), open.getIntExtra("hisuid", 0));
        ChatActivity chat = start(ChatActivity.class, open);
        assertEquals("大卫", chat.getTitle().toString());
        ListView lv = chat.findViewById(R.id.lv_chat);
        // The chat opens on the newest 20 notes, oldest on top: 25 - 20 + 1 = 6, so it runs from
        // 纸条6 to 纸条25.
        waitFor(() -> lv.getCount() == 20);
        assertEquals("纸条6", ((Message) lv.getItemAtPosition(0)).getContent());
        assertEquals("纸条25", ((Message) lv.getItemAtPosition(19)).getContent());
        // The first refresh loads the five earlier notes (25 in all); the second finds none and
        // says so with a toast.
        chat.onRefresh();
        waitFor(() -> lv.getCount() == 25);
        assertEquals("纸条1", ((Message) lv.getItemAtPosition(0)).getContent());
        chat.onRefresh();
        waitFor(() -> "没有更早的纸条了".equals(ShadowToast.getTextOfLatestToast()));
        // An empty message is refused before anything is sent.
        click(chat, R.id.btn_send);
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.et_message)).setText("回信");
        click(chat, R.id.btn_send);
        // After the reply the list holds 20 rows again with the reply last, so a send reloads the
        // newest page and does not add to the 25.
        waitFor(() -> lv.getCount() == 20 && "回信".equals(((Message) lv.getItemAtPosition(19)).getContent()));
    }

    private static MainActivity myTab() {
        // The main screen opens on its first tab, so the my tab is chosen by tag and the test
        // waits until its settings row is in the view tree.
        MainActivity main = start(MainActivity.class, new Intent());
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("my");
        waitFor(() -> main.findViewById(R.id.rl_setting) != null);
        return main;
    }

    /**
     * An Integer value is put as an int, and any other non-null value must be a User; a null value
     * leaves the args empty.
     */
    private static SimpleBackActivity page(SimpleBackPage page, String key, Object value) {
        Bundle args = new Bundle();
        if (value instanceof Integer)
            args.putInt(key, (Integer) value);
        else if (value != null)
            args.putSerializable(key, (User) value);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleBackActivity.class)
                .putExtra("BUNDLE_KEY_PAGE", page.getValue()).putExtra("BUNDLE_KEY_ARGS", args);
        SimpleBackActivity activity = start(SimpleBackActivity.class, intent);
        // The page's fragment builds its list asynchronously, so the wait ends once the listview
        // exists.
        waitFor(() -> activity.findViewById(R.id.listview) != null);
        return activity;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listview);
    }

    private static List<?> rows(Activity activity) {
        // The ListView's adapter is a HeaderViewListAdapter, and the rows come from the
        // ListBaseAdapter inside it.
        return ((ListBaseAdapter<?>) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter()).getDatas();
    }

    /** Clicks and runs the main looper, so the next debounced click is taken. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UserInformationActivity user(int id) {
        return start(UserInformationActivity.class, new Intent().putExtra("userid", id));
    }

    /**
     * setup takes the activity through its start-up lifecycle before it is returned.
     */
    private static <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent opened(Activity activity, Class<?> type) {
        Intent intent = next(activity);
        // It fails with a NullPointerException when nothing was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent next(Activity activity) {
        // Each call takes the next started intent off the shadow's queue, so a started intent is
        // seen only once; it is null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app's session id, from the cookie property loginApp stored. */
    private static String sid() {
        // The regex keeps the value of a cookie of the form sid=VALUE or sid=VALUE;. A property
        // that does not match comes back unchanged.
        return AppContext.getInstance().getProperty("cookie").replaceAll("^sid=([^;]*);?$", "$1");
    }

    private static User userOf(String[] login) {
        // Parses the login JSON reply held at index 1 of what register gives.
        return JsonUtils.toBean(LoginBean.class, login[1].getBytes(StandardCharsets.UTF_8)).getData().getUser();
    }

    private static int idOf(String[] login) {
        return userOf(login).getId();
    }

    /** The user as the server holds it, seen by the app's session. */
    private static User serverUser(int id) throws Exception {
        // The detail is fetched with the logged-in session, so fields such as the relation type
        // are as this user sees them.
        return JsonUtils.toBean(UserDetail.class, call(sid(), "user/getDetail", "userid", "" + id)
                .getBytes(StandardCharsets.UTF_8)).getUser();
    }

    private static void writeImage(File file) throws Exception {
        // The parent directory is created first, because the crop's output path may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
