/*
 * Lets the user record a voice clip, type a caption of at most MAX_LEN characters, optionally
 * attach a location from the Baidu location SDK, and publish the result as a post. Pressing send
 * runs toPubPost, which validates input and calls BbqApi.pubPost; mHandler then reads the
 * RegisterResult and, when it is OK, uploads the recording with the key and upload token it
 * carries before finshPubPost closes the screen. Location and microphone access both go through
 * AndPermission and share one granted, denied and rationale callback, told apart by the permission
 * in the list. The location flow shares lat, lng, the mLocation text and firstIniLocation with
 * toPubPost, where placeholder texts mean that no address is attached.
 */
package net.evsarel.app.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.Calendar;
import java.util.List;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.api.ApiHttpClient;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.bean.Post;
import net.evsarel.app.bean.RegisterResult;
import net.evsarel.app.ui.base.BaseActivity;
import net.evsarel.app.util.JsonUtils;
import net.evsarel.app.util.TDevice;
import net.evsarel.app.widget.RecordButton;
import net.evsarel.app.widget.RecordButtonUtil;
import net.evsarel.app.widget.tooglebutton.ToggleButton;

import org.apache.http.Header;
import org.json.JSONObject;

public class PostRecordActivity extends BaseActivity {


    /********
     * 录音
     *****************/
    public final static int LOCATION_CODE = 101;
    /**
     * Milliseconds that must pass between two accepted send taps; taps at 0 ms and 2500 ms send
     * once, while a tap at 3001 ms sends again.
     */
    public final static int MIN_CLICK_DELAY_TIME = 3000;
    /**
     * Caption limit used both by the remaining-characters counter and by the truncation in
     * afterTextChanged; it is a mutable static, so a change affects every instance.
     */
    public static int MAX_LEN = 160;
    /**
     * Set once at the end of initView and read in starPlay to decide whether another player must
     * be paused before playback.
     */
    public static boolean isBackgroundMusicIsPlaying = false;//后台是否正在播放音乐
    @BindView(R.id.tweet_edit_record)
    EditText mEtRecord;

    @BindView(R.id.tweet_text_record)
    TextView mTweetTextRecord;// 文字
    @BindView(R.id.tweet_time_record)
    TextView mTweetTimeRecord;// 录音的时间
    @BindView(R.id.tweet_img_layout)
    ImageView mTweetImgLayout;// 录音 小图标
    @BindView(R.id.tweet_img_volume)
    ImageView mTweetImgVolume;// 录音 图片
    @BindView(R.id.tweet_btn_record)
    RecordButton mTweetBtnRecord;// 录音Btn
    @BindView(R.id.tweet_layout_record)
    RelativeLayout mTweetLayoutRecord;// 录音layout
    @BindView(R.id.tb_niming)
    ToggleButton mTbNiming;
    @BindView(R.id.tb_location)
    ToggleButton mTbLocation;
    @BindView(R.id.tv_location)
    TextView mLocation;//位置描述

    /**
     * The animation behind mTweetImgVolume, taken in initView; stopPlay replaces the background
     * with its first frame, and starPlay restores and starts it.
     */
    private AnimationDrawable drawable;
    /**
     * Both placeholder texts are compared in toPubPost; when mLocation shows either one, the post
     * goes out without location data.
     */
    private String gpsLocationArea;
    private String gpsLocating;
    /**
     * The first location grant creates the client; every later grant toggles location on or off
     * instead.
     */
    private boolean firstIniLocation = true;
    private LocationClient locationClient;

    private String strSpeech = "#语音动弹#";
    private int currentRecordTime = 0;//当前录音时间
    /**
     * Handles the post request: an OK result moves on to the audio upload, while any other result
     * closes the screen and shows the server message.
     */
    private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            RegisterResult result = JsonUtils.toBean(RegisterResult.class, response);
            if (result.getResult().OK()) {
                uploadAudioFile(result);
            } else {
                // A rejected post still closes the screen, because finshPubPost always calls
                // finish.
                finshPubPost(result);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] errorResponse, Throwable e) {
            // Only a failed request leaves the screen open, so the user can press send again.
            hideWaitDialog();
            AppContext.showShortToast("抱歉发帖失败");
        }

        @Override
        public void onStart() {
            super.onStart();
            // The dialog shown here stays until finshPubPost, an upload failure, this onFailure,
            // or a missing key or token hides it.
            showWaitDialog("正在往墙上贴...");
        }
    };
    /**
     * Coordinates from the last fix; toPubPost sends them only together with a real address text.
     */
    private double lat;
    private double lng;
    private BDLocationListener myListener = new MyBDLocationListener();
    private long lastClickTime = 0L; //上次点击的时间

    @Override
    public void initView() {
        //设置录音按钮大小
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mTweetBtnRecord.getLayoutParams();
        // The record button spans the full width and 40% of the height, so on a 1080×1920 screen
        // it is 1080×768.
        layoutParams.width = TDevice.deviceWidth(this);
        layoutParams.height = (int) (TDevice.deviceHeight(this) * 0.4);
        mTweetBtnRecord.setLayoutParams(layoutParams);
        mTweetLayoutRecord.setOnClickListener(this);
        //获取位置模板
        gpsLocationArea = getResources().getString(R.string.gps_location_area);
        gpsLocating = getResources().getString(R.string.gps_locating);
        //录音
        mTweetBtnRecord
                .setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
                    @Override
                    public void onFinishedRecord(String audioPath, int recordTime) {
                        // 设置文本信息
                        currentRecordTime = recordTime;
                        mTweetLayoutRecord.setVisibility(View.VISIBLE);
                        // Pads single-digit seconds: 7 shows as 07" and 12 as 12".
                        if (recordTime < 10) {
                            mTweetTimeRecord.setText("0" + recordTime + "\"");
                        } else {
                            mTweetTimeRecord.setText(recordTime + "\"");
                        }
                    }

                    @Override
                    public void onCancleRecord() {
                        // A cancelled recording hides the playback row, so there is nothing to tap
                        // and play.
                        mTweetLayoutRecord.setVisibility(View.GONE);
                    }
                });
        //录音
        drawable = (AnimationDrawable) mTweetImgVolume.getBackground();

        mTweetBtnRecord.getAudioUtil().setOnPlayListener(
                new RecordButtonUtil.OnPlayListener() {

                    @Override
                    public void stopPlay() {
                        // 音频动画
                        if (drawable != null) {
                            drawable.stop();
                        }
                        if (mTweetImgVolume != null) {
                            // Showing frame 0 as a still background keeps the icon from freezing
                            // mid-animation after playback.
                            mTweetImgVolume.setBackgroundDrawable(drawable
                                    .getFrame(0));
                        }

                    }

                    @Override
                    public void starPlay() {
                        // 如果手机正在播放音乐,将它暂停
                        if (isBackgroundMusicIsPlaying) {
                            // Sends a media pause key event so the recording is not heard over
                            // music that was already playing.
                            RecordButtonUtil
                                    .operateOtherMusicPlayer(PostRecordActivity.this,
                                            KeyEvent.KEYCODE_MEDIA_PAUSE);
                        }
                        mTweetImgVolume.setBackgroundDrawable(drawable);
                        drawable.start();
                    }
                });

        //写信的文本框改变时候
        mEtRecord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With 150 characters the counter reads 10 left; any length above MAX_LEN shows
                // the limit message instead.
                if (s.length() > MAX_LEN) {
                    mTweetTextRecord.setText("已达到最大长度");

                } else {
                    mTweetTextRecord.setText("您还可以输入" + (MAX_LEN - s.length()) + "个字符");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (length > MAX_LEN) {
                    // Cuts a 170-character paste to its first 160; setText calls this watcher
                    // again, but the length then equals MAX_LEN, so it does not recurse further.
                    mEtRecord.setText(s.subSequence(0, MAX_LEN));
                    Editable spanStr = mEtRecord.getText();
                    if (spanStr instanceof Spannable) {
                        // setText moves the cursor to the start, so it is put back after the last
                        // kept character.
                        Selection.setSelection(spanStr, MAX_LEN);
                    }
                }
            }
        });

        mTweetLayoutRecord.setOnClickListener(this);
        findViewById(R.id.ll_location).setOnClickListener(this);
        mTbLocation.setOnClickListener(this);
        // Location starts switched on, which is why the first later grant in grantedAction turns
        // it off.
        mTbLocation.setToggleOn();


        //初始化后台是否正在播放音乐
        isBackgroundMusicIsPlaying =
                RecordButtonUtil.isBackgroundMusicIsPlaying(this);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pub_posts_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.public_menu_send) {
            //3秒内多次点击只发送一次
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // lastClickTime starts at 0 and the current time is epoch milliseconds, so the first
            // tap always passes.
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                toPubPost();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 发布帖子
     */
    private void toPubPost() {
        // Checks run in order of network, caption, then recording, and the first one that fails
        // stops the send with its own toast.
        if (!TDevice.hasInternet()) {
            AppContext.showShortToast("网络有问题喔~~~");
            return;
        }
        String state = mEtRecord.getText().toString();
        //具体内容
        if (TextUtils.isEmpty(state)) {
            AppContext.showShortToast("描绘你此刻的情感状态~~~");
            return;
        }
        if (mTweetBtnRecord.getCurrentAudioPath() == null) {
            AppContext.showShortToast("先录一段语音吧~~~");
            return;
        }
        Post post = new Post();
        // Type 3 is fixed for every post made from this screen.
        post.setPostType(3);
        post.setContent(state);
        // An address is attached only when mLocation holds text other than the two placeholders;
        // lat and lng come from the same fix that set that text.
        if (!TextUtils.isEmpty(mLocation.getText().toString())
                && !mLocation.getText().toString().equals(gpsLocating)
                && !mLocation.getText().toString().equals(gpsLocationArea)) {
            post.setLocation(mLocation.getText().toString());
            post.setLatitude(lat);
            post.setLongitude(lng);
        }
        // Anonymity is sent as 1 or 0 from the toggle state.
        if (mTbNiming.isToggleOn()) {
            post.setIsanonymous(1);
        } else {
            post.setIsanonymous(0);
        }
        //发布帖子，成功后上传录音
        BbqApi.pubPost(post, "amr", mHandler);

    }

    private void uploadAudioFile(final RegisterResult registerResult) {
        UploadManager uploadManager = ApiHttpClient.getUploadManager();
        String key = registerResult.getData().getKey();
        String token = registerResult.getData().getUptoken();
        // Without both a key and a token the dialog is closed and the screen stays open with no
        // message.
        if (key != null && token != null) {


            // Uploads the current recording under the server-given key, authorised by the upload
            // token.
            uploadManager.put(mTweetBtnRecord.getCurrentAudioPath(), registerResult.getData().getKey(),
                    registerResult.getData().getUptoken(), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // The screen is closed once the recording is stored; a failed upload
                            // says so and leaves the screen open.
                            if (info.isOK()) {
                                finshPubPost(registerResult);
                            } else {
                                // a failure is reported on the uploader's own thread
                                runOnUiThread(() -> {
                                    hideWaitDialog();
                                    AppContext.showShortToast("语音上传失败");
                                });
                            }
                        }
                    }, null);
        } else {
            hideWaitDialog();
        }

    }

    /**
     * Shared end of both successful paths: hides the dialog, shows the server's message and closes
     * the screen.
     */
    private void finshPubPost(RegisterResult registerResult) {
        hideWaitDialog();
        AppContext.showShortToast(registerResult.getResult().getMessage());
        finish();
    }


    @Override
    public void initData() {
        setActionBarTitle("贴语音墙纸");
        // The location request starts before the record request; each result arrives in the shared
        // callbacks.
        doLocation();
        checkRecordPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A lookup still running when the screen closes is stopped here.
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    private void checkRecordPermission() {
        AndPermission.with(this)
                .permission(Manifest.permission.RECORD_AUDIO)
                .rationale(rationaleListener)
                .onGranted(grantedAction)
                .onDenied(deniedAction)
                .start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pub_record;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Tapping the location row or toggle requests permission again, and grantedAction then
        // flips the toggle.
        switch (v.getId()) {
            case R.id.ll_location:
            case R.id.tb_location:
                doLocation();
                break;

            case R.id.tweet_layout_record:
                // Plays back the clip that the record button currently holds.
                mTweetBtnRecord.startPlay();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same three callbacks as checkRecordPermission; the permission in the list decides
     * which branch runs.
     */
    private void requestLocationPermission() {
        AndPermission.with(this)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .rationale(rationaleListener)
                .onGranted(grantedAction)
                .onDenied(deniedAction)
                .start();
    }

    private void turnOffLocation() {
        // Setting the placeholder text makes toPubPost leave out the location even if lat and lng
        // were filled earlier.
        mTbLocation.setToggleOff();
        mLocation.setText(gpsLocationArea);
    }

    private void turnOnLocation() {
        mTbLocation.setToggleOn();
        // A non-first lookup shows a wait dialog that the listener hides.
        getLocation(false);
    }

    private void iniLocation() {
        // The client and listener are created once, on the first location grant; later lookups
        // reuse them.
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(myListener);
        // The first lookup shows the locating text in place of a dialog.
        getLocation(true);
    }

    private void doLocation() {
        requestLocationPermission();
    }

    private void getLocation(boolean isFirst) {
        // Without internet the lookup is skipped and location is switched off, so no stale address
        // is sent.
        if (!TDevice.hasInternet()) {
            AppContext.showShortToast("网络有问题喔~~~");
            turnOffLocation();
            return;
        }
        if (!isFirst) {
            showWaitDialog("正在获取地址...");
        } else {
            mLocation.setText(gpsLocating);
        }
        // Options are applied again before every start.
        initLocation();
        locationClient.start();
    }


    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        int span = 1000;
        // A scan span of 1000 ms makes the client report repeatedly; the listener stops it after
        // the first non-null fix.
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        locationClient.setLocOption(option);
    }


    /**
     * 权限授予回调
     */
    private Action grantedAction = new Action() {
        @Override
        public void onAction(List<String> permissions) {
            // Each request asks for a single permission, so the list names either location or
            // recording.
            if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (firstIniLocation) {
                    firstIniLocation = false;
                    iniLocation();
                } else {
                    // For example, location starts on; tapping the row and granting turns it off,
                    // and tapping again turns it on and runs a new lookup.
                    if (mTbLocation.isToggleOn()) {
                        turnOffLocation();
                    } else {
                        turnOnLocation();
                    }
                }
            } else if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                //已获得录音权限
                mTweetBtnRecord.setHasRecordPermisson(true);
            }
        }
    };

    /**
     * 权限被拒绝回调
     **/
    private Action deniedAction = new Action() {
        @Override
        public void onAction(List<String> permissions) {
            if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // A plain denial only shows a toast. When the permission is permanently denied, a
                // dialog offers to open the app's settings page.
                if (!AndPermission.hasAlwaysDeniedPermission(PostRecordActivity.this, permissions)) {
                    AppContext.showShortToast("获取位置权限失败");
                } else {
                    new AlertDialog.Builder(PostRecordActivity.this)
                            .setTitle("温馨提示")
                            .setMessage("您已拒绝了获取位置权限，如果您发送表白时需要附带地址，请在设置->应用->表白墙->权限中开启获取位置权限。")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    TDevice.openAppDetailSettingIntent(PostRecordActivity.this);
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            } else if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                // Same split as for location: a toast for a plain denial, and a dialog leading to
                // settings when the denial is permanent.
                if (!AndPermission.hasAlwaysDeniedPermission(PostRecordActivity.this, permissions)) {
                    AppContext.showShortToast("获取麦克风权限失败");
                } else {
                    new AlertDialog.Builder(PostRecordActivity.this)
                            .setTitle("温馨提示")
                            .setMessage("您已拒绝了获取麦克风权限，将不能使用录音功能，请在设置->应用->表白墙->权限中开启获取麦克风权限。")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    TDevice.openAppDetailSettingIntent(PostRecordActivity.this);
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        }
    };

    /**
     * Rationale支持，这里自定义对话框。
     */
    private Rationale rationaleListener = new Rationale() {
        @Override
        public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
            // Shown when the user has refused before; execute continues the request, cancel
            // abandons it, and a non-cancelable dialog forces one of the two.
            if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // 这里使用一个Dialog询问用户是否继续授权。
                new AlertDialog.Builder(PostRecordActivity.this)
                        .setTitle("温馨提示")
                        .setMessage("您已拒绝过获取位置权限，如果不能获取位置，发送表白时将不能附带您的地址。")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                executor.execute();
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                executor.cancel();
                            }
                        })
                        .setCancelable(false)
                        .show();
            } else if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                // 这里使用一个Dialog询问用户是否继续授权。
                new AlertDialog.Builder(PostRecordActivity.this)
                        .setTitle("温馨提示")
                        .setMessage("您已拒绝过获取麦克风权限，没有录音权限将不能录音。")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                executor.execute();
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                executor.cancel();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    };


    public class MyBDLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The dialog is hidden before the null check, so a null result still closes the dialog
            // opened by turnOnLocation.
            hideWaitDialog();
            if (location == null) {
                return;
            }
            // Stopping after the first fix turns the repeating scan into a single lookup per
            // start.
            locationClient.stop();
            // Address text and coordinates are set together, which keeps what toPubPost sends
            // consistent.
            if (mLocation != null) {
                mLocation.setText(location.getAddrStr());
                lat = location.getLatitude();
                lng = location.getLongitude();
            }

        }
    }
}
