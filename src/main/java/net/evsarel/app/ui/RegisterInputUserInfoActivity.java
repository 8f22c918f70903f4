/*
 * Collects the first registration step: an optional avatar from the album or camera, a nickname, a
 * gender and a password typed twice. The avatar flow runs from a choice dialog through a
 * permission request to the picker or camera, then onActivityResult stores the chosen file path in
 * mAvatarPath and shows it. toRegister checks the fields locally, asks the server whether the
 * nickname is taken and then whether the user can register, and only after both opens
 * RegisterActivity with the user and any avatar path. A receiver registered in initView and
 * removed in onDestroy closes this screen when registration succeeds.
 */
package net.evsarel.app.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import butterknife.BindView;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.api.remote.CommonResponseHandler;
import net.evsarel.app.bean.CheckNickNameData;
import net.evsarel.app.bean.User;
import net.evsarel.app.dialog.DialogHelper;
import net.evsarel.app.ui.base.BaseActivity;
import net.evsarel.app.util.FileUtils;
import net.evsarel.app.util.ImageUtils;
import net.evsarel.app.util.JsonUtils;
import net.evsarel.app.util.StringUtils;

/**
 * 注册第一步：头像（可选）、昵称、性别、密码。检查通过后进入 RegisterActivity 填写手机号。
 */
public class RegisterInputUserInfoActivity extends BaseActivity {

    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.et_nickname)
    EditText mEtNickname;
    @BindView(R.id.rb_body)
    RadioButton mRbBody;
    @BindView(R.id.rb_gril)
    RadioButton mRbGril;
    @BindView(R.id.et_pwd)
    EditText mEtPwd;
    @BindView(R.id.et_pwd_again)
    EditText mEtPwdAgain;
    @BindView(R.id.btn_toregister)
    Button mBtnRegister;
    @BindView(R.id.tv_tip)
    TextView bTvTip;

    /**
     * Null until a picture is chosen; while null, RegisterActivity gets no avatar extras.
     */
    private String mAvatarPath;//选中头像的本地路径
    /**
     * Set before the camera starts, because a camera writing to EXTRA_OUTPUT need not return the
     * picture in its result intent; onActivityResult reads this path back.
     */
    private String mCameraPath;//拍照保存的路径

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_input_user_info;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        setActionBarTitle("填写资料");
        // Both clicks reach onClick, which branches on the view id.
        mIvAvatar.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        // 注册成功后这一步也一起关闭
        registerReceiver(receiver, new IntentFilter(RegisterActivity.ACTION_REGISTER_SUCCESS));
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                DialogHelper.getSelectDialog(this, "选择头像", getResources().getStringArray(R.array.avatar_option),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 0 相册, 1 拍照
                                requestPermission(which == 0 ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.CAMERA);
                            }
                        }).show();
                break;
            case R.id.btn_toregister:
                toRegister();
                break;
        }
    }

    /**
     * The requested permission decides the action once granted: CAMERA opens the camera and
     * anything else opens the album; a denial shows a toast and does nothing more.
     */
    private void requestPermission(final String permission) {
        AndPermission.with(this)
                .permission(permission)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        if (Manifest.permission.CAMERA.equals(permission)) {
                            openCamera();
                        } else {
                            openPhotoAlbum();
                        }
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        AppContext.showShortToast("没有权限，无法设置头像");
                    }
                }).start();
    }

    /**
     * Request code 0: an album pick, as in PubPostActivity.
     */
    private void openPhotoAlbum() {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
    }

    /**
     * Request code 1: a camera shot written to mCameraPath.
     */
    private void openCamera() {
        // The photo file goes under the external storage root, so without mounted storage there is
        // nowhere to write and the camera is not started.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AppContext.showShortToast("无法保存照片，请检查SD卡是否挂载");
            return;
        }
        File saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bbq/Camera/");
        // Creates every missing directory of the path; an existing directory is left as is.
        saveDir.mkdirs();
        String fileName = "osc_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        File out = new File(saveDir, fileName);
        mCameraPath = out.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full picture to this file instead of returning it in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or shot keeps the earlier avatar, if any.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        // An album result must carry a content Uri, which ImageUtils turns into a file path; a
        // camera result relies on the path saved in openCamera.
        if (requestCode == 0 && data != null && data.getData() != null) {
            path = ImageUtils.getImagePath(data.getData(), this);
        } else if (requestCode == 1) {
            path = mCameraPath;
        }
        // An unresolved path, or any other request code, leaves mAvatarPath unchanged.
        if (StringUtils.isEmpty(path)) {
            AppContext.showShortToast("获取图片失败");
            return;
        }
        mAvatarPath = path;
        // fit() scales to the view's measured size and centerCrop fills it, cutting off the
        // overflow.
        Picasso.with(this).load(new File(path)).fit().centerCrop().into(mIvAvatar);
    }

    private void toRegister() {
        String nickname = mEtNickname.getText().toString().trim();
        String pwd = mEtPwd.getText().toString();
        // The checks stop at the first problem, in the order nickname, password, repeat; for an
        // empty nickname and mismatched passwords only the nickname tip is shown, both in bTvTip
        // and as a toast.
        String tip = null;
        if (TextUtils.isEmpty(nickname)) {
            tip = "请输入昵称";
        } else if (TextUtils.isEmpty(pwd)) {
            tip = "请输入密码";
        } else if (!pwd.equals(mEtPwdAgain.getText().toString())) {
            tip = "两次输入的密码不一致";
        }
        if (tip != null) {
            bTvTip.setText(tip);
            bTvTip.setVisibility(View.VISIBLE);
            AppContext.showShortToast(tip);
            return;
        }
        // INVISIBLE keeps the tip's space in the layout, so the form does not shift when it hides.
        bTvTip.setVisibility(View.INVISIBLE);

        final User user = new User();
        user.setNickName(nickname);
        // Only the girl button is read; any other state, including neither checked, gives male.
        user.setGender(mRbGril.isChecked() ? User.female : User.male);
        user.setPassword(pwd);
        // The server checks run in sequence: the second starts only inside the first's onSuccess,
        // and user is final so both callbacks can reach it.
        BbqApi.checkNickName(nickname, new CommonResponseHandler() {
            @Override
            public void onSuccess(byte[] bytes) {
                CheckNickNameData data = JsonUtils.toBean(CheckNickNameData.class, bytes);
                // Only an answer that parses and reports the nickname as existing stops the flow
                // here.
                if (data != null && data.isExist()) {
                    AppContext.showShortToast("昵称已被使用");
                    return;
                }
                BbqApi.checkUserCanRegister(user, new CommonResponseHandler() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        showRegister(user);
                    }
                });
            }
        });
    }

    private void showRegister(User user) {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("user", user);
        // The avatar extras are added only when a picture was chosen, and the suffix is taken from
        // that same path.
        if (mAvatarPath != null) {
            intent.putExtra("headPicUrl", mAvatarPath);
            intent.putExtra("suffix", FileUtils.getFileSuffix(mAvatarPath));
        }
        startActivity(intent);
    }

    /**
     * Any broadcast of RegisterActivity.ACTION_REGISTER_SUCCESS closes this screen, so the whole
     * registration flow ends together.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initView; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(receiver);
    }
}
