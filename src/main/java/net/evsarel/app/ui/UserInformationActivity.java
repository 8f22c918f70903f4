/*
 * Shows one user's profile, looked up by the integer extra "userid", and lets the viewer open that
 * user's post list, send a message, or follow and unfollow. initView reads the id and makes the
 * error layout retry the load; initData starts it through sendRequestData, whose mHandler fills
 * the views and stores the profile in mUser. Every click except the post list needs a logged-in
 * user and a loaded mUser. Follow and unfollow requests go through MyHandler, which updates the
 * relation type locally, redraws the option button and, after an unfollow, sends the
 * ACTION_CANCEL_RELATION broadcast.
 */
package net.evsarel.app.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.bean.ResultDetail;
import net.evsarel.app.bean.User;
import net.evsarel.app.bean.UserDetail;
import net.evsarel.app.ui.base.BaseActivity;
import net.evsarel.app.util.JsonUtils;
import net.evsarel.app.util.StringUtils;
import net.evsarel.app.util.UIHelper;
import net.evsarel.app.widget.AvatarView;
import net.evsarel.app.widget.EmptyLayout;

import org.apache.http.Header;

import butterknife.BindView;

public class UserInformationActivity extends BaseActivity {

    @BindView(R.id.iv_avatar)
    AvatarView mIvAvatar;
    @BindView(R.id.iv_gender)
    ImageView mIvGender;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.rl_user_center)
    RelativeLayout mRlUserCenter;
    @BindView(R.id.tv_join_time)
    TextView mTvJoinTime;
    @BindView(R.id.tv_location)
    TextView mTvLocation;
    @BindView(R.id.tv_hometown)
    TextView mTvHometown;
    @BindView(R.id.ll_post)
    LinearLayout mLlPost;
    @BindView(R.id.bt_option)
    Button mBtOption;
    @BindView(R.id.bt_send)
    Button mBtSend;
    @BindView(R.id.ll_user_container)
    LinearLayout mLlUserContainer;
    @BindView(R.id.error_layout)
    EmptyLayout mErrorLayout;

    /**
     * Stays 0 when the intent is null or has no "userid" extra; 0 is still sent to the API as is.
     */
    private int mUserId;

    /**
     * Option codes compared inside MyHandler; any value other than addRelation is handled as
     * removing the relation.
     */
    public int addRelation = 1;
    public int delRelation = 2;
    /**
     * Broadcast action sent after a successful unfollow, with the user id under the extra
     * "userId".
     */
    public static final String ACTION_CANCEL_RELATION = "ACTION_CANCEL_RELATION";


    /**
     * Null until fillUI receives a non-null user; onClick and the relation code rely on it being
     * set.
     */
    private User mUser;

    /**
     * 轮播图位置
     */
    private int currentBannerIndex = 0;

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            mUserId = intent.getIntExtra("userid", 0);
        }
        setActionBarTitle("用户中心");
        // Tapping the error layout repeats the whole profile request.
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequestData();
            }
        });


    }

    @Override
    public void initData() {
        sendRequestData();
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // The post list opens before the login and profile checks, so mUser may still be null
            // when it is passed here.
            case R.id.ll_post:
                UIHelper.showUserPostList(UserInformationActivity.this, mUser);
                return;
        }
        if (!AppContext.getInstance().isLogin()) {
            UIHelper.showLoginActivity(UserInformationActivity.this, null);
            AppContext.showShortToast("需要先登录");
            return;
        }
        // Sending and following need the loaded profile.
        if (mUser == null) {
            return;
        }
        switch (v.getId()) {
            // After the login and profile checks, a tap on the header area does nothing.
            case R.id.rl_user_center:
                return;
            case R.id.bt_send:
                onClickSendMessage();
                break;
            case R.id.bt_option:
                onClickBtOption();
                break;
            default:
                return;
        }
    }

    private void onClickSendMessage() {
        if (mUser != null) {
            // Relation type 1 is the state in which the option button offers "unfollow"; with any
            // other value messaging is refused with a toast.
            if (mUser.getRelationType() != 1) {
                AppContext.showShortToast("先关注，再发小纸条呗！");
                return;
            }
        }
        UIHelper.showMessageDetail(UserInformationActivity.this, mUserId, mUser.getNickName());
    }

    private void onClickBtOption() {
        // The current relation type picks the call: 1 sends a delete and passes mUserId so the
        // later broadcast can carry it; any other value sends an add.
        if (mUser.getRelationType() == 1) {
            BbqApi.deleteRelation(mUserId, 1, new MyHandler(delRelation, mUserId));
        } else {
            BbqApi.addRelation(mUserId, 1, new MyHandler(addRelation));
        }
    }

    private void sendRequestData() {
        // The loading state is replaced by mHandler with either the hidden layout or the error
        // state.
        mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        BbqApi.getUserInfo(mUserId, mHandler);
    }


    private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            // The layout is hidden before the result is checked. A failed result sets it back to
            // NETWORK_ERROR.
            UserDetail detail = JsonUtils.toBean(UserDetail.class, responseBytes);
            if (detail.getResult().OK()) {
                fillUI(detail.getUser());
            } else {
                AppContext.showShortToast(detail.getResult().getMessage());
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] error_response, Throwable e) {
            // Only the failure path checks mErrorLayout for null before use.
            if (mErrorLayout != null) {
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
        }

    };

    /**
     * A null user returns early, so mUser and all views keep their previous values.
     */
    private void fillUI(User user) {
        if (user == null) {
            return;
        }
        mUser = user;
        mTvName.setText(user.getNickName());

        if (mUser.getGender() == User.male) {
            mIvGender.setImageResource(R.drawable.userinfo_icon_male);
        } else {
            mIvGender.setImageResource(R.drawable.userinfo_icon_female);
        }
        mTvJoinTime.setText(StringUtils.friendly_time(mUser.getRegtime()));
        // A null or empty location or hometown is shown as the "未填写" placeholder text.
        String location = TextUtils.isEmpty(mUser.getLocation()) ? "未填写" : mUser.getLocation();
        mTvLocation.setText(location);
        String hometown = TextUtils.isEmpty(mUser.getHomeTown()) ? "未填写" : mUser.getHomeTown();
        mTvHometown.setText(hometown);
        String headpic = user.getHeadpic();
        // Without a head picture URL no load is started and the avatar view keeps its current
        // image.
        if (headpic != null && !TextUtils.isEmpty(headpic)) {
            Picasso.with(this).load(headpic).placeholder(R.drawable.widget_dface).into(mIvAvatar);
        }

        setmBtOption();

    }

    /**
     * Red "取消关注" when relation type is 1, green "关注Ta" for any other value; called after the
     * profile loads and after each relation change.
     */
    private void setmBtOption() {
        if (mUser.getRelationType() == 1) {
            mBtOption.setBackgroundResource(R.drawable.btn_red);
            mBtOption.setText("取消关注");
        } else {
            mBtOption.setBackgroundResource(R.drawable.btn_green);
            mBtOption.setText("关注Ta");
        }
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_information;
    }


    /**
     * Handles one follow or unfollow request; option chooses the branch and the wait-dialog text,
     * and userId stays 0 when the one-argument constructor is used.
     */
    class MyHandler extends AsyncHttpResponseHandler {
        private int option;
        private int userId;

        public MyHandler(int option) {
            this.option = option;
        }

        public MyHandler(int option, int userId) {
            this.option = option;
            this.userId = userId;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
            ResultDetail detail = JsonUtils.toBean(ResultDetail.class, responseBytes);
            if (detail.getResult().OK()) {
                // On success the relation is changed in memory without reloading the profile: 1
                // after an add, 0 after a removal, then the button is redrawn.
                if (option == addRelation) {
                    mUser.setRelationType(1);
                } else {
                    mUser.setRelationType(0);
                    Intent intent = new Intent(ACTION_CANCEL_RELATION);
                    intent.putExtra("userId", userId);
                    // Only the removal path broadcasts, using the userId given to the two-argument
                    // constructor.
                    sendBroadcast(intent);
                }
                setmBtOption();
            } else {
                AppContext.showShortToast(detail.getResult().getMessage());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable e) {
            AppContext.showShortToast("网络不给力!");
        }

        @Override
        public void onStart() {
            super.onStart();
            // The wait dialog opens when the request starts; onFinish closes it.
            if (option == addRelation) {
                showWaitDialog("加关注...");
            } else {
                showWaitDialog("取消关注...");
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish follows both success and failure, so the wait dialog is closed either way.
            hideWaitDialog();
        }
    }
}
