/*
 * Drives the publish flow through Robolectric: the publish chooser on the main screen, the text
 * and photo composer, and the voice composer. Each one runs against the test server, and the
 * server's stored posts are read back by reflection. A test first sets up the app's state
 * (permissions, last location, a logged-in user, files on disk). It then presses views or shadow
 * menu items and waits on the main looper or on the HTTP client's pool before it asserts on toasts
 * and on the server's posts. The choose, pick and send helpers each idle the main looper after
 * their click, so dialogs and started activities are ready for the next step. Contacts and
 * PlaceGeocoder give the screens fixed contacts and a fixed address.
 */
package net.evsarel.app;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.evsarel.app.api.ApiHttpClient;
import net.evsarel.app.ui.ContactListActivity;
import net.evsarel.app.ui.LoginActivity;
import net.evsarel.app.ui.MainActivity;
import net.evsarel.app.ui.PostRecordActivity;
import net.evsarel.app.ui.PubPostActivity;
import net.evsarel.app.ui.fragment.PostsFragment;
import net.evsarel.app.widget.RecordButton;
import net.evsarel.app.widget.tooglebutton.ToggleButton;

import com.qiniu.android.http.ResponseInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.BbqServer;

public class PublishTest extends AppTestBase {

    /**
     * Robolectric's application for this test instance; tests use it to grant permissions, reach
     * the LocationManager and find the cache directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void publishButtonOpensTextOrVoiceComposerAndSendsLoggedOutUsersToLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No user is logged in here: options 0 and 1 still open the two composers, and only option
        // 2, the contact post, is sent to the login screen with a toast.
        assertEquals(PubPostActivity.class.getName(), choose(main, 0).getComponent().getClassName());
        assertEquals(PostRecordActivity.class.getName(), choose(main, 1).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), choose(main, 2).getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("需要登录"));
    }

    @Test
    public void contactPostIsAddressedToThePickedContact() throws Exception {
        // The login comes before the main screen is built, so option 2 passes the login check and
        // reaches the contacts permission step.
        loginApp("ann", "13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // refused for good: the way to the settings
        assertNull(choose(main, 2));
        assertEquals("去设置", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // refused before: the rationale; refusing again only says so
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, true);
        assertNull(choose(main, 2));
        // The negative button only posts its toast, so the looper must run before the toast can be
        // read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取联系人权限失败", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(READ_CONTACTS);
        // The provider is registered under the contacts authority, so the contact list's query
        // reaches Contacts.query and sees its two rows.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        assertEquals(ContactListActivity.class.getName(), choose(main, 2).getComponent().getClassName());
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_CONTACT, pick.requestCode);
        // The contact list is built from the very intent the main screen started, so it sees the
        // same extras.
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, pick.intent).setup().get();
        ListView list = contacts.findViewById(R.id.lv_contacts);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is Cy with the number "138-0000 0003"; the server later holds 13800000003, so the
        // dashes and the space never reach the post.
        shadowOf(list).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());

        // The result is delivered against the pick intent, so the main screen treats it as the
        // REQUEST_CONTACT answer and starts the composer captured next.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        Intent express = shadowOf(main).getNextStartedActivity();
        PubPostActivity post = Robolectric.buildActivity(PubPostActivity.class, express).setup().get();
        // A post addressed to a contact hides the anonymity toggle and fills the text with the
        // contact's name.
        assertEquals(View.GONE, post.findViewById(R.id.tb_niming).getVisibility());
        assertEquals("Cy,我想对你说：", ((TextView) post.findViewById(R.id.et_post_content)).getText().toString());
        send(post);
        waitFor(post::isFinishing);
        // The server gives the first post of a test id 1, and held reads its fields by that id.
        assertEquals("Cy", held(1, "name"));
        assertEquals("13800000003", held(1, "mobile"));
    }

    /**
     * PlaceGeocoder replaces Geocoder, so any coordinates resolve to the one address asserted
     * below.
     */
    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void textPostKeepsAnonymityPlaceAndEmojiAndIsSentOnceWithinThreeSeconds() throws Exception {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.5);
        here.setLongitude(114.3);
        // The last known GPS fix is set before the screen is built, so the screen can find it when
        // it starts.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        PubPostActivity a = Robolectric.buildActivity(PubPostActivity.class).setup().get();
        TextView place = a.findViewById(R.id.tv_location);
        // The address appears asynchronously. Turning the location toggle off resets the label at
        // once, and turning it back on waits for the same address again.
        waitFor(() -> "江汉路1号".equals(place.getText().toString()));
        a.findViewById(R.id.tb_location).performClick();
        assertEquals("所在位置", place.getText().toString());
        a.findViewById(R.id.tb_location).performClick();
        waitFor(() -> "江汉路1号".equals(place.getText().toString()));

        ToggleButton anonymous = a.findViewById(R.id.tb_niming);
        anonymous.performClick();
        assertTrue(anonymous.isToggleOn());

        EditText text = a.findViewById(R.id.et_post_content);
        text.setText("hi");
        // Placing the cursor at the end (position 2 of "hi") makes each emoji go in after the
        // text.
        text.setSelection(2);
        a.findViewById(R.id.iv_emoji).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ly_emoji).getVisibility());
        ViewPager pager = a.findViewById(R.id.view_pager);
        waitFor(() -> pager.getChildCount() > 0);
        // The emoji pager's first page is a GridView, and clicks go to it directly.
        GridView grid = (GridView) pager.getChildAt(0);
        // Cells 0 and 1 are pressed, then the grid's last cell (count - 1). The expected text
        // holds a single tag, so the last two presses together leave only the first emoji.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        assertEquals("hi[微笑]", text.getText().toString());

        // Two sends right after each other; the one post counted below shows the second send is
        // dropped inside the three-second window.
        send(a);
        send(a);
        // The wait covers both the screen closing and the pool going idle, so a duplicate request
        // would have reached the server before the posts are counted.
        waitAllAnswered(a);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, postCount());
        assertEquals("hi[微笑]", held(1, "content"));
        // Type 1 is the text post, type 2 the photo post in the photo test, and type 3 the voice
        // post.
        assertEquals(1, held(1, "type"));
        assertEquals(true, held(1, "anonymous"));
        assertEquals("江汉路1号", held(1, "location"));
        // The latitude comes back as a boxed double and is compared with a tolerance.
        assertEquals(30.5, (double) held(1, "latitude"), 1e-9);
    }

    @Test
    public void emptyTextIsRefusedAndRefusedLocationIsReported() throws Exception {
        PubPostActivity a = Robolectric.buildActivity(PubPostActivity.class).setup().get();
        // No location permission is granted, so the screen asks for it in a dialog at start and
        // the place label keeps its default text.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("获取位置权限"));
        assertEquals("所在位置", ((TextView) a.findViewById(R.id.tv_location)).getText().toString());
        // With empty text the send is refused by a toast; the screen stays open and the server
        // holds no post.
        send(a);
        assertEquals("描绘你此刻的情感状态~~~", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(0, postCount());
    }

    @Test
    public void photoPostSendsThePickedImageToTheUploadStep() throws Exception {
        // The album answer is a file URI, so reading it needs READ_EXTERNAL_STORAGE.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        Uri jpg = photo();
        PubPostActivity a = Robolectric.buildActivity(PubPostActivity.class).setup().get();
        pick(a, jpg);
        // The clear button becomes visible only once the picked image is shown, which makes it the
        // signal that loading finished.
        waitFor(() -> a.findViewById(R.id.iv_clear).getVisibility() == View.VISIBLE);
        // cleared, then an album answer with no file behind it: nothing from the earlier pick comes back
        a.findViewById(R.id.iv_clear).performClick();
        // No provider stands behind this URI, so the album answer has no file to read.
        pick(a, Uri.parse("content://nowhere/1"));
        // Waiting until threadsOf reports zero makes the next check run after the failed load and
        // not before it.
        waitFor(() -> threadsOf(a) == 0);
        assertEquals(View.GONE, a.findViewById(R.id.iv_clear).getVisibility());
        pick(a, jpg);
        waitFor(() -> a.findViewById(R.id.iv_clear).getVisibility() == View.VISIBLE);

        ((TextView) a.findViewById(R.id.et_post_content)).setText("look");
        send(a);
        waitFor(a::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, held(1, "type"));
        assertTrue(((String) held(1, "imageurl")).endsWith(".jpg"));
        // the screen uploads its 800 wide copy of the picked image, and the posts list shows it
        File copy = new File(Environment.getExternalStorageDirectory(), "bbq/Camera/thumb_pick.jpg");
        // The server's post/1.jpg is byte-equal to the screen's scaled copy, not to the 400 x 300
        // original from photo.
        assertArrayEquals(Files.readAllBytes(copy.toPath()), server.file("post/1.jpg"));
        PostsFragment list = BrowseTest.showPosts(1);
        waitFor(() -> BrowseTest.rows(list).getCount() == 1);
        ImageView image = BrowseTest.listView(list).getChildAt(0).findViewById(R.id.iv_image);
        // Picasso hands its results over every 200 ms of the host's clock
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() != null;
        });

        // a token whose policy was changed to another key is refused, and the file stays
        String[] token = call(null, "post/publish", "content", "x", "posttype", "2", "suffix", "jpg")
                .replaceAll(".*\"uptoken\":\"([^\"]*)\".*", "$1").split(":");
        String policy = new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8);
        // Parts 0 and 1 are kept as they are while the policy now names post/1.jpg, so the token's
        // first parts no longer match its policy.
        String forged = token[0] + ":" + token[1] + ":" + Base64.getUrlEncoder().encodeToString(
                policy.replace("post/2.jpg", "post/1.jpg").getBytes(StandardCharsets.UTF_8));
        ResponseInfo[] refused = new ResponseInfo[1];
        // The completion handler only stores the ResponseInfo; the wait below polls for it.
        ApiHttpClient.getUploadManager().put(new byte[] {1}, "post/1.jpg", forged, (key, info, res) -> refused[0] = info, null);
        waitFor(() -> refused[0] != null);
        // The server answers 401, and post/1.jpg still holds the bytes from the earlier upload.
        assertEquals(401, refused[0].statusCode);
        assertArrayEquals(Files.readAllBytes(copy.toPath()), server.file("post/1.jpg"));
    }

    @Test
    public void failedUploadOfPhotoOrVoiceSaysSoAndKeepsTheScreenOpen() throws Exception {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, RECORD_AUDIO);
        PubPostActivity photo = Robolectric.buildActivity(PubPostActivity.class).setup().get();
        pick(photo, photo());
        waitFor(() -> photo.findViewById(R.id.iv_clear).getVisibility() == View.VISIBLE);
        ((TextView) photo.findViewById(R.id.et_post_content)).setText("look");
        // The photo composer fails at its upload with its own toast.
        uploadWhileServerDown(photo, "图片上传失败");

        PostRecordActivity voice = Robolectric.buildActivity(PostRecordActivity.class).setup().get();
        RecordButton button = voice.findViewById(R.id.tweet_btn_record);
        // 2000 ms is long enough to keep a recording; the voice test shows that 500 ms is refused
        // as too short.
        hold(button, 2000);
        // A one-byte file is written where the recorder says it wrote, so the voice upload has a
        // file to send.
        Files.write(new File(button.getCurrentAudioPath()).toPath(), new byte[] {1});
        ((TextView) voice.findViewById(R.id.tweet_edit_record)).setText("hear");
        uploadWhileServerDown(voice, "语音上传失败");
    }

    /** Sends: the server creates the post and goes down before the file is uploaded. */
    private static void uploadWhileServerDown(Activity a, String toast) throws Exception {
        long before = answered();
        shadowOf(a).clickMenuItem(R.id.public_menu_send);
        // The publish request must be answered before the server goes down. Then the post exists
        // and only the file upload meets a dead server.
        waitAnswered(before);
        whileServerDown(() -> {
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            // A failed upload leaves the screen open, so the user can send again.
            assertFalse(a.isFinishing());
        });
    }

    @Test
    public void voicePostIsRecordedPlayedCutAt160AndSentOnce() throws Exception {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        PostRecordActivity a = Robolectric.buildActivity(PostRecordActivity.class).setup().get();
        RecordButton button = a.findViewById(R.id.tweet_btn_record);
        View row = a.findViewById(R.id.tweet_layout_record);
        // A 500 ms press is refused as too short, and the playback row stays hidden.
        hold(button, 500);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row.getVisibility());
        hold(button, 2000);
        assertEquals(View.VISIBLE, row.getVisibility());
        // A 2000 ms press is shown as 02", which is the held time in whole seconds.
        assertEquals("02\"", ((TextView) a.findViewById(R.id.tweet_time_record)).getText().toString());
        assertNotNull(button.getCurrentAudioPath());

        // ShadowMediaPlayer needs media info registered for this path before it can play; the info
        // has a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(button.getCurrentAudioPath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The first click on the row starts playback and the second stops it.
        row.performClick();
        waitFor(() -> button.getAudioUtil().isPlaying());
        row.performClick();
        assertFalse(button.getAudioUtil().isPlaying());

        // Robolectric's recorder writes no file: put one where it says it wrote, as a microphone would
        byte[] voice = "#!AMR\n voice".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(button.getCurrentAudioPath()).toPath(), voice);
        EditText text = a.findViewById(R.id.tweet_edit_record);
        TextView counter = a.findViewById(R.id.tweet_text_record);
        // 150 characters leave 160 - 150 = 10. The 170 typed next are cut to 160, which leaves 0.
        text.setText(new String(new char[150]).replace('\0', 'a'));
        assertEquals("您还可以输入10个字符", counter.getText().toString());
        text.setText(new String(new char[170]).replace('\0', 'b'));
        assertEquals(160, text.getText().length());
        assertEquals("您还可以输入0个字符", counter.getText().toString());

        send(a);
        send(a);
        waitAllAnswered(a);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, postCount());
        assertEquals(3, held(1, "type"));
        assertEquals(false, held(1, "anonymous"));
        assertTrue(((String) held(1, "audiourl")).endsWith(".amr"));
        // The server keeps exactly the bytes written to the recorder's path, under the key
        // post/1.amr.
        assertArrayEquals(voice, server.file("post/1.amr"));
    }

    @Test
    public void voiceScreenWithoutMicrophoneRecordsNothingAndRefusesEmptyText() throws Exception {
        PostRecordActivity a = Robolectric.buildActivity(PostRecordActivity.class).setup().get();
        // Without RECORD_AUDIO the screen asks for the microphone in a dialog at start.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("获取麦克风权限"));
        RecordButton button = a.findViewById(R.id.tweet_btn_record);
        // A press without the permission records nothing: it shows a toast and sets no audio path.
        hold(button, 2000);
        assertEquals("没有录音权限，请先允许录音", ShadowToast.getTextOfLatestToast());
        assertNull(button.getCurrentAudioPath());
        // Empty text is refused before the missing recording is checked.
        send(a);
        assertEquals("描绘你此刻的情感状态~~~", ShadowToast.getTextOfLatestToast());
        // text without a recording (a new screen: one send is taken each 3 seconds)
        PostRecordActivity b = Robolectric.buildActivity(PostRecordActivity.class).setup().get();
        ((TextView) b.findViewById(R.id.tweet_edit_record)).setText("no voice");
        send(b);
        // With text but no recording, the send is refused by its own toast, and no post reaches
        // the server.
        assertEquals("先录一段语音吧~~~", ShadowToast.getTextOfLatestToast());
        assertEquals(0, postCount());
    }

    /** A 400 x 300 JPEG file in the app's cache. */
    private Uri photo() throws Exception {
        // The file name matters: the photo test reads the screen's scaled copy as
        // bbq/Camera/thumb_pick.jpg in external storage.
        File jpg = new File(app.getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // A blank 400 x 300 bitmap saved as JPEG at quality 90; its content is never checked.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(jpg);
    }

    /** Taps the image button, chooses the album and hands the screen the album's answer. */
    private static void pick(PubPostActivity a, Uri picked) {
        a.findViewById(R.id.iv_img).performClick();
        // Item 0 of the image dialog is the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        // The album is started with request code 0, and the answer below is delivered against that
        // intent.
        assertEquals(0, album.requestCode);
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Taps the publish button, picks the option and returns the Activity it started, if any. */
    private static Intent choose(MainActivity main, int option) {
        // The looper runs after the option is clicked, so a permission dialog or a started
        // activity is in place before the next started intent is read; when none was started the
        // result is null.
        main.findViewById(R.id.quick_option).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void send(Activity a) {
        shadowOf(a).clickMenuItem(R.id.public_menu_send);
        // Idling lets the send handler's posted work, such as its toast or its finish, run before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen closed and no request of the app is still under way. */
    private static void waitAllAnswered(Activity a) {
        // The app's HTTP client pool is read as a ThreadPoolExecutor, and its active count tells
        // whether any request is still running.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ApiHttpClient.getHttpClient().getThreadPool();
        waitFor(() -> a.isFinishing() && pool.getActiveCount() == 0);
    }

    /** Presses the record button and lifts the finger millis later, inside the button. */
    private static void hold(View button, long millis) {
        // Both events have down time 1000 and position (0, 0). The up event comes millis later in
        // event time, which makes the press that long: 2000 gives 02".
        button.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(1000, 1000 + millis, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static int postCount() throws Exception {
        return posts().size();
    }

    /** A field of the post the server holds under this id. */
    private static Object held(int id, String field) throws Exception {
        // The server's posts map is keyed by post id, and the field is read by its declared name
        // on whatever class the server stores.
        Object post = posts().get(id);
        Field f = post.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(post);
    }

    private static Map<?, ?> posts() throws Exception {
        // posts is a private field of BbqServer, so it is read by reflection on the shared server
        // instance.
        Field f = BbqServer.class.getDeclaredField("posts");
        f.setAccessible(true);
        synchronized (server) {
            return (Map<?, ?>) f.get(server);
        }
    }

    /** The phone's contacts. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns follow the caller's projection. Each row has three values, and
            // MatrixCursor rejects a row whose length differs from the column count, so the query
            // must ask for exactly three columns, in the order id, name, number.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{1, "Bo", "13800000002"});
            c.addRow(new Object[]{2, "Cy", "138-0000 0003"});
            return c;
        }

        /**
         * Only query gives data; the type, insert, delete and update calls answer null or 0 and
         * change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A Geocoder that knows an address for every place. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * The latitude, longitude and max are ignored: every lookup answers one address with that
         * single line.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "江汉路1号");
            return Collections.singletonList(address);
        }
    }
}
