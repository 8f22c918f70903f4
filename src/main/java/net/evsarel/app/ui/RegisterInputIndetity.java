/*
 * Runs the SMS verification step of sign-up: it shows the phone of the User passed in the "user"
 * extra, starts a 60-second resend countdown at once, and enables submit only while the code field
 * has text. Submitting sends the user, the typed code and the "suffix" extra through
 * BbqApi.registerUser. On an OK result it either uploads the picture named by the "headPicUrl"
 * extra, using the key and upload token from that result, or goes straight to registerSuccess,
 * which broadcasts ACTION_REGISTER_SUCCESS and closes the screen. The resend link asks for
 * confirmation, requests a new captcha and, once the server accepts, restarts the countdown
 * through the time field shared by a background thread and timeHandler.
 */
package net.evsarel.app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayInputStream;
import java.io.File;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.bean.RegisterResult;
import net.evsarel.app.bean.ResultDetail;
import net.evsarel.app.bean.User;
import net.evsarel.app.ui.base.BaseActivity;
import net.evsarel.app.util.JsonUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 注册验证码输入界面
 */
public class RegisterInputIndetity extends BaseActivity {

    TextView mTvUnreceiveIdentify;

    EditText mEtPutIdentify;

    Button mBtnSubmit;

    TextView mTvPhone;

    TextView mTvIdentifyNotify;

    ImageView mIvClear;

    private BroadcastReceiver smsReceiver;

    /**
     * Set only from the "user" extra in initView and left null when that extra is missing;
     * toRegister and the resend dialog both read it.
     */
    private User user;

    /**
     * Handles the resend request made from getIdentifyAgain; a null parse result or a missing
     * inner result is shown as a generic server error instead of a server message.
     */
    AsyncHttpResponseHandler sendSmsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            RegisterResult registerResult = JsonUtils.toBean(RegisterResult.class, bytes);
            // The countdown starts again only once the server confirms the SMS request.
            if (registerResult != null && registerResult.getResult() != null && registerResult.getResult().OK()) {
                countDown();
            } else {
                AppContext.showShortToast(registerResult == null || registerResult.getResult() == null
                        ? "服务端异常" : registerResult.getResult().getMessage());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            AppContext.showShortToast("服务端异常");
        }
    };

    /**
     * Seconds between resends; time starts from it, and timeHandler restores it when a countdown
     * reaches 0.
     */
    final private static int RETRY_INTERVAL = 60;
    private boolean isReceiver = false;
    /**
     * Decremented by the countdown thread and read and reset by timeHandler on the main thread;
     * onDestroy forces it to 0.
     */
    private int time = RETRY_INTERVAL;

    /**
     * Action of the broadcast sent by registerSuccess; the intent carries no extras.
     */
    public static final String ACTION_REGISTER_SUCCESS = "REGISTER_SUCCESS";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_identify_num_page;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        setActionBarTitle("填写验证码");

        Intent intent = getIntent();
        if (intent != null) {
            user = (User) intent.getSerializableExtra("user");
            if (user != null)
                mTvPhone.setText(user.getPhone());
        }
        String str = getResources().getString(R.string.smssdk_send_mobile_detail);
        mTvIdentifyNotify.setText(Html.fromHtml(str));

        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

        // Started immediately, so the resend link stays disabled for the first 60 seconds on this
        // screen.
        countDown();

        mBtnSubmit.setOnClickListener(this);
        mTvUnreceiveIdentify.setOnClickListener(this);

        mEtPutIdentify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, so clearing the field disables submit again.
                if (TextUtils.isEmpty(mEtPutIdentify.getText().toString()))
                    mBtnSubmit.setEnabled(false);
                else
                    mBtnSubmit.setEnabled(true);
            }
        });

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The wait dialog stays up until registerHandler calls hideWaitDialog.
                showWaitDialog("请稍候...");
                toRegister();
                break;
            case R.id.tv_unreceive_identify:
                getIdentifyAgain();
                break;
            default:
                break;
        }
    }

    private void getIdentifyAgain() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("重新发送验证码");
        String str = getResources().getString(R.string.smssdk_make_sure_mobile_detail);
        dlg.setMessage(Html.fromHtml(str));
        // Not cancelable, so the dialog closes only through a button; the positive button has no
        // listener and only dismisses it.
        dlg.setCancelable(false);

        // The confirming choice sits on the negative button. It resends the "reg" captcha to the
        // same phone; sendSmsHandler restarts the countdown.
        dlg.setNegativeButton("好", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                BbqApi.sendCaptchaSms(user.getPhone(), "reg", sendSmsHandler);
            }
        });

        dlg.setPositiveButton("不好", null);
        dlg.show();
    }

    /**
     * Ticks once per second on a background thread, lowering time and posting to timeHandler so
     * only the main thread touches views. Starting from 60, this posts 60 messages, and the last
     * one carries time 0. The link stays disabled while a countdown runs, so none starts twice.
     */
    private void countDown() {
        if (!mTvUnreceiveIdentify.isEnabled()) {
            return;
        }
        mTvUnreceiveIdentify.setEnabled(false);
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

    final Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mTvUnreceiveIdentify == null)
                return;
            // A nonzero value shows the remaining seconds: after the first tick time is 59, and 59
            // is formatted into smssdk_receive_msg. At 0 the link is re-enabled with its normal
            // text, and time returns to 60 so the next countdown gets a full interval.
            if (time != 0) {
                mTvUnreceiveIdentify.setEnabled(false);
                String str = getResources().getString(R.string.smssdk_receive_msg);
                mTvUnreceiveIdentify.setText(Html.fromHtml(String.format(str, time)));
            } else {
                mTvUnreceiveIdentify.setEnabled(true);
                String str = getResources().getString(R.string.smssdk_unreceive_identify_code);
                mTvUnreceiveIdentify.setText(Html.fromHtml(str));
                time = RETRY_INTERVAL;
            }
        }
    };

    /**
     * Receives the answer to toRegister. On an OK result, the "headPicUrl" extra decides whether
     * sign-up finishes at once or after the picture upload; otherwise the server's message is
     * shown and the user stays here to retry.
     */
    private AsyncHttpResponseHandler registerHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            hideWaitDialog();
            RegisterResult registerResult = JsonUtils.toBean(RegisterResult.class, new ByteArrayInputStream(responseBody));
            if (registerResult.getResult().OK()) {

                String headPicUrl = getIntent().getStringExtra("headPicUrl");
                if(!TextUtils.isEmpty(headPicUrl)){
                    uploadHeadPic(registerResult, headPicUrl);
                }
                else{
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


    /**
     * Parses a ResultDetail and, only on an OK result, continues with toRegister; otherwise the
     * server message or a verification-failed toast is shown.
     */
    private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            hideWaitDialog();

            ResultDetail resultDetail = JsonUtils.toBean(ResultDetail.class, new ByteArrayInputStream(responseBody));

            if (resultDetail.getResult().OK()) {
                toRegister();
            } else {
                AppContext.showShortToast(resultDetail.getResult().getMessage());
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            hideWaitDialog();

            AppContext.showShortToast("验证失败");
        }
    };

    private void toRegister() {
        // The code is sent exactly as typed, without trimming; getStringExtra yields null for
        // "suffix" if the launching intent did not set it.
        BbqApi.registerUser(user, mEtPutIdentify.getText().toString(), getIntent().getStringExtra("suffix"), registerHandler);
    }

    private void registerSuccess() {
        AppContext.showShortToast("恭喜您,注册成功");
        sendBroadcast(new Intent(ACTION_REGISTER_SUCCESS));
        // Finishing leads to onDestroy, which zeroes time and so stops any running countdown.
        RegisterInputIndetity.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        time = 0; // ends the countdown thread at its next tick
    }

    private void uploadHeadPic(RegisterResult registerResult, String headPicUrl) {
        // A null result, like a missing key or token below, hides the dialog and returns without
        // calling registerSuccess, so the user stays on this screen.
        if(registerResult==null){
            hideWaitDialog();
            return;
        }
        UploadManager uploadManager = new UploadManager();
        String token = registerResult.getData().getUptoken();
        String key = registerResult.getData().getKey();
        if(key==null||token==null){
            hideWaitDialog();
            return;
        }
        // Uploads the local file at headPicUrl under the server-issued key and token. The
        // completion callback does not look at info or response, so registerSuccess runs once the
        // upload completes, whatever its outcome.
        uploadManager.put(new File(headPicUrl), registerResult.getData().getKey(), registerResult.getData().getUptoken(),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        hideWaitDialog();
                        registerSuccess();
                    }
                }, null);
    }
}
