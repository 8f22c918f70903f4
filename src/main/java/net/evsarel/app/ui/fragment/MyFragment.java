/*
 * Shows the signed-in user's profile header and a menu of account entries, or a login prompt when
 * no user is signed in. initData registers one receiver for the "user_change" and
 * "user_information_change" broadcasts, then calls setUserState. setUserState either hides the
 * profile area or fills it from the cached login user and then refreshes it from the server.
 * fillUI copies the user into the views and runs again after a server reply, a broadcast, or an OK
 * result from the profile editor. onClick lets the settings entry through at once and sends every
 * other entry to the login screen when no user is signed in.
 */
package net.evsarel.app.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import butterknife.BindView;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.bean.SimpleBackPage;
import net.evsarel.app.bean.User;
import net.evsarel.app.bean.UserDetail;
import net.evsarel.app.ui.MyInformationActivity;
import net.evsarel.app.ui.base.BaseFragment;
import net.evsarel.app.util.JsonUtils;
import net.evsarel.app.util.UIHelper;
import net.evsarel.app.widget.AvatarView;
import net.evsarel.app.widget.EmptyLayout;

import org.apache.http.Header;

public class MyFragment extends BaseFragment {
    public static final String USER = "user";
    /**
     * Request code sent when the profile editor is launched, and matched in onActivityResult to
     * decide whether to redraw the header.
     */
    public static final int REQUEST_CODE = 2;
    @BindView(R.id.iv_avatar)
    AvatarView mIvAvatar;
    @BindView(R.id.iv_gender)
    ImageView mIvGender;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.iv_qr_code)
    ImageView mIvQrCode;
    @BindView(R.id.rl_user_center)
    RelativeLayout mRlUserCenter;
    @BindView(R.id.ll_user_container)
    LinearLayout mLlUserContainer;
    @BindView(R.id.rl_user_unlogin)
    RelativeLayout mRlUserUnlogin;
    @BindView(R.id.tv_mes)
    TextView mTvMes;
    @BindView(R.id.rl_message)
    LinearLayout mRlMessage;
    @BindView(R.id.rl_friend)
    LinearLayout mRlFriend;
    @BindView(R.id.rl_favorite)
    LinearLayout mRlFavorite;
    @BindView(R.id.rl_black_list)
    LinearLayout mRlBlackList;
    @BindView(R.id.rootview)
    LinearLayout mRootview;
    @BindView(R.id.error_layout)
    EmptyLayout mErrorLayout;


    private int currentBannerIndex = 0;
    /**
     * Last user shown in the header; set by fillUI, the server reply and the information-change
     * broadcast, and passed to the post-list screen in onClick.
     */
    private User user;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    public void initView(View view) {

        // Most entries share onClick, which applies the login check before routing by view id; the
        // logged-out panel opens the login screen directly instead.
        mIvAvatar.setOnClickListener(this::onClick);
        mIvQrCode.setOnClickListener(this::onClick);
        mRlUserUnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showLoginActivity(getActivity(), null);
            }
        });
        mRlMessage.setOnClickListener(this::onClick);
        mRlFriend.setOnClickListener(this::onClick);
        mRlFavorite.setOnClickListener(this::onClick);
        mRlBlackList.setOnClickListener(this::onClick);
        mErrorLayout.setOnClickListener(this::onClick);


    }

    @Override
    public void initData() {
        // The receiver is registered on the host activity here and removed in onDestroy; both
        // actions lead back into setUserState or fillUI.
        IntentFilter intentFilter = new IntentFilter("user_change");
        intentFilter.addAction("user_information_change");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        setUserState();
    }

    /**
     * 设置用户是否登陆需要进行的实情实现
     */
    private void setUserState() {
        // When logged in, the cached user is shown at once and replaced when the server reply
        // arrives; when logged out, the profile container is hidden and the login prompt is shown.
        boolean isLogin = AppContext.getInstance().isLogin();
        if (isLogin) {
            fillUI();
            getUserInformation();
        } else {
            mLlUserContainer.setVisibility(View.GONE);
            mRlUserUnlogin.setVisibility(View.VISIBLE);
        }
    }

    private void fillUI() {
        mLlUserContainer.setVisibility(View.VISIBLE);
        mRlUserUnlogin.setVisibility(View.GONE);
        // Reads the login user again from AppContext on every call, so changes saved there by
        // updateUserInfo or by the profile editor appear here.
        user = AppContext.getInstance().getLoginUser();
        mTvName.setText(user.getNickName());
        // Any gender value other than User.male gets the female icon.
        if (user.getGender() == User.male) {
            mIvGender.setImageResource(R.drawable.userinfo_icon_male);
        } else {
            mIvGender.setImageResource(R.drawable.userinfo_icon_female);
        }
        mIvAvatar.setAvatarUrl(user.getHeadpic());
    }

    private void getUserInformation() {
        // The request runs asynchronously; the callback changes the cached user and the UI only if
        // the parsed reply holds a user, and a failure leaves the current header as it is.
        BbqApi.getUserInfo(AppContext.getInstance().getLoginUid(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                UserDetail userDetail = JsonUtils.toBean(UserDetail.class, response);
                if (userDetail.getUser() != null) {
                    user = userDetail.getUser();
                    //update user info
                    AppContext.getInstance().updateUserInfo(user);
                    fillUI();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Settings is checked before the login guard, so it opens even when no user is signed in.
        if (v.getId() == R.id.rl_setting) {
            UIHelper.showSimpleBack(getActivity(), SimpleBackPage.SETTING);
            return;
        }
        // For every other id, a logged-out click opens the login screen, shows a toast and goes no
        // further.
        if (!AppContext.getInstance().isLogin()) {
            UIHelper.showLoginActivity(getActivity(), null);
            AppContext.showShortToast(getString(R.string.need_to_login));
            return;
        }
        switch (v.getId()) {
            case R.id.rl_user_center:
                break;
            case R.id.iv_avatar:
                startActivityForResult(new Intent(getActivity(), MyInformationActivity.class), REQUEST_CODE);
                break;
            case R.id.rl_message:
                UIHelper.showSimpleBack(getActivity(), SimpleBackPage.MY_MESSAGE);
                break;
            case R.id.rl_friend:
                showFriendOrBlack(1);
                break;
            case R.id.rl_favorite:
                UIHelper.showSimpleBack(getActivity(), SimpleBackPage.FAVOITE);
                break;
            case R.id.rl_post_list:
                UIHelper.showUserPostList(getActivity(), user);
                break;
            case R.id.rl_black_list:
                showFriendOrBlack(2);
                break;
        }
    }

    /**
     * Friends and the black list open the same MY_FRIEND page; only the catalog int under
     * BUNDLE_KEY_CATALOG tells them apart, which is 1 from the friend entry and 2 from the
     * black-list entry.
     */
    private void showFriendOrBlack(int catalog) {
        Bundle args = new Bundle();
        args.putInt("BUNDLE_KEY_CATALOG", catalog);
        UIHelper.showSimpleBack(getActivity(), SimpleBackPage.MY_FRIEND, args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for REQUEST_CODE redraws; fillUI reloads the user from AppContext, so
        // edits saved there appear without a server call.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            fillUI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData, on the same host activity.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "user_change" runs the full login-state check, which may fetch from the server;
            // "user_information_change" only redraws from the cached login user.
            String action = intent.getAction();
            if (action.equals("user_change")) {
                setUserState();
            } else if (action.equals("user_information_change")) {
                user = AppContext.getInstance().getLoginUser();
                fillUI();
            }
        }
    };

}
