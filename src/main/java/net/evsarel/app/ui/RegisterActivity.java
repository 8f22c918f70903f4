/*
 * Phone registration screen for the User passed in the launching intent. A valid number goes to
 * BbqApi.sendCaptchaSms, and an OK reply starts a sixty-second countdown thread, which timeHandler
 * shows on the code button, and stores the number on the user. Next calls BbqApi.registerUser. On
 * success an avatar file may be uploaded before a success broadcast closes the screen. The time
 * field is shared by the countdown thread, the handler and onDestroy.
 */
package net.evsarel.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.regex.Pattern;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.api.ApiHttpClient;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.bean.RegisterResult;
import net.evsarel.app.bean.User;
import net.evsarel.app.ui.base.BaseActivity;
import net.evsarel.app.util.JsonUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private static final String DEFAULT_COUNTRY_ID = "42";
    private BroadcastReceiver smsReceiver;
    TextView mTvCountry;
    LinearLayout mRlCountry;
    TextView mTvCountryNum;
    EditText mEtWritePhone;
    EditText mEtPutIdentify;
    Button mIvGetIndentify;
    Button mBtnNext;
    private User user;
    /**
     * Seconds the code button stays disabled after a code is sent.
     */
    private static final int RETRY_INTERVAL = 60;
    /**
     * Seconds left in the current countdown. The thread lowers it, the handler puts it back to
     * RETRY_INTERVAL at 0, and onDestroy zeroes it.
     */
    private int time = RETRY_INTERVAL;
    public static final String ACTION_REGISTER_SUCCESS = "REGISTER_SUCCESS";

    /**
     * Created with no Looper argument while the activity is built, so messages run on the main
     * thread. It reads time when a message is handled, not when it is sent. After the first tick
     * time is 59 and the button shows the retry text formatted with 59; at 0 the button is enabled
     * and time goes back to 60.
     */
    final Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns early once the views are unbound, since ticks can still arrive after the
            // screen is gone.
            if (mIvGetIndentify == null) {
                return;
            }
            if (time != 0) {
                mIvGetIndentify.setEnabled(false);
                String getInfoAgain = getResources().getString(R.string.smssdk_reget_virificaition_code);
                mIvGetIndentify.setText(Html.fromHtml(String.format(getInfoAgain, time)));
            } else {
                mIvGetIndentify.setEnabled(true);
                String getInfoAgain = getResources().getString(R.string.smssdk_get_virificaition_code);
                mIvGetIndentify.setText(Html.fromHtml(getInfoAgain));
                time = RETRY_INTERVAL;
            }
        }
    };

    @Override
    public void initView() {
        setActionBarTitle(R.string.phone_register);
        // The user comes from the previous step as a Serializable extra named user;
        // afterVerificationCodeRequested calls setPhone on it, so it must be present.
        Intent intent = getIntent();
        if (intent != null) {
            user = (User) intent.getSerializableExtra("user");
        }
        mIvGetIndentify.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        mEtWritePhone.requestFocus();//焦点。。。。。。
        // Any REGISTER_SUCCESS broadcast, including the one registerSuccess sends itself, finishes
        // this screen.
        registerReceiver(receiver, new IntentFilter(ACTION_REGISTER_SUCCESS));
        mEtPutIdentify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only while the code field holds text; its state before the first
                // edit is whatever the layout sets.
                if( TextUtils.isEmpty(mEtPutIdentify.getText().toString()) ){
                    mBtnNext.setEnabled(false);
                }else {
                    mBtnNext.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void initData() {

    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }
    /**
     * 来倒计时
     */
    private void countDown() {
        // Lowers time once per second off the main thread and sends one message per tick. Starting
        // at 60, that is 60 messages, and the last one, at 0, re-enables the button. An interrupt
        // is only printed and the loop goes on. The button stays disabled while a countdown runs,
        // so a second request answered meanwhile starts no second countdown.
        if (!mIvGetIndentify.isEnabled()) {
            return;
        }
        mIvGetIndentify.setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (time > 0) {
                    try {
                        Thread.sleep(1000);
                        int left = --time;
                        timeHandler.sendEmptyMessage(0);
                        if (left <= 0)
                            break; // the handler puts time back to RETRY_INTERVAL after the last tick
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_get_indentify:
                onBtnGetIndentify();
                break;
            case  R.id.btn_next:
                // The wait dialog shown here is hidden by registerHandler on success or failure,
                // or on the avatar upload path.
                showWaitDialog("请稍候...");
                toRegister();
                break;
        }
    }

    private void onBtnGetIndentify(){
      // Removes all whitespace, so a typed 138 0013 8000 becomes 13800138000, and passes the
      // country-number label text as the code.
      checkPhoneNum(mEtWritePhone.getText().toString().trim().replaceAll("\\s*",""), mTvCountryNum.getText().toString().trim());
    }

    private void checkPhoneNum(String phone, String code) {
        if (code.startsWith("+")) {
            code = code.substring(1);
        }

        if (TextUtils.isEmpty(phone)) {
            AppContext.showShortToast(R.string.smssdk_write_mobile_phone);
            return;
        }

        // Accepts exactly 11 digits starting with 1. 13800138000 passes; 1380013800 (10 digits)
        // and 23800138000 fail with a toast and send no request.
        if (!Pattern.matches("^1[0-9]{10}$", phone)) {
            AppContext.showShortToast(R.string.smssdk_write_right_mobile_phone);
            return;
        }
        // Requests a code for the purpose string reg; the reply goes to snedSmsHandler.
        BbqApi.sendCaptchaSms(phone,"reg",snedSmsHandler);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    private void toRegister(){
        // Sends the user, whose phone was set when the code request succeeded, together with the
        // typed code and the suffix extra from the launching intent.
        BbqApi.registerUser(user, mEtPutIdentify.getText().toString(), getIntent().getStringExtra("suffix"), registerHandler);
    }

    /**
     * A reply without a result object shows a generic server-error toast. An OK result starts the
     * countdown and records the phone.
     */
    AsyncHttpResponseHandler snedSmsHandler=new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            hideWaitDialog();
            RegisterResult registerResult = JsonUtils.toBean(RegisterResult.class, new ByteArrayInputStream(responseBody));
            if(registerResult.getResult()!=null && registerResult.getResult().OK()){
                afterVerificationCodeRequested();
            }else{
                AppContext.showShortToast(registerResult.getResult()==null?"服务端异常":registerResult.getResult().getMessage());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            hideWaitDialog();
            AppContext.showShortToast("服务端异常");
        }
    };

    private void afterVerificationCodeRequested() {
        countDown();//倒计时
        // The number is read from the field again when the reply arrives and is stripped of
        // whitespace the same way as before the request.
        user.setPhone(mEtWritePhone.getText().toString().trim().replaceAll("\\s*", ""));
    }
    private AsyncHttpResponseHandler registerHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            hideWaitDialog();
            RegisterResult registerResult = JsonUtils.toBean(RegisterResult.class, new ByteArrayInputStream(responseBody));
            // On OK, a non-empty headPicUrl extra means the avatar is uploaded before success is
            // reported; otherwise success is reported at once.
            if (registerResult.getResult().OK()) {
                String headPicUrl = getIntent().getStringExtra("headPicUrl");
                if (!TextUtils.isEmpty(headPicUrl)) {
                    uploadHeadPic(registerResult, headPicUrl);
                } else {
                    registerSuccess();
                }
            } else {
                AppContext.showShortToast(registerResult.getResult().getMessage());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            hideWaitDialog();
            AppContext.showShortToast("验证失败");
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void showDialog(String s, String s1) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        time = 0; // ends the countdown thread at its next tick
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    private void registerSuccess() {
        AppContext.showShortToast("恭喜您,注册成功");
        // The broadcast goes to every receiver registered for this action, this activity's own
        // among them; finish is also called here directly.
        sendBroadcast(new Intent(ACTION_REGISTER_SUCCESS));
        finish();
    }

    /**
     * Treats the headPicUrl extra as a local file path and uploads it through the shared
     * UploadManager with the key and upload token from the registration reply. A null reply, key
     * or token hides the dialog and returns without reporting success, so the screen stays open.
     * Completion reports success whatever the upload's ResponseInfo says.
     */
    private void uploadHeadPic(RegisterResult registerResult, String path) {
        if(registerResult == null) {
            hideWaitDialog();
            return;
        }

        UploadManager uploadManager = ApiHttpClient.getUploadManager();
        String key = registerResult.getData().getKey();
        String token = registerResult.getData().getUptoken();
        if(key == null || token == null) {
            hideWaitDialog();
            return;
        }
        uploadManager.put(new File(path), registerResult.getData().getKey(), registerResult.getData().getUptoken(), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                hideWaitDialog();
                registerSuccess();
            }
        }, null);
    }

}
