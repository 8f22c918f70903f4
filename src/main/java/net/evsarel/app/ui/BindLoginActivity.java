/*
 * Completes a third-party login, identified by a uid and platform code from the intent, in one of
 * two ways. Binding sends the typed account and password with that uid to BbqApi.threeBindLogin,
 * and mHandler checks the LoginBean reply. Registering first asks UMShareAPI for the platform
 * profile; getUserInfoAuthListener then passes the profile's id, nickname and gender to
 * BbqApi.threeUserRegisterAndLogin, whose reply threeLoginHandler handles. Either success saves
 * cookies and the user in AppContext and ends in handleLoginSuccess. initData must have run before
 * a button is pressed, because both paths read uid and currntPlatform.
 */
package net.evsarel.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.api.ApiHttpClient;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.api.remote.CommonResponseHandler;
import net.evsarel.app.bean.LoginBean;
import net.evsarel.app.bean.UserUpdateInfo;
import net.evsarel.app.ui.base.BaseActivity;
import net.evsarel.app.util.JsonUtils;

import org.apache.http.Header;

/**
 * 第三方登陆后 绑定手机号
 * 如果未注册 则自动注册并登陆
 * 如果已注册 则绑定手机号登陆
 */
public class BindLoginActivity extends BaseActivity {


    /**
     * Intent extra keys. initData reads UID as a string and CURRNT_PLATFORM as an int that
     * defaults to -1.
     */
    public static final String UID="uid";
    public static final String CURRNT_PLATFORM="currnt_platform";
    @BindView(R.id.et_account)
    EditText mEtAccount;
    @BindView(R.id.et_pwd)
    EditText mEtPwd;
    @BindView(R.id.bt_bind_login)
    Button mBtBindLogin;
    private String uid;//uid
    private int currntPlatform;//平台类型
    private SHARE_MEDIA currentShareMedia;//平台类型


    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_login;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    /**
     * 绑定登陆成功后的handler处理
     */
    private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            // After login, the cookies of the shared client are saved and applied (see
            // ApiHttpClient.saveCookie).
            ApiHttpClient.saveCookie();

            LoginBean bean = JsonUtils.toBean(LoginBean.class, responseBody);
            // Counts as success only when the response parses, its result is present and OK and it
            // carries a user; anything else shows the failure toast.
            if(bean != null && bean.getResult() != null && bean.getResult().OK()
                    && bean.getData() != null && bean.getData().getUser() != null){
                AppContext.getInstance().saveLoginUser(bean.getData().getUser());
                handleLoginSuccess();
            }else{
                AppContext.showShortToast("登录失败");
            }
        }
        // On a transport or HTTP failure no user is saved and the activity stays open for another
        // try.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            hideWaitDialog();
            AppContext.showShortToast("登录失败");
        }
        // onStart shows the wait dialog and onFinish hides it, so the dialog is up only while the
        // request runs, whatever the outcome.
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
    };


	/**
	 * One watcher serves both fields, so an edit in either one re-checks both.
	 */
	private TextWatcher textWatcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}


        // Example: the account "1380013800" (10 characters) with any password leaves the button
        // disabled; typing one more character makes 11 and enables it. Only the length is counted,
        // not whether the characters are digits.
        @Override
        public void afterTextChanged(Editable s) {
            //账号和密码均不为空且账号不少于11位时 才可以点击绑定登录按钮
            if (!TextUtils.isEmpty(mEtAccount.getText().toString()) && !TextUtils.isEmpty(mEtPwd.getText().toString()) && mEtAccount.getText().toString().length() >= 11) {
                mBtBindLogin.setEnabled(true);
            } else {
                mBtBindLogin.setEnabled(false);
            }
        }
    };

    /**
     * The shared end of both login paths. It broadcasts INTENT_ACTION_USER_CHANGE to any receiver
     * registered for that action, returns RESULT_OK to the caller and closes the activity.
     */
    private void handleLoginSuccess() {
        sendBroadcast(new Intent(INTENT_ACTION_USER_CHANGE));
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * The action string of the broadcast sent by handleLoginSuccess; receivers must register for
     * this exact value.
     */
    public static final String INTENT_ACTION_USER_CHANGE = "user_change";

    @Override
    public void initView() {
        setActionBarTitle(R.string.bind_login);
        mEtAccount.addTextChangedListener(textWatcher);
        mEtPwd.addTextChangedListener(textWatcher);
    }

    @Override
    public void initData() {
        uid=getIntent().getStringExtra(BindLoginActivity.UID);
        // A missing extra gives -1, which matches none of the platform codes in registLogin, so
        // currentShareMedia keeps its earlier value (null on first use).
        currntPlatform=getIntent().getIntExtra(BindLoginActivity.CURRNT_PLATFORM,-1);
    }

    /**
     * 注册并登陆
     */
    private void registLogin(){
        //首先注册一个用户
        UMShareAPI mShareAPI = UMShareAPI.get(this);
        //平台类型: 1 QQ, 2 新浪微博, 3 微信
        if (currntPlatform==1){
            currentShareMedia=SHARE_MEDIA.QQ;
        }else if (currntPlatform==2){
            currentShareMedia=SHARE_MEDIA.SINA;
        }else if (currntPlatform==3){
            currentShareMedia=SHARE_MEDIA.WEIXIN;
        }

        // The profile arrives asynchronously in getUserInfoAuthListener, which makes the actual
        // server call; registLogin itself sends nothing to the server.
        mShareAPI.getPlatformInfo(this, currentShareMedia, getUserInfoAuthListener);

    }

    /**
     * Turns the platform profile into a register-and-login request. The local uid shadows the
     * field read from the intent, so registration sends the platform's own id: unionid for WEIXIN,
     * uid for SINA and QQ. A null data map does nothing.
     */
    private UMAuthListener getUserInfoAuthListener = new  UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data!=null){
                Log.e(data.toString(), data.toString());
                String uid;
                String nickName;
                String gender;
                switch (platform){
                    case WEIXIN:
                        uid = data.get("unionid");//微信接口
                        nickName=data.get("screen_name");
                        // Gender maps to "0" for the male marker and "1" for anything else. WEIXIN
                        // and SINA compare with "m", QQ with "男"; for example, "f" gives "1".
                        gender=data.get("gender").equals("m")?"0":"1";
                        BbqApi.threeUserRegisterAndLogin(uid,currntPlatform,nickName,gender,threeLoginHandler);
                        break;
                    case SINA:
                        uid = data.get("uid");//新浪接口
                        nickName=data.get("screen_name");
                        gender=data.get("gender").equals("m")?"0":"1";
                        BbqApi.threeUserRegisterAndLogin(uid,currntPlatform,nickName,gender,threeLoginHandler);
                        break;
                    case QQ:
                        uid = data.get("uid");//QQ接口
                        nickName=data.get("screen_name");
                        gender=data.get("gender").equals("男")?"0":"1";
                        BbqApi.threeUserRegisterAndLogin(uid,currntPlatform,nickName,gender,threeLoginHandler);
                        break;

                    // Any other platform sends no request and shows no message.
                    default:

                        break;
                }
            }
        }

        // Failure and cancel only show a toast; no server call is made and the activity stays
        // open.
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText( getApplicationContext(), "Authorize getInfo" + "fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText( getApplicationContext(), "Authorize getInfo" + "cancel", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Register-and-login handler. It saves cookies the same way as mHandler, and treats an answer
     * without a user, or with user id 0, as a failed login.
     */
    private AsyncHttpResponseHandler threeLoginHandler=new CommonResponseHandler(){

        @Override
        public void onSuccess(byte[] responseBody) {


            ApiHttpClient.saveCookie();

            // The body is parsed as UserUpdateInfo, not LoginBean, so the user is read from the
            // top level and no result code is checked.
            UserUpdateInfo userInfo = JsonUtils.toBean(UserUpdateInfo.class, responseBody);
            if(userInfo != null && userInfo.getUser() != null && userInfo.getUser().getId()!= 0){
                AppContext.getInstance().saveLoginUser(userInfo.getUser());
                handleLoginSuccess();

            }else{
                AppContext.showShortToast("登录失败");
            }

        }
    };

    /**
     * Bound by ButterKnife to both buttons; the view id decides which login path runs.
     */
    @Override
    @OnClick({R.id.bt_bind_login, R.id.bt_regist_login})
    public void onClick(View v){
        switch (v.getId()) {

            case R.id.bt_bind_login://绑定账号

                bindLogin();
                break;
            case R.id.bt_regist_login://注册并登陆

                registLogin();
                break;
        }
    }

    /**
     * 绑定的登陆方式
     */
    private void bindLogin() {
        // There is no validation here; it relies on textWatcher having enabled the button. The
        // reply goes to mHandler.
        String account = mEtAccount.getText().toString();
        String password = mEtPwd.getText().toString();
        //登陆到本应用服务器
        BbqApi.threeBindLogin(uid,currntPlatform,account,password,mHandler);
    }
}
