/*
 * A single-field editor that another screen configures through intent extras; it saves the value
 * with BbqApi.saveUserInfo under the given field key. Empty or blank input is refused locally, and
 * a wait dialog is shown while the request runs. On success the whole body is parsed as a
 * UserUpdateInfo. If that carries a user, the user becomes the activity result and the screen
 * closes; otherwise the screen stays open with no message.
 */
package net.evsarel.app.ui;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.api.remote.CommonResponseHandler;
import net.evsarel.app.bean.UserUpdateInfo;
import net.evsarel.app.ui.base.BaseActivity;
import net.evsarel.app.util.JsonUtils;

/**
 * 编辑一项个人资料。Extras (MyInformationActivity.startInfoSet): "middle_text" title, "right_text"
 * save button, "hint_text", "limit_uum" max length, "para_key" the server field, "data" the
 * current value. Returns the updated User as "user_info".
 */
public class CommonInfoSetActiviy extends BaseActivity {

    private EditText mEtContent;
    private String mParaKey;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_info_set;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        mParaKey = intent.getStringExtra("para_key");
        setActionBarTitle(intent.getStringExtra("middle_text"));
        Button btnSave = (Button) findViewById(R.id.btn_save);
        // Without this extra, the button keeps the text set in the layout.
        if (intent.getStringExtra("right_text") != null) {
            btnSave.setText(intent.getStringExtra("right_text"));
        }
        btnSave.setOnClickListener(this);

        mEtContent = (EditText) findViewById(R.id.et_content);
        mEtContent.setHint(intent.getStringExtra("hint_text"));
        String data = intent.getStringExtra("data");
        if (data != null) {
            mEtContent.setText(data);
            // The cursor goes to the end of the current value, so typing appends to it.
            mEtContent.setSelection(data.length());
        }
        // A limit of 0 or less means no length filter; setFilters replaces any filters set in the
        // layout.
        int limit = intent.getIntExtra("limit_uum", 0);
        if (limit > 0) {
            mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_save) {
            return;
        }
        // The trimmed text is what gets saved, so leading and trailing spaces are dropped.
        String text = mEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            AppContext.showShortToast("内容不能为空");
            return;
        }
        BbqApi.saveUserInfo(mParaKey, text, new CommonResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog("保存中...");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideWaitDialog();
            }

            @Override
            public void onSuccess(byte[] bytes) {
                // The body is read as UserUpdateInfo, which takes "user" from the top level of the
                // JSON. A null result or a missing user returns without finishing or showing a
                // message.
                UserUpdateInfo info = JsonUtils.toBean(UserUpdateInfo.class, bytes);
                if (info == null || info.getUser() == null) {
                    return;
                }
                Intent result = new Intent();
                result.putExtra("user_info", info.getUser());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
