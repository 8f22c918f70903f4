/*
 * Signs a user in either with a mobile number and password or through a third-party account read
 * with the Umeng share API. Both paths end in LoginHandler, which saves the session cookie, parses
 * the answer as a LoginBean and, when it carries a user, stores that user, broadcasts the user
 * change and closes. A third-party login whose answer has no user opens BindLoginActivity with the
 * uid and platform, and when binding returns RESULT_OK this screen closes too. mPlatform is set on
 * each third-party click and read later by the auth callback and the handler.
 */
package net.evsarel.app.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.api.ApiHttpClient;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.bean.LoginBean;
import net.evsarel.app.bean.User;
import net.evsarel.app.ui.base.BaseActivity;
import net.evsarel.app.util.JsonUtils;
import net.evsarel.app.util.UIHelper;

import org.apache.http.Header;

/**
 * 登录：手机号+密码，或第三方账号（QQ 1、新浪微博 2、微信 3）。
 * 第三方账号尚未绑定时转到 BindLoginActivity，绑定成功后一起关闭。
 */
public class LoginActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to recognise the bind screen's result.
     */
    private static final int REQUEST_BIND = 1;
    private EditText mEtMobile;
    private EditText mEtPassword;
    /**
     * Sent to the server in threeUserLogin and passed on to BindLoginActivity.
     */
    private int mPlatform;//平台类型: 1 QQ, 2 新浪微博, 3 微信

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        setActionBarTitle("登录");
        mEtMobile = (EditText) findViewById(R.id.et_mobile);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        // This activity is the one listener for all five buttons; onClick tells them apart by view
        // id.
        int[] clickIds = {R.id.btn_login, R.id.tv_register, R.id.btn_login_qq, R.id.btn_login_sina, R.id.btn_login_wx};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                UIHelper.showRegisterActivity(this);
                break;
            case R.id.btn_login_qq:
                threeLogin(SHARE_MEDIA.QQ, 1);
                break;
            case R.id.btn_login_sina:
                threeLogin(SHARE_MEDIA.SINA, 2);
                break;
            case R.id.btn_login_wx:
                threeLogin(SHARE_MEDIA.WEIXIN, 3);
                break;
        }
    }

    /**
     * The mobile is trimmed but the password is not, so spaces inside a password count; an empty
     * field stops before any request.
     */
    private void login() {
        String mobile = mEtMobile.getText().toString().trim();
        String password = mEtPassword.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            AppContext.showShortToast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            AppContext.showShortToast("请输入密码");
            return;
        }
        // The null uid marks a mobile login, so an answer without a user is shown as a failure
        // instead of leading to binding.
        BbqApi.login("86", mobile, password, "", "", new LoginHandler(null));
    }

    /**
     * The number is stored before authorization starts, because the auth callback receives only
     * the SHARE_MEDIA value and reads the server's platform number from mPlatform.
     */
    private void threeLogin(SHARE_MEDIA media, int platform) {
        mPlatform = platform;
        UMShareAPI.get(this).getPlatformInfo(this, media, authListener);
    }

    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // A null info map ends the flow quietly, with no toast and no request.
            if (data == null) {
                return;
            }
            // 微信以 unionid 标识用户，QQ 和新浪微博用 uid
            String uid = data.get(platform == SHARE_MEDIA.WEIXIN ? "unionid" : "uid");
            BbqApi.threeUserLogin(uid, mPlatform, new LoginHandler(uid));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            AppContext.showShortToast("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            AppContext.showShortToast("授权已取消");
        }
    };

    /**
     * Saves the session cookie, then the user. threeUid is the third-party uid, null for a mobile
     * login: an answer without a user then means the account is not bound yet.
     */
    private class LoginHandler extends AsyncHttpResponseHandler {
        private final String threeUid;

        LoginHandler(String threeUid) {
            this.threeUid = threeUid;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Runs first on every successful HTTP answer, so cookies the server set are stored and
            // sent with later requests.
            ApiHttpClient.saveCookie();
            LoginBean bean = JsonUtils.toBean(LoginBean.class, responseBody);
            // A body that does not parse, or one without "result", counts as a failed login.
            if (bean == null || bean.getResult() == null) {
                AppContext.showShortToast("登录失败");
                return;
            }
            if (!bean.getResult().OK()) {
                // A result that is not OK shows the server's own message.
                AppContext.showShortToast(bean.getResult().getMessage());
                return;
            }
            User user = bean.getData() == null ? null : bean.getData().getUser();
            if (user != null) {
                AppContext.getInstance().saveLoginUser(user);
                // Receivers of this action can refresh whatever shows the logged-in user.
                sendBroadcast(new Intent(BindLoginActivity.INTENT_ACTION_USER_CHANGE));
                finish();
            } else if (threeUid != null) {
                Intent intent = new Intent(LoginActivity.this, BindLoginActivity.class);
                intent.putExtra(BindLoginActivity.UID, threeUid);
                intent.putExtra(BindLoginActivity.CURRNT_PLATFORM, mPlatform);
                // Started for a result so that a successful bind also closes this screen through
                // onActivityResult.
                startActivityForResult(intent, REQUEST_BIND);
            } else {
                AppContext.showShortToast("登录失败");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            AppContext.showShortToast("登录失败");
        }

        /**
         * The wait dialog covers the whole request; the library calls onFinish after either
         * onSuccess or onFailure, so it is hidden in both cases.
         */
        @Override
        public void onStart() {
            super.onStart();
            showWaitDialog("正在登录...");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            hideWaitDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed bind leaves this screen open so the user can log in another way.
        if (requestCode == REQUEST_BIND && resultCode == RESULT_OK) {
            finish();
        }
    }
}
