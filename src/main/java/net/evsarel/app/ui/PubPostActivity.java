/*
 * Composes and sends a wall post with text, emoji, an optional photo, an anonymity switch and an
 * optional address. Sending starts in toPubPost, which builds a Post and calls BbqApi.pubPost; the
 * response handler mHandler then either closes the screen, or first uploads imgFile using the key
 * and token from the server's reply. Photos come from the gallery or the camera after a runtime
 * permission grant. They are decoded on a worker thread into a preview that is posted to handler,
 * and a resized copy becomes imgFile. Location is requested at startup through the same permission
 * callbacks, and the listener fills the address field and lat/lng, which are attached only when
 * the field holds a real address.
 */
package net.evsarel.app.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.viewpagerindicator.CirclePageIndicator;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import butterknife.BindView;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.api.ApiHttpClient;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.bean.Post;
import net.evsarel.app.bean.RegisterResult;
import net.evsarel.app.dialog.DialogHelper;
import net.evsarel.app.emoji.Emoji;
import net.evsarel.app.emoji.EmojiEditText;
import net.evsarel.app.emoji.EmojiHelper;
import net.evsarel.app.emoji.EmojiViewPagerAdapter;
import net.evsarel.app.emoji.SoftKeyboardStateHelper;
import net.evsarel.app.ui.base.BaseActivity;
import net.evsarel.app.util.FileUtils;
import net.evsarel.app.util.ImageUtils;
import net.evsarel.app.util.JsonUtils;
import net.evsarel.app.util.StringUtils;
import net.evsarel.app.util.TDevice;
import net.evsarel.app.widget.tooglebutton.ToggleButton;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements the emoji page callbacks and the keyboard open/close callbacks so that the emoji
 * panel and the soft keyboard can take each other's place.
 */
public class PubPostActivity extends BaseActivity implements EmojiViewPagerAdapter.OnClickEmojiListener,
        SoftKeyboardStateHelper.SoftKeyboardStateListener {
    /**
     * Minimum gap in milliseconds between two accepted send taps. For example, a tap 2500 ms after
     * an accepted one is dropped, while one 3001 ms after it is sent.
     */
    public final static int MIN_CLICK_DELAY_TIME = 3000;
    /**
     * Keyboard height in pixels, used to size the emoji panel; while it is 0 the panel falls back
     * to 180dp.
     */
    private int mCurrentKeyboardHeigh;
    /**
     * Set when the emoji button asks for the panel while the keyboard may still be up, so the
     * keyboard-closed callback knows to open the panel; showEmojiPanel clears it.
     */
    private boolean mNeedHideEmoji;
    /**
     * Kept current by the keyboard callbacks; decides whether a panel toggle must go through the
     * keyboard first.
     */
    private boolean mIsKeyboardVisible;
    private SoftKeyboardStateHelper mKeyboardHelper;
    private EmojiViewPagerAdapter mPagerAdapter;
    /**
     * Absolute path of the full-size photo. It is set from the gallery result or before the camera
     * starts, and read back in onActivityResult to build the preview and the upload copy.
     */
    private String theLarge;
    /**
     * Path of the resized copy that imgFile points to.
     */
    private String theThumbnail;
    // 图片封装为了file
    private File imgFile;
    @BindView(R.id.et_post_content)
    EmojiEditText mEtPostContent;
    @BindView(R.id.iv_clear)
    ImageView mIvClear;
    @BindView(R.id.iv_img)
    ImageView mIvImg;
    @BindView(R.id.iv_emoji)
    ImageView mIvEmoji;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.indicator)
    CirclePageIndicator mIndicator;
    @BindView(R.id.ly_emoji)
    LinearLayout mLyEmoji;

    @BindView(R.id.tb_niming)
    ToggleButton mTbNiming;
    @BindView(R.id.tv_location)
    TextView mLocation;
    @BindView(R.id.tb_location)
    ToggleButton mTbLocation;
    @BindView(R.id.rl_tool_bar)
    RelativeLayout mRlToolBar;

    /**
     * Taken from the launch intent. When either is non-empty, the post is addressed to that
     * person: the anonymity controls are hidden, the text is prefilled, and both values are sent
     * with the post.
     */
    private String name;
    private String mobile;
    /**
     * Placeholder texts for the location field. One is shown after location is turned off and the
     * other while the first fix is pending; toPubPost treats either one as no address.
     */
    private String gpsLocationArea;
    private String gpsLocating;

    /**
     * Main-thread handler that receives the decoded preview from the onActivityResult worker
     * thread; only what 1 with a non-null bitmap updates the image and reveals the clear button.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1 && msg.obj != null) {
                mIvImg.setImageBitmap((Bitmap) msg.obj);
                mIvImg.setVisibility(View.VISIBLE);
                mIvClear.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * True until the first location permission grant. That grant builds the location client, and
     * later grants toggle location off or on instead.
     */
    private boolean firstIniLocation = true;
    /**
     * Coordinates of the last received fix, sent only together with a real address.
     */
    private double lat;
    private double lng;

    /**
     * Callbacks for the post request. The wait dialog shown in onStart stays up through any image
     * upload and is hidden by finishPubPost or by a failure branch.
     */
    private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
            super.onStart();
            showWaitDialog("正在往墙上贴...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            // The reply carries both the result status and, for image posts, the upload key and
            // token read by uploadImgFile.
            RegisterResult registerResult = JsonUtils.toBean(RegisterResult.class,bytes);
            if (registerResult.getResult().OK()) {
                // 本地图片进行上传
                if (imgFile == null) {
                    finishPubPost(registerResult);
                } else {
                    uploadImgFile(registerResult);
                }
            } else {
                hideWaitDialog();
                AppContext.showShortToast(registerResult.getResult().getMessage());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            hideWaitDialog();
            AppContext.showShortToast("抱歉发帖失败");
        }
    };

    /**
     * Created on the first location grant and null until then, which onDestroy checks.
     */
    private LocationClient locationClient;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_pub_post;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        setActionBarTitle(R.string.actionbar_title_papgers);
        // A just_text launch hides the image picker, so imgFile stays null and the post is sent as
        // text only.
        if (getIntent().getBooleanExtra("just_text", false)) {
            findViewById(R.id.iv_img).setVisibility(View.GONE);
        }
        name = getIntent().getStringExtra("name");
        mobile = getIntent().getStringExtra("mobile");
        if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(mobile)) {
            // mobile can be null when only a name was passed. Every non-digit is stripped; for
            // example, "12-34 56" becomes "123456".
            if (mobile != null) {
                mobile = mobile.replaceAll("\\D", "");
            }
            mTbNiming.setVisibility(View.GONE);
            findViewById(R.id.tv_niming).setVisibility(View.GONE);
            AppContext.showShortToast("表白的内容自己写才是最有诚意哦~o(^^o)");
            // The prefix is name when it is non-null, otherwise mobile. A name that is empty but
            // non-null gives an empty prefix before the comma.
            mEtPostContent.setText((name != null ? name : mobile) + "," + getString(R.string.i_want_to_tell_u));
            mEtPostContent.setSelection(mEtPostContent.getText().length());
        }
        initEmjio();
        mIvImg.setOnClickListener(this);
        mIvClear.setOnClickListener(this);
        mIvEmoji.setOnClickListener(this);
        findViewById(R.id.ll_location).setOnClickListener(this);
        // Watches the content field and reports keyboard open and close to this activity's
        // listener methods.
        mKeyboardHelper = new SoftKeyboardStateHelper(
                findViewById(R.id.et_post_content));
        mKeyboardHelper.addSoftKeyboardStateListener(this);
        gpsLocationArea = getResources().getString(R.string.gps_location_area);
        gpsLocating = getResources().getString(R.string.gps_locating);
        mTbLocation.setOnClickListener(this);
        // The toggle starts on, matching the automatic location lookup that initData starts.
        mTbLocation.setToggleOn();
    }

    /**
     * Copies every emoji from the helper's map, sorts them, and splits them into pages of 20 for
     * the view pager.
     */
    private void initEmjio() {
        Map<String, Emoji> qq_emojis_nos = EmojiHelper.qq_emojis_nos;
        EmojiHelper.initEmojis();
        List<Emoji> list = new ArrayList<Emoji>();
        for (String key : qq_emojis_nos.keySet()) {
            Emoji emoji = qq_emojis_nos.get(key);
            Emoji e = new Emoji(emoji.getResId(), emoji.getValue(),
                    emoji.getValueNo(), emoji.getIndex());
            list.add(e);
        }
        // Sorting by Emoji's own ordering makes the page layout independent of the map's iteration
        // order.
        Collections.sort(list);
        List<List<Emoji>> emList = new ArrayList<List<Emoji>>();
        List<Emoji> tempList = null;
        // dropThisTime ends up true only when the last emoji exactly filled a page, so there is no
        // partial page left to append. For example, 45 emojis give pages of 20, 20 and 5, while 40
        // give two full pages.
        boolean dropThisTime = false;
        int maxCountInPage = 20;
        int count = 0;
        for (Emoji em : list) {
            if (count == 0) {
                tempList = new ArrayList<>();
            }
            tempList.add(new Emoji(em.getResId(), em.getValue(), em
                    .getValueNo()));
            count++;
            if (count == maxCountInPage) {
                dropThisTime = true;
                emList.add(tempList);
                count = 0;
            } else {
                dropThisTime = false;
            }
        }
        // tempList is still null when the map was empty, so no page is added.
        if (!dropThisTime && tempList != null) {
            emList.add(tempList);
        }
        int panelHeight = caculateEmojiPanelHeight();
        mPagerAdapter = new EmojiViewPagerAdapter(this, emList, panelHeight,
                this);
        mViewPager.setAdapter(mPagerAdapter);
        mIndicator.setViewPager(mViewPager);
    }

    /**
     * The panel height is the keyboard height minus 20dp, and each of the three emoji rows gets a
     * third of it. For example, at 2 px per dp with no known keyboard height: 360 − 40 = 320 px
     * for the panel and 106 px per row.
     */
    private int caculateEmojiPanelHeight() {
        if (mCurrentKeyboardHeigh == 0) {
            mCurrentKeyboardHeigh = TDevice.dp2px(this, 180);
        }
        int panelHeight = mCurrentKeyboardHeigh - TDevice.dp2px(this, 20);

        int elementHeight = panelHeight / 3;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, panelHeight);
        mViewPager.setLayoutParams(linearParams);
        // The adapter is still null on the first call from initEmjio, which passes the returned
        // height to the adapter's constructor instead.
        if (mPagerAdapter != null) {
            mPagerAdapter.setEmojiHeight(elementHeight);
        }
        return elementHeight;
    }

    /**
     * 右上角发射按钮
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pub_posts_menu, menu);
        return true;
    }

    private long lastClickTime = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.public_menu_send) {
            // Taps closer together than MIN_CLICK_DELAY_TIME are ignored, so a double tap cannot
            // send the post twice.
            long currentClickTime = Calendar.getInstance().getTimeInMillis();
            if ((currentClickTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentClickTime;
                toPubPost();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_img:
                showSelectOption();
                break;
            case R.id.iv_clear:
                // Clearing imgFile makes the next send text-only; theLarge and the files on disk
                // are left as they are.
                imgFile = null;
                mIvClear.setVisibility(View.GONE);
                mIvImg.setImageResource(R.drawable.pic_bg);
                break;
            case R.id.tb_location:
                doLocation();
                break;
            case R.id.iv_emoji:
                // When the panel is hidden and the keyboard is up, the keyboard is closed and
                // onSoftKeyboardClosed opens the panel because of the flag. Otherwise the panel
                // opens at once.
                if (mLyEmoji.getVisibility() == View.GONE) {
                    // 键盘显示时，需要隐藏键盘，然后显示
                    mNeedHideEmoji = true;
                    tryShowEmojiPanel();
                } else {
                    // 键盘隐藏时，需要先显示，控制首次显示
                    tryHideEmojiPanel();
                }
                break;
            case R.id.ll_location:
                doLocation();
                break;
        }
    }

    private void tryShowEmojiPanel() {
        if (mIsKeyboardVisible) {
            TDevice.hideSoftKeyboard(getCurrentFocus());
        } else {
            showEmojiPanel();
        }
    }

    private void showEmojiPanel() {
        mNeedHideEmoji = false;
        mLyEmoji.setVisibility(View.VISIBLE);
    }

    private void tryHideEmojiPanel() {
        if (!mIsKeyboardVisible) {
            TDevice.showSoftKeyboard(mEtPostContent);
        } else {
            hideEmojiPanel();
        }
    }

    private void hideEmojiPanel() {
        if (mLyEmoji.getVisibility() == View.VISIBLE) {
            mLyEmoji.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeight) {
        // Opening the keyboard always hides the panel, so the two never show at the same time.
        mIsKeyboardVisible = true;
        hideEmojiPanel();
    }

    @Override
    public void onSoftKeyboardClosed() {
        mIsKeyboardVisible = false;
        // Opens the panel only when the emoji button started the keyboard closing, not on every
        // close.
        if (mNeedHideEmoji) {
            showEmojiPanel();
        }
    }

    @Override
    public void onEmojiClick(Emoji emoji) {
        mEtPostContent.insertEmoji(emoji);
    }

    @Override
    public void onDelete() {
        mEtPostContent.delete();
    }

    /**
     * 从相册里选择还是现场拍照
     */
    private void showSelectOption() {
        // The chosen option index goes to goToSelectPhoto, where 0 means the gallery and 1 means
        // the camera.
        DialogHelper.getSelectDialog(this,
                "选择", getResources().getStringArray(R.array.avatar_option),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToSelectPhoto(which);
                    }
                }).show();
    }

    private void goToSelectPhoto(int which) {
        switch (which) {
            case 0:
                // The gallery or camera is opened only later, by grantedAction, after the
                // permission is granted.
                requestReadExternalStoragePermission();
                break;
            case 1:
                requestCameraPermission();
                break;
        }
    }

    private void openPhotoAlbum() {
        // Below KitKat a GET_CONTENT chooser is used, otherwise ACTION_PICK on external images.
        // Both use request code 0, which onActivityResult treats as a gallery result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // 安卓4.4以下版本
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
        } else {
            // 安卓4.4及以上版本
            Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
        }
    }

    /**
     * 权限申请通过后的处理
     */
    private Action grantedAction = new Action() {
        @Override
        public void onAction(List<String> permissions) {
            // Each request asks for a single permission, so the granted list tells which flow to
            // continue.
            if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openPhotoAlbum();

            } else if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // The first grant, from the startup lookup, builds the client and locates. Later
                // grants come from a tap on the toggle or row, so they flip the current state.
                if (firstIniLocation) {
                    firstIniLocation = false;
                    iniLocation();
                } else {
                    if (mTbLocation.isToggleOn()) {
                        turnOffLocation();
                    } else {
                        turnOnLocation();
                    }
                }
            } else if (permissions.contains(Manifest.permission.CAMERA)) {
                openCamera();
            }
        }
    };

    /**
     * 权限被拒绝后的处理
     */
    private Action deniedAction = new Action() {
        @Override
        public void onAction(List<String> permissions) {
            // hasAlwaysDeniedPermission decides between a short toast and a dialog that can open
            // the app's settings page, since the system will no longer prompt.
            if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (!AndPermission.hasAlwaysDeniedPermission(PubPostActivity.this, permissions)) {
                    AppContext.showShortToast("获取访问外部存储权限失败");
                } else {
                    new AlertDialog.Builder(PubPostActivity.this).setTitle("温馨提示")
                            .setMessage("您已拒绝了读取外部存储权限，如果您要选择相册图片，请在设置->应用->表白墙->权限中开启读取外部存储权限。")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TDevice.openAppDetailSettingIntent(PubPostActivity.this);
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).setCancelable(false).show();
                }
            }
            if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (!AndPermission.hasAlwaysDeniedPermission(PubPostActivity.this, permissions)) {
                    AppContext.showShortToast("获取位置权限失败");
                } else {
                    new AlertDialog.Builder(PubPostActivity.this).setTitle("温馨提示")
                            .setMessage("您已拒绝了获取位置权限，如果您发送表白时需要附带地址，请在设置->应用->表白墙->权限中开启获取位置权限。")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TDevice.openAppDetailSettingIntent(PubPostActivity.this);
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).setCancelable(false).show();
                }
            } else if (permissions.contains(Manifest.permission.CAMERA)) {
                if (!AndPermission.hasAlwaysDeniedPermission(PubPostActivity.this, permissions)) {
                    AppContext.showShortToast("获取相机权限失败");
                } else {
                    new AlertDialog.Builder(PubPostActivity.this).setTitle("温馨提示")
                            .setMessage("您已拒绝了获取相机权限，将不能使用拍照功能，请在设置->应用->表白墙->权限中开启相机权限。")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TDevice.openAppDetailSettingIntent(PubPostActivity.this);
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).setCancelable(false).show();
                }
            }
        }
    };

    private Rationale rationaleListener = new Rationale() {

        @Override
        public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
            // Shown when the permission was refused before. "Allow" continues the request through
            // executor.execute, and "Refuse" cancels it.
            if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(PubPostActivity.this).setTitle("温馨提示")
                        .setMessage("您已拒绝过访问外部存储权限，如果不能访问外部存储，将不能选择相册图片")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                executor.execute();
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                executor.cancel();
                            }
                        }).setCancelable(false).show();
            } else if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(PubPostActivity.this).setTitle("温馨提示")
                        .setMessage("您已拒绝过获取位置权限，如果不能获取位置，发送表白时将不能附带您的地址。")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                executor.execute();
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                executor.cancel();
                            }
                        }).setCancelable(false).show();
            } else if (permissions.contains(Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(PubPostActivity.this).setTitle("温馨提示")
                        .setMessage("您已拒绝过获取相机权限，没有相机权限将不能拍照。")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                executor.execute();
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                executor.cancel();
                            }
                        }).setCancelable(false).show();
            }
        }
    };

    /**
     * 获取外部存储权限
     */
    private void requestReadExternalStoragePermission() {
        // The result arrives in grantedAction or deniedAction, with rationaleListener shown first
        // when it applies.
        AndPermission.with(this)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale(rationaleListener)
                .onGranted(grantedAction)
                .onDenied(deniedAction)
                .start();
    }

    /**
     * 获取相机权限
     */
    private void requestCameraPermission() {
        AndPermission.with(this)
                .permission(Manifest.permission.CAMERA)
                .rationale(rationaleListener)
                .onGranted(grantedAction)
                .onDenied(deniedAction)
                .start();
    }

    /**
     * 打开相机拍照
     */
    private void openCamera() {
        // savePath stays empty when external storage is not mounted, and the check below then
        // stops before starting the camera.
        String savePath = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/bbq/Camera/";
            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }

        // 没有挂载SD卡，无法保存文件
        if (StringUtils.isEmpty(savePath)) {
            AppContext.showShortToast("无法保存照片，请检查SD卡是否挂载");
            return;
        }

        // The file name is osc_ followed by a fourteen-digit timestamp down to the second.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        String fileName = "osc_" + timeStamp + ".jpg";// 照片命名
        File out = new File(savePath, fileName);
        Uri uri = Uri.fromFile(out);

        // Stored because the camera writes to the given URI, and request code 1 in
        // onActivityResult loads the photo from this path rather than from the returned intent.
        theLarge = savePath + fileName;// 该照片的绝对路径

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent imageReturnIntent) {
        // A cancelled or failed pick or capture leaves the current image and imgFile unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Decoding and file writing run on a worker thread, and the views are touched only through
        // handler.
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Request code 0 comes from openPhotoAlbum.
                if (requestCode == 0) {
                    if (imageReturnIntent == null) {
                        return;
                    }
                    String selectedImagePath = null;
                    Uri selectedImageUri = imageReturnIntent.getData();
                    if (selectedImageUri != null) {
                        selectedImagePath = ImageUtils.getImagePath(
                                selectedImageUri, PubPostActivity.this);
                    }

                    // When the URI cannot be resolved to a file path, the bitmap is loaded from
                    // the URI itself and theLarge is cleared, so no earlier pick is used.
                    if (selectedImagePath != null) {
                        theLarge = selectedImagePath;
                    } else {
                        theLarge = null;
                        bitmap = ImageUtils.loadPicasaImageFromGalley(
                                selectedImageUri, PubPostActivity.this);
                    }

                    // On API levels from ECLAIR_MR1 up, the system micro thumbnail is tried first,
                    // looked up by the file name of theLarge.
                    if (AppContext.isMethodsCompat(android.os.Build.VERSION_CODES.ECLAIR_MR1)) {
                        String thumbPath = FileUtils.getFileName(theLarge);
                        if (thumbPath != null) {
                            bitmap = ImageUtils.loadImgThumbnail(
                                    PubPostActivity.this, thumbPath,
                                    MediaStore.Images.Thumbnails.MICRO_KIND);
                        }
                    }
                    // If no thumbnail was found, the full image is decoded at 100 by 100 for the
                    // preview.
                    if (bitmap == null && !StringUtils.isEmpty(theLarge)) {// 剪切图片
                        bitmap = ImageUtils.loadImgThumbnail(theLarge, 100,
                                100);
                    }

                } else if (requestCode == 1) {
                    // A camera result does not read the intent; it relies on theLarge having been
                    // set by openCamera.
                    if (!StringUtils.isEmpty(theLarge)) {
                        bitmap = ImageUtils.loadImgThumbnail(theLarge, 100,
                                100);
                    }
                }

                // Without a preview bitmap nothing changes, so imgFile keeps its previous value.
                if (bitmap != null) {
                    // 存放照片的文件夹
                    String savePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/bbq/Camera/";
                    File savedir = new File(savePath);
                    if (!savedir.exists()) {
                        savedir.mkdirs();
                    }

                    // For example, a picked .../DCIM/a.jpg gets an upload copy
                    // .../bbq/Camera/thumb_a.jpg. Picking that thumb_a.jpg itself reuses it
                    // instead of producing thumb_thumb_a.jpg.
                    String largeFileName = FileUtils.getFileName(theLarge);
                    String largeFilePath = savePath + largeFileName;
                    // 判断是否已存在缩略图
                    if (largeFileName.startsWith("thumb_")
                            && new File(largeFilePath).exists()) {
                        theThumbnail = largeFilePath;
                        imgFile = new File(theThumbnail);
                    } else {
                        // 生成上传的800宽度的图片
                        String thumbFileName = "thumb_" + largeFileName;
                        theThumbnail = savePath + thumbFileName;
                        // A copy left by an earlier pick of the same file name is reused rather
                        // than regenerated.
                        if (new File(theThumbnail).exists()) {
                            imgFile = new File(theThumbnail);
                        } else {
                            // The upload copy is 800 wide at quality 80. If creation throws,
                            // imgFile and the preview keep their previous values.
                            try {
                                ImageUtils.createImageThumbnail(PubPostActivity.this, theLarge,
                                        theThumbnail, 800, 80);
                                imgFile = new File(theThumbnail);
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                    // what 1 matches the check in handler.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 响应发帖操作
     */

    private void toPubPost() {
        if (!TDevice.hasInternet()) {
            AppContext.showShortToast("网络有问题喔~~~");
            return;
        }

        String content = mEtPostContent.getText().toString();
        // Empty text stops the send before any request, even when a photo is attached.
        if (content == null || TextUtils.isEmpty(content)) {
            AppContext.showShortToast("描绘你此刻的情感状态~~~");
            return;
        }

        String fileSuffix = null;
        Post post = new Post();
        post.setContent(content);

        // Post type 2 marks an image post and sends the image's file suffix; type 1 is text only
        // with a null suffix.
        if (imgFile != null) {
            post.setPostType(2);
            //提取图片的文件后缀
            fileSuffix = FileUtils.getFileSuffix(imgFile.getAbsolutePath());
        } else {
            post.setPostType(1);
        }

        if (mTbNiming.isToggleOn()) {
            post.setIsanonymous(1);
        } else {
            post.setIsanonymous(0);
        }

        // Only a real address is sent. The empty text and both placeholders mean there is no fix,
        // and lat/lng are left unset on the post.
        if (!TextUtils.isEmpty(mLocation.getText().toString()) &&
                !mLocation.getText().toString().equals(gpsLocating) &&
                !mLocation.getText().toString().equals(gpsLocationArea)) {
            post.setLocation(mLocation.getText().toString());
            post.setLatitude(lat);
            post.setLongitude(lng);
        }

        // Both fields are sent together when either one is present, so one of them may be null.
        if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(mobile)) {
            post.setBbName(name);
            post.setBbMobile(mobile);
        }

        // The server's reply is handled by mHandler, which may go on to upload the image.
        BbqApi.pubPost(post, fileSuffix, mHandler);
    }

    /**
     * 发表带图片的帖子
     */

    private void uploadImgFile(RegisterResult registerResult) {
        // Uses the key and token from the post reply. If either is missing, the dialog is hidden
        // without a message and the screen stays open.
        UploadManager uploadManager = ApiHttpClient.getUploadManager();
        String key = registerResult.getData().getKey();
        String uptoken = registerResult.getData().getUptoken();
        if (key == null || uptoken == null) {
            hideWaitDialog();
            return;
        }
        // finishPubPost runs once the image is stored; a failed upload says so and leaves the
        // screen open.
        uploadManager.put(imgFile, registerResult.getData().getKey(), registerResult.getData().getUptoken(),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info.isOK()) {
                            finishPubPost(registerResult);
                        } else {
                            // a failure is reported on the uploader's own thread
                            runOnUiThread(() -> {
                                hideWaitDialog();
                                AppContext.showShortToast("图片上传失败");
                            });
                        }
                    }
                }, null);
    }

    /**
     * Shows the server's message and closes the screen; it is reached after a text-only success or
     * after a successful image upload.
     */
    private void finishPubPost(RegisterResult registerResult) {
        hideWaitDialog();
        AppContext.showShortToast(registerResult.getResult().getMessage());
        finish();
    }

    @Override
    public void initData() {
        // Requests location permission at startup; the first grant reaches iniLocation through
        // grantedAction.
        doLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A lookup still running when the screen closes is stopped here.
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /**
     * Runs once, on the first grant: it builds the client, attaches the listener, and starts the
     * first lookup without a wait dialog.
     */
    private void iniLocation() {
        // 声明LocationClient类
        locationClient = new LocationClient(getApplicationContext());
        // 注册监听函数
        locationClient.registerLocationListener(myListener);
        // 定位
        getLocation(true);
    }

    private void turnOffLocation() {
        // Setting the off placeholder text also keeps toPubPost from attaching an address.
        mTbLocation.setToggleOff();
        mLocation.setText(gpsLocationArea);
    }

    private void turnOnLocation() {
        mTbLocation.setToggleOn();
        // Later lookups show a wait dialog, which the listener hides.
        getLocation(false);
    }

    private void doLocation() {
        requestLocationPermission();
    }

    private void getLocation(boolean iniLocating) {
        // Without a network connection location is switched off instead of starting the client.
        if (!TDevice.hasInternet()) {
            AppContext.showShortToast("网络有问题喔~~~");
            turnOffLocation();
            return;
        }

        if (!iniLocating) {
            showWaitDialog("正在获取地址...");
        } else {
            mLocation.setText(gpsLocating);
        }
        // The options are applied again before every start of the client.
        initLocation();
        locationClient.start();
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
        option.setCoorType("bd09ll");// 返回百度经纬度坐标
        // A 1000 ms span makes the client keep requesting fixes, which is why the listener stops
        // it after the first non-null fix.
        option.setScanSpan(1000);// 发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);// 需要地址信息
        locationClient.setLocOption(option);
    }

    /**
     * Registered on the client in iniLocation.
     */
    private BDLocationListener myListener = new MyBDLocationListener();

    private void requestLocationPermission() {
        // Shares grantedAction with the photo flows, which tells location apart by the permission
        // in the granted list.
        AndPermission.with(this)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .rationale(rationaleListener)
                .onGranted(grantedAction)
                .onDenied(deniedAction)
                .start();
    }

    /**
     * 接受位置信息
     */
    public class MyBDLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The wait dialog is hidden on every callback. A null location leaves the client
            // running, so a later scan can still deliver a fix.
            hideWaitDialog();
            // 判断location是否为空
            if (location == null) {
                return;
            }
            locationClient.stop();
            // 显示地址并记录经纬度
            if (mLocation != null) {
                mLocation.setText(location.getAddrStr());
                lat = location.getLatitude();
                lng = location.getLongitude();
            }
        }
    }
}
