/*
 * Shows and edits the logged-in user's profile. On start it fetches the user detail, and fillUI
 * writes that user into the views. Each row opens an editor: the info-set screen, a date picker or
 * a gender list. A save reply goes back through fillUI, is stored as the login user, and sets
 * RESULT_OK. Changing the avatar runs in a fixed order: permission request, gallery or camera,
 * system crop into protraitFile, updateHeadPic for an upload key and token, uploadFile, then a
 * fresh detail fetch. onActivityResult routes each step by its request code (1, 2, 0 or
 * REQUEST_CODE).
 */
package net.evsarel.app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import butterknife.BindView;
import butterknife.OnClick;
import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.api.ApiHttpClient;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.api.remote.CommonResponseHandler;
import net.evsarel.app.bean.UpdateHeadPicResult;
import net.evsarel.app.bean.User;
import net.evsarel.app.bean.UserDetail;
import net.evsarel.app.bean.UserUpdateInfo;
import net.evsarel.app.photobrowse.PhotoBrowseActivity;
import net.evsarel.app.ui.base.BaseActivity;
import net.evsarel.app.util.FileUtils;
import net.evsarel.app.util.ImageUtils;
import net.evsarel.app.util.JsonUtils;
import net.evsarel.app.util.StringUtils;
import net.evsarel.app.util.TDevice;
import net.evsarel.app.widget.AvatarView;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 个人信息
 *
 */
public class MyInformationActivity extends BaseActivity {

    /**
     * Placeholder shown by fillUI for empty optional fields; onClick turns it back into "" before
     * opening the editor, so the placeholder itself is never offered as the current value.
     */
    public static final String NOT_FILLED = "未填写";
    public static final String USER_INFORMATION_CHANGE = "user_information_change";
    @BindView(R.id.iv_avatar)
    AvatarView mIvAvatar;
    @BindView(R.id.tv_nickname)
    TextView mTvNickname;
    @BindView(R.id.tv_grender)
    TextView mTvGrender;
    @BindView(R.id.tv_birthday)
    TextView mTvBirthday;
    @BindView(R.id.tv_join_time)
    TextView mTvJoinTime;
    @BindView(R.id.tv_mobile)
    TextView mTvMobile;
    @BindView(R.id.rl_avatar)
    RelativeLayout mRlAvatar;
    @BindView(R.id.rl_nickname)
    RelativeLayout mRlNickname;
    @BindView(R.id.rl_grender)
    RelativeLayout mRlGrender;
    @BindView(R.id.tv_profession)
    TextView tvProfession;
    @BindView(R.id.tv_location)
    TextView mTvLocation;
    @BindView(R.id.tv_hometown)
    TextView mTvHomeTown;
    /**
     * User last written into the views by fillUI; it stays null until the first fetch or save
     * succeeds, so gender, birthday and avatar-view taps do nothing before then.
     */
    private User mUser;
    /**
     * Pixel size used for both the crop output width and height and the thumbnail loaded after
     * cropping.
     */
    private static final int CROP = 200;
    private Uri cropUri;
    /**
     * Camera output location set by startTakePhoto and read again when the camera result (request
     * code 1) arrives, to hand the same file to the crop step.
     */
    private Uri origUri;
    /**
     * Crop output file set by getUploadTempFile; onActivityResult checks that it exists, and
     * uploadFile sends it.
     */
    private File protraitFile;
    /**
     * Thumbnail of the cropped image, put into the avatar view once the upload succeeds.
     */
    private Bitmap protraitBitmap;
    private String protraitPath;
    /**
     * Request code for the info-set screen; it must differ from the 0, 1 and 2 used by the avatar
     * chain because onActivityResult switches on it.
     */
    private static final int REQUEST_CODE = 6;
    /**
     * Set to true only after a successful upload, so the next user-detail reply is also saved as
     * the login user with RESULT_OK; that reply resets it to false.
     */
    private boolean headChange = false;
    private String theLarge;

    /**
     * These values match the item positions of the avatar option list in showClickAvatar: position
     * 0 picks from the gallery and position 1 takes a photo.
     */
    public static final int ACTION_TYPE_ALBUM = 0;
    public static final int ACTION_TYPE_PHOTO = 1;

    /**
     * Directory for cropped avatars, computed once when the class loads; getUploadTempFile creates
     * it on demand.
     */
    private static final String FILE_SAVEPATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/bbq/Portrait/";

    /**
     * Shared by the initial load and the refresh after an avatar upload. The body is parsed into
     * UserDetail, and a null user leaves the views as they were. When headChange is set, the same
     * user is also persisted and the result set, so the caller learns of the new avatar.
     */
    private AsyncHttpResponseHandler getUserInfoHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            UserDetail result = JsonUtils.toBean(UserDetail.class, responseBody);
            if (result.getUser() != null) {
                fillUI(result.getUser());
                if (headChange) {
                    headChange = false;
                    AppContext.getInstance().saveLoginUser(result.getUser());
                    setResult(Activity.RESULT_OK);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            AppContext.showNetError();
        }

        @Override
        public void onStart() {
            super.onStart();
            // onFinish runs after both success and failure, so this dialog is always closed again.
            showWaitDialog("加载中...");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            hideWaitDialog();
        }
    };

    /**
     * First step of the avatar upload: the server reply carries the upload key and token. On an OK
     * result the wait dialog stays up and uploadFile continues. An error result or a network
     * failure hides the dialog and shows a toast.
     */
    private AsyncHttpResponseHandler updateHeaderPic = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            UpdateHeadPicResult headPicResult = JsonUtils.toBean(UpdateHeadPicResult.class, responseBody);
            if (headPicResult.getResult().OK()) {
                uploadFile(headPicResult);
            } else {
                hideWaitDialog();
                AppContext.showShortToast(headPicResult.getResult().getMessage());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            hideWaitDialog();
            AppContext.showShortToast("更换头像失败");
        }

        @Override
        public void onStart() {
            super.onStart();
            showWaitDialog("上传新的头像...");
        }

        @Override
        public void onFinish() {
            // Does not hide the wait dialog, so it keeps covering the upload in uploadFile; each
            // way out of that chain hides it itself.
            super.onFinish();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_information;
    }

    @Override
    public void initView() {
        setActionBarTitle("我的资料");
    }


    @Override
    public void initData() {
        requestUserDetail();
    }

    /**
     * Asks for the logged-in uid's detail; the reply always goes to getUserInfoHandler.
     */
    private void requestUserDetail() {
        BbqApi.getUserInfo(AppContext.getInstance().getLoginUid(), getUserInfoHandler);
    }

    /**
     * Text rows read the value currently shown in their TextView and pass it to the editor along
     * with a title, hint, length limit and key.
     */
    @OnClick({R.id.btn_loginout, R.id.rl_nickname, R.id.rl_avatar
            , R.id.rl_grender, R.id.iv_avatar, R.id.rl_howntown, R.id.rl_location, R.id.rl_birthday, R.id.rl_profession})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_avatar:
                showClickAvatar();
                break;
            case R.id.rl_nickname:
                String nickname = mTvNickname.getText().toString();
                // Example: a nickname shown as NOT_FILLED opens the editor empty with a
                // 20-character limit under key "nickname".
                startInfoSet("昵称", "请输入昵称", 20, "nickname", nickname.equals(NOT_FILLED) ? "" : nickname);
                break;
            case R.id.rl_grender:
                updateGender();
                break;
            case R.id.rl_birthday:
                updateBirthday();
                break;
            // Tapping the picture itself opens the full-size viewer of the current headpic URL;
            // replacing it is done through the rl_avatar row instead.
            case R.id.iv_avatar:
                if (mUser != null) {
                    PhotoBrowseActivity.showPhotoBrowse(this, mUser.getHeadpic());
                }
                break;
            case R.id.btn_loginout:
                onLoginOut();
                break;
            case R.id.rl_location:
                String location = mTvLocation.getText().toString();
                startInfoSet("所在地", "请输入您的所在地", 25, "location", location.equals(NOT_FILLED) ? "" : location);
                break;
            case R.id.rl_profession:
                String profession = tvProfession.getText().toString();
                startInfoSet("职业", "请输入您的职业", 5, "job", profession.equals(NOT_FILLED) ? "" : profession);
                break;
            case R.id.rl_howntown:
                String homeTown = mTvHomeTown.getText().toString();
                startInfoSet("家乡", "请输入您的家乡", 25, "hometown", homeTown.equals(NOT_FILLED) ? "" : homeTown);
                break;
        }
    }

    /**
     * Seeds the picker with the stored birthday parsed as yyyy-MM-dd. An empty or unparsable value
     * leaves the calendar at the current date. Example: "1995-03-08" gives year 1995, month 2
     * (zero-based) and day 8.
     */
    private void updateBirthday() {
        if (mUser == null) return;
        String birthday = mUser.getBirthday();
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(birthday)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                calendar.setTime(sdf.parse(birthday));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // From Lollipop on, the dialog uses the app's date picker style; older versions get the
        // default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mDatePickerDialog = new DatePickerDialog(this, R.style.style_date_picker_dialog, dateSetListener, year, month, day);
        } else {
            mDatePickerDialog = new DatePickerDialog(this, dateSetListener, year, month, day);
        }
        mDatePickerDialog.setTitle("选择日期");
        mDatePickerDialog.show();
    }

    /**
     * Packs the editor's title, save-button text, hint, length limit, key and current value into
     * the extras. The edited User comes back under "user_info" with REQUEST_CODE.
     */
    private void startInfoSet(String middle, String hint, int limit, String paraKey, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("middle_text", middle);
        bundle.putString("right_text", "保存");
        bundle.putString("hint_text", hint);
        bundle.putInt("limit_uum", limit);
        bundle.putString("para_key", paraKey);
        bundle.putString("data", data);
        Intent intent = new Intent(this, CommonInfoSetActiviy.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Kept as a field so dateSetListener can dismiss the dialog it belongs to.
     */
    DatePickerDialog mDatePickerDialog;
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Month is zero-based in the callback, hence the +1, and no zero padding is added:
            // picking 8 March 1995 (monthOfYear 2) saves "1995-3-8".
            String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            saveUserInfo("birthday", date);
            mDatePickerDialog.dismiss();
        }
    };

    /**
     * Preselects item 0 or 1 when the gender is 0 or 1; any other value gives -1, so no item is
     * checked. The items are listed so that a tapped index is saved directly as the "sex" value,
     * "0" or "1".
     */
    private void updateGender() {
        if (mUser == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
        int genderWhich = -1;
        if (mUser.getGender() == 0) {
            genderWhich = 0;
        } else if (mUser.getGender() == 1) {
            genderWhich = 1;
        }
        builder.setTitle("选择性别");
        builder.setSingleChoiceItems(new String[]{"男", "女"}, genderWhich, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveUserInfo("sex", which + "");
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Saves one field. On success the user in the reply refills the views and is stored as the
     * login user with RESULT_OK. Only start, finish and success are overridden here.
     */
    private void saveUserInfo(String key, String value) {
        BbqApi.saveUserInfo(key, value, new CommonResponseHandler() {
            @Override
            public void onStart() {
                showWaitDialog("保存中...");
            }

            @Override
            public void onFinish() {
                hideWaitDialog();
            }

            @Override
            public void onSuccess(byte[] responseBody) {
                UserUpdateInfo userUpdateInfo = JsonUtils.toBean(UserUpdateInfo.class, responseBody);
                fillUI(userUpdateInfo.getUser());
                setResultOk(userUpdateInfo.getUser());
            }
        });
    }

    /**
     * The confirming action sits on the negative button and cancel on the positive one, so moving
     * them changes which button logs out.
     */
    private void onLoginOut() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("确认操作");
        alertDialogBuilder.setMessage("是否注销该账号?");
        alertDialogBuilder.setNegativeButton("是的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // On success it clears the stored login, closes this screen and broadcasts
                // "user_change"; on failure the user stays logged in and the screen stays open.
                BbqApi.loginOut("", "", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        AppContext.getInstance().cleanLoginInfo();
                        AppContext.showShortToast("登出成功");
                        finish();
                        sendBroadcast(new Intent("user_change"));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        AppContext.showShortToast("登出失败");
                    }

                    @Override
                    public void onStart() {
                        showWaitDialog("登出账号中...");
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideWaitDialog();
                    }
                });
            }
        });
        alertDialogBuilder.setPositiveButton(getString(R.string.cancle), null);

        alertDialogBuilder.show();
    }

    /**
     * The tapped position goes to goToSelectPicture, which matches it against ACTION_TYPE_ALBUM
     * and ACTION_TYPE_PHOTO.
     */
    public void showClickAvatar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("更换头像");
        builder.setItems(getResources().getStringArray(R.array.avatar_option), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToSelectPicture(which);
            }
        });
        builder.setNegativeButton(R.string.cancle, null);
        builder.show();
    }

    /**
     * Sets mUser first, so later taps edit this user. The user must be non-null because it is read
     * at once. Hometown, location, job and birthday fall back to NOT_FILLED; nickname, gender and
     * phone are shown as given. The headpic URL is also stored as the app property "user.headpic".
     */
    private void fillUI(User user) {
        mUser = user;
        mIvAvatar.setAvatarUrl(mUser.getHeadpic());
        mTvNickname.setText(mUser.getNickName());
        mTvGrender.setText(mUser.getGenderText());
        AppContext.getInstance().setProperty("user.headpic", mUser.getHeadpic());
        String homeTown = TextUtils.isEmpty(mUser.getHomeTown()) ? NOT_FILLED : mUser.getHomeTown();
        mTvHomeTown.setText(homeTown);
        String location = TextUtils.isEmpty(mUser.getLocation()) ? NOT_FILLED : mUser.getLocation();
        mTvLocation.setText(location);
        String job = TextUtils.isEmpty(mUser.getJob()) ? NOT_FILLED : mUser.getJob();
        tvProfession.setText(job);
        String birthday = TextUtils.isEmpty(mUser.getBirthday()) ? NOT_FILLED : mUser.getBirthday();
        mTvBirthday.setText(birthday);
        mTvJoinTime.setText(StringUtils.friendly_time(mUser.getRegtime()));
        mTvMobile.setText(mUser.getPhone());
    }

    /**
     * Neither option starts a picker directly: each only asks for a permission, and grantedAction
     * starts the gallery or camera once it is granted.
     */
    private void goToSelectPicture(int position) {
        switch (position) {
            case ACTION_TYPE_ALBUM:
                requestReadExternalStoragepermission();
                break;
            case ACTION_TYPE_PHOTO:
                requestCameraPermission();
                break;
            default:
                break;
        }
    }

    /**
     * Before KitKat it uses GET_CONTENT; after that it uses ACTION_PICK on the external image
     * store. Both are wrapped in a chooser and return with request code 2.
     */
    private void startImagePick() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            Intent wrapperIntent = Intent.createChooser(intent, "选择图片");
            startActivityForResult(wrapperIntent, 2);
        }
    }

    /**
     * Needs mounted external storage and creates the Camera directory if missing. The photo is
     * named after a yyyyMMddHHmmss timestamp, and the camera writes it to origUri before returning
     * with request code 1.
     */
    private void startTakePhoto() {
        String storageState = Environment.getExternalStorageState();
        String saveImgDir = "";
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            saveImgDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/bbq/Camera/";
            File file = new File(saveImgDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        // An empty directory here means storage was not mounted, so no camera intent is started.
        if (StringUtils.isEmpty(saveImgDir)) {
            AppContext.showShortToast("无法保存照片，请检查SD卡是否挂载");
            return;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String fileName = "osc_" + timeStamp + ".jpg";// 照片命名
        origUri = Uri.fromFile(new File(saveImgDir, fileName));
        theLarge = saveImgDir + fileName;// 该照片的绝对路径
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
        startActivityForResult(intent, 1);
    }


    /**
     * Second step of the avatar change: put protraitFile to storage with the server-issued key and
     * token. A null result, key or token ends the chain with the dialog hidden; a failed upload
     * says so and keeps the old avatar.
     */
    private void uploadFile(UpdateHeadPicResult headPicResult) {
        if (headPicResult == null) {
            hideWaitDialog();
            return;
        }
        UploadManager uploadManager = ApiHttpClient.getUploadManager();
        String uploadKey = headPicResult.getData().getKey();
        String uploadToken = headPicResult.getData().getUptoken();

        //不为null才进行上传
        if ((uploadKey != null) && (uploadToken != null)) {
            uploadManager.put(protraitFile, headPicResult.getData().getKey(), headPicResult.getData().getUptoken(),
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            hideWaitDialog();
                            if (!info.isOK()) {
                                // a failure is reported on the uploader's own thread
                                runOnUiThread(() -> AppContext.showShortToast("更换头像失败"));
                                return;
                            }
                            // Set before the refresh so getUserInfoHandler persists the returned
                            // user and sets RESULT_OK.
                            headChange = true;
                            requestUserDetail();
                            // Shows the local thumbnail right away; the refreshed user then sets
                            // the avatar from its new URL through fillUI.
                            if (protraitBitmap != null && mIvAvatar != null) {
                                mIvAvatar.setImageBitmap(protraitBitmap);
                            }
                        }
                    }, null);
        } else {
            hideWaitDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result from any request is ignored, so each branch below can read
        // data.
        if (resultCode != RESULT_OK)
            return;

        // Gallery (2) and camera (1) results both go to the crop step; the crop result (0) starts
        // the upload; REQUEST_CODE carries the edited user back from the info-set screen.
        switch (requestCode) {
            case 0:// !!! 如果是0的话，则是拍完照后，裁剪的结果
                // The crop must have written protraitFile; otherwise a toast ends the avatar chain
                // before any network request.
                if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) {

                    protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, CROP, CROP);

                    // Requests the upload credentials; updateHeaderPic receives them and continues
                    // into uploadFile with protraitFile.
                    BbqApi.updateHeadPic("jpg", updateHeaderPic);


                } else {
                    AppContext.showShortToast("获取头像失败");
                }
                break;
            case 2:// 从相册选择图片
                Uri uri_photo = data.getData();// 得到源图的URI
                startActionCrop(uri_photo);// 裁剪图片
                break;
            case 1:// 拍照
                startActionCrop(origUri);// 裁剪图片
                break;
            case REQUEST_CODE:// 请求返回编辑结果
                Bundle bundle = data.getExtras();
                // The info-set screen returns the whole updated User, which replaces the shown one
                // and is stored like a direct save.
                User userInfo = (User) bundle.getSerializable("user_info");
                fillUI(userInfo);
                setResultOk(userInfo);
                break;
        }
    }

    /**
     * Stores the user as the login user and marks this screen's result OK, so the caller knows the
     * profile changed.
     */
    private void setResultOk(User userInfo) {
        AppContext.getInstance().saveLoginUser(userInfo);
        setResult(Activity.RESULT_OK);
    }

    /**
     * Asks the system crop action for a 1:1 square of CROP×CROP pixels from the given image.
     * Output goes to a fresh file chosen by getUploadTempFile, and the result returns with request
     * code 0. When storage is not mounted the output extra is null.
     */
    private void startActionCrop(Uri data) {// 裁剪图片
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");// 设置数据源
        intent.putExtra("output", getUploadTempFile(data));// 设置输出
        intent.putExtra("crop", "true");// 设置crop=true有这句才能出来最后的裁剪页面.
        intent.putExtra("aspectX", 1);// 宽高比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP);// 裁剪区的宽
        intent.putExtra("outputY", CROP);// 裁剪区的高
        intent.putExtra("scale", true);//黑边
        intent.putExtra("scaleUpIfNeeded", true);//黑边
        startActivityForResult(intent, 0);
    }

    /**
     * As a side effect it sets protraitPath, protraitFile and cropUri, which onActivityResult and
     * uploadFile read later. The source path is resolved first as a non-standard URI, then through
     * the content resolver. Its extension is kept, with jpg as the fallback. Example: a source
     * ending in ".png" gives "osc_crop_<yyyyMMddHHmmss>.png" under FILE_SAVEPATH.
     */
    private Uri getUploadTempFile(Uri uri) {
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            AppContext.showShortToast("无法保存上传的头像，请检查SD卡是否挂载");
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

        // 如果是标准Uri
        if (StringUtils.isEmpty(thePath)) {
            thePath = ImageUtils.getAbsoluteImagePath(MyInformationActivity.this, uri);
        }
        String ext = FileUtils.getFileFormat(thePath);
        ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
        // 照片命名
        String cropFileName = "osc_crop_" + timeStamp + "." + ext;

        // 裁剪头像的绝对路径
        protraitPath = FILE_SAVEPATH + cropFileName;
        protraitFile = new File(protraitPath);

        cropUri = Uri.fromFile(protraitFile);
        return this.cropUri;
    }

    /**
     * Uses the same rationale, granted and denied handlers as requestCameraPermission; those
     * handlers tell the two requests apart by which permission is in their list.
     */
    private void requestReadExternalStoragepermission() {
        AndPermission.with(this)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale(rationaleListener)
                .onGranted(grantedAction)
                .onDenied(deniedAction)
                .start();
    }

    private void requestCameraPermission() {
        AndPermission.with(this)
                .permission(Manifest.permission.CAMERA)
                .rationale(rationaleListener)
                .onGranted(grantedAction)
                .onDenied(deniedAction)
                .start();
    }

    /**
     * Storage is checked before camera, so a list with READ_EXTERNAL_STORAGE always opens the
     * gallery and only a camera-only grant takes a photo.
     */
    private Action grantedAction = new Action() {
        @Override
        public void onAction(List<String> grantedPermissions) {
            if (grantedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                startImagePick();
            } else if (grantedPermissions.contains(Manifest.permission.CAMERA)) {
                startTakePhoto();
            }
        }
    };


    /**
     * The list holds the permissions that were denied. When hasAlwaysDeniedPermission reports
     * false, only a toast is shown. Otherwise a dialog offers to open the app's settings screen.
     */
    private Action deniedAction = new Action() {
        @Override
        public void onAction(List<String> deniedPermissions) {
            // The storage branch is tested first and its dialog cannot be dismissed with Back; the
            // camera dialog below can be.
            if (deniedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (!AndPermission.hasAlwaysDeniedPermission(MyInformationActivity.this, deniedPermissions)) {
                    AppContext.showShortToast("获取访问外部存储权限失败");
                } else {
                    new AlertDialog.Builder(MyInformationActivity.this)
                            .setTitle("温馨提示")
                            .setMessage("您已拒绝了读取外部存储权限，如果您要选择相册图片，请在设置->应用->表白墙->权限中开启读取外部存储权限。")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TDevice.openAppDetailSettingIntent(MyInformationActivity.this);
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            } else if (deniedPermissions.contains(Manifest.permission.CAMERA)) {
                if (!AndPermission.hasAlwaysDeniedPermission(MyInformationActivity.this, deniedPermissions)) {
                    AppContext.showShortToast("获取相机权限失败");
                } else {
                    new AlertDialog.Builder(MyInformationActivity.this)
                            .setTitle("温馨提示")
                            .setMessage("您已拒绝了获取相机权限，将不能使用拍照功能，请在设置->应用->表白墙->权限中开启相机权限。")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TDevice.openAppDetailSettingIntent(MyInformationActivity.this);
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        }
    };

    /**
     * Storage and camera each get their own explanation dialog. "Allow" calls execute, which
     * continues the permission request; "Refuse" calls cancel, which stops it. The camera dialog
     * is checked first and stays cancelable. The storage dialog is not cancelable, so only its two
     * buttons close it.
     */
    private Rationale rationaleListener = new Rationale() {
        @Override
        public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
            // 这里使用一个Dialog询问用户是否继续授权。
            if (permissions.contains(Manifest.permission.CAMERA)) {
                // 如果用户继续：
                new AlertDialog.Builder(MyInformationActivity.this)
                        .setTitle("温馨提示")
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
                        }).show();
            } else if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // 如果用户继续：
                new AlertDialog.Builder(MyInformationActivity.this)
                        .setTitle("温馨提示")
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
            }

        }
    };

}
