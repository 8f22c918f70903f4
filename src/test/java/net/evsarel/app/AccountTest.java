/*
 * Drives the account screens end to end under Robolectric against the stub server held by
 * AppTestBase. It covers registration from the my tab, input validation, mobile login with cookie
 * persistence and logout, and third-party login that binds to or creates an account. The
 * third-party identity comes from the umeng.* system properties, which the @After hook clears so
 * no test inherits another's identity. Server state is checked directly through call, and
 * asynchronous results are awaited with waitFor or waitForToast rather than asserted at once.
 */
package net.evsarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import net.evsarel.app.api.ApiHttpClient;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.api.remote.CommonResponseHandler;
import net.evsarel.app.bean.User;
import net.evsarel.app.ui.BindLoginActivity;
import net.evsarel.app.ui.LoginActivity;
import net.evsarel.app.ui.MainActivity;
import net.evsarel.app.ui.MyInformationActivity;
import net.evsarel.app.ui.RegisterActivity;
import net.evsarel.app.ui.RegisterInputIndetity;
import net.evsarel.app.ui.RegisterInputUserInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13–15: register, log in and out, third-party login and binding. */
public class AccountTest extends AppTestBase {

    @After
    public void clearUmeng() {
        // Tests that expect a cancelled authorisation depend on starting with none of these
        // properties set.
        System.clearProperty("umeng.uid");
        System.clearProperty("umeng.screen_name");
        System.clearProperty("umeng.gender");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so views and listeners
        // exist when it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void waitForToast(String text) {
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // Replaces the timeout failure with one that names the latest toast, so a wrong
            // message shows up in the report.
            throw new AssertionError("latest toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static MainActivity myTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("my");
        // The tab's content may not exist right after switching, so the test waits for its login
        // row.
        waitFor(() -> main.findViewById(R.id.rl_user_unlogin) != null);
        return main;
    }

    private static boolean shows(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void registerFromMyTabCreatesTheAccountAndClosesTheScreens() throws Exception {
        MainActivity main = myTab();
        main.findViewById(R.id.rl_user_unlogin).performClick();
        // Each screen is built from the intent the previous one started, because Robolectric
        // records started activities without launching them.
        LoginActivity login = open(LoginActivity.class, shadowOf(main).getNextStartedActivity());
        login.findViewById(R.id.tv_register).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterInputUserInfoActivity.class.getName(), next.getComponent().getClassName());
        RegisterInputUserInfoActivity info = open(RegisterInputUserInfoActivity.class, next);
        type(info, R.id.et_nickname, "小红");
        ((RadioButton) info.findViewById(R.id.rb_gril)).setChecked(true);
        type(info, R.id.et_pwd, "pw123");
        type(info, R.id.et_pwd_again, "pw123");
        info.findViewById(R.id.btn_toregister).performClick();
        // The wait is needed because RegisterActivity is started only after an asynchronous step
        // finishes.
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent toRegister = shadowOf(info).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
        assertEquals("小红", ((User) toRegister.getSerializableExtra("user")).getNickName());

        RegisterActivity reg = open(RegisterActivity.class, toRegister);
        assertFalse(reg.findViewById(R.id.btn_next).isEnabled());
        // Spaces are accepted in the number; the server holds the code under the form 13800138000.
        type(reg, R.id.et_write_phone, "138 0013 8000");
        // a second tap answered before the first tick starts no second countdown
        long before = answered();
        reg.findViewById(R.id.iv_get_indentify).performClick();
        reg.findViewById(R.id.iv_get_indentify).performClick();
        // before + 2 means the server answered both code requests.
        waitFor(() -> answered() == before + 2);
        assertEquals(1, threadsOf(reg));
        String captcha = server.captchaFor("13800138000");
        // Picks a code that is certain to be wrong: if the real captcha is 000000, 111111 is typed
        // instead.
        type(reg, R.id.et_put_identify, captcha.equals("000000") ? "111111" : "000000");
        // The button is enabled by having a phone number and a code, whether or not the code is
        // right.
        assertTrue(reg.findViewById(R.id.btn_next).isEnabled());
        reg.findViewById(R.id.btn_next).performClick();
        waitForToast("验证码错误");
        // A wrong code keeps the screen open so the user can try again.
        assertFalse(reg.isFinishing());
        type(reg, R.id.et_put_identify, captcha);
        reg.findViewById(R.id.btn_next).performClick();
        waitForToast("恭喜您,注册成功");
        assertTrue(reg.isFinishing());
        // Success also closes the user-info screen behind it.
        assertTrue(info.isFinishing());
        // Logging in through the API proves the account exists with the typed nickname, password
        // and gender.
        String answer = call(null, "user/mobileLogin", "mobile", "13800138000", "password", "pw123");
        assertTrue(answer, answer.contains("\"msgCode\":1") && answer.contains("\"nickname\":\"小红\"")
                && answer.contains("\"gender\":1"));
    }

    @Test
    public void registerRefusesBadUserInfoAndBadMobile() throws Exception {
        // Pre-registers the nickname "taken", so the duplicate check later in this test fails on
        // the server side.
        register("taken", "13900000009", "pw");
        RegisterInputUserInfoActivity info = open(RegisterInputUserInfoActivity.class, null);
        TextView tip = info.findViewById(R.id.tv_tip);
        // Each row holds nickname, password, repeated password and expected message. These checks
        // run locally and show both an inline tip and a toast.
        String[][] cases = {{"", "a", "a", "请输入昵称"}, {"bob", "", "", "请输入密码"}, {"bob", "a", "b", "两次输入的密码不一致"}};
        for (String[] c : cases) {
            type(info, R.id.et_nickname, c[0]);
            type(info, R.id.et_pwd, c[1]);
            type(info, R.id.et_pwd_again, c[2]);
            info.findViewById(R.id.btn_toregister).performClick();
            assertEquals(c[3], tip.getText().toString());
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Both password fields now read "a", so only the server's nickname check can refuse; for
        // that refusal the inline tip is hidden.
        type(info, R.id.et_nickname, "taken");
        type(info, R.id.et_pwd_again, "a");
        info.findViewById(R.id.btn_toregister).performClick();
        assertEquals(View.INVISIBLE, tip.getVisibility());
        waitForToast("昵称已被使用");
        assertNull(shadowOf(info).getNextStartedActivity());

        User user = new User();
        user.setNickName("bob");
        user.setPassword("a");
        // Opened directly with a prepared user, skipping the info screen.
        RegisterActivity reg = open(RegisterActivity.class,
                new Intent(info, RegisterActivity.class).putExtra("user", user));
        // An empty number and a 10-digit number each get their own prompt before any request is
        // made.
        reg.findViewById(R.id.iv_get_indentify).performClick();
        assertEquals(reg.getString(R.string.smssdk_write_mobile_phone), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_write_phone, "1380013800");
        reg.findViewById(R.id.iv_get_indentify).performClick();
        assertEquals(reg.getString(R.string.smssdk_write_right_mobile_phone), ShadowToast.getTextOfLatestToast());

        // the code screen's resend, with no answer, says so
        user.setPhone("13800138000");
        RegisterInputIndetity code = open(RegisterInputIndetity.class, new Intent(info, RegisterInputIndetity.class).putExtra("user", user));
        // The resend dialog's negative button is the one that sends a new request, so with no
        // server answer it ends in the server-error toast.
        whileServerDown(() -> {
            code.findViewById(R.id.tv_unreceive_identify).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitForToast("服务端异常");
        });
    }

    @Test
    public void loginKeepsCookieAndUserAndLogoutClearsThem() throws Exception {
        register("阿明", "13900000001", "secret");
        MainActivity main = myTab();
        assertTrue(shows(main, R.id.rl_user_unlogin));
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.et_mobile, "13900000001");
        type(login, R.id.et_password, "secret");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> AppContext.getInstance().isLogin());
        assertTrue(login.isFinishing());
        assertEquals("阿明", AppContext.getInstance().getLoginUser().getNickName());
        String cookie = AppContext.getInstance().getProperty("cookie");
        // The saved cookie has the form sid=<hex>;, which is stripped to the bare id at the end of
        // this test.
        assertTrue(cookie, cookie.matches("sid=[0-9a-f]+;"));
        waitFor(() -> "阿明".equals(((TextView) main.findViewById(R.id.tv_name)).getText().toString()));
        assertTrue(shows(main, R.id.ll_user_container));
        assertFalse(shows(main, R.id.rl_user_unlogin));

        // the next start restores the saved cookie into the client: the session still works
        ApiHttpClient.cleanCookie();
        AppContext.getInstance().onCreate();
        final boolean[] saved = {false};
        BbqApi.saveUserInfo("job", "cook", new CommonResponseHandler() {
            @Override
            public void onSuccess(byte[] bytes) {
                saved[0] = true;
            }
        });
        waitFor(() -> saved[0]);

        MyInformationActivity my = open(MyInformationActivity.class, null);
        waitFor(() -> "阿明".equals(((TextView) my.findViewById(R.id.tv_nickname)).getText().toString()));
        my.findViewById(R.id.btn_loginout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // On this dialog the confirming answer is the negative button, so that is the one pressed.
        assertEquals("是的", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForToast("登出成功");
        assertFalse(AppContext.getInstance().isLogin());
        assertNull(AppContext.getInstance().getProperty("cookie"));
        assertTrue(my.isFinishing());
        waitFor(() -> shows(main, R.id.rl_user_unlogin));
        assertFalse(shows(main, R.id.ll_user_container));
        // Removes "sid=" and the trailing ";": "sid=ab12;" gives "ab12".
        String sid = cookie.substring(4, cookie.length() - 1);
        // The old session id is refused after logout, so logout ended the session on the server
        // too.
        assertTrue(call(sid, "user/updateDetail", "job", "x").contains("请先登录"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        register("阿明", "13900000001", "secret");
        LoginActivity login = open(LoginActivity.class, null);
        // Empty fields are caught locally in order: mobile number first, then password.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_mobile, "13900000001");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password leaves the user logged out and the screen open.
        waitForToast("账号或密码错误");
        assertFalse(AppContext.getInstance().isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void thirdPartyLoginOfABoundAccountLogsIn() throws Exception {
        // Takes the numeric id from register's second answer: a body containing "id":42 gives
        // "42".
        String uid = register("阿明", "13900000001", "secret")[1].replaceAll("(?s).*\"id\":(\\d+).*", "$1");
        // Binds openid qq-1 with type 1 through the API, so the app meets an account that is
        // already bound.
        call(null, "threeuser/bindUser", "openid", "qq-1", "type", "1", "mobile", "13900000001", "password", "secret");
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.btn_login_qq).performClick();
        // With no umeng.uid set, the authorisation is reported as cancelled.
        waitForToast("授权已取消");

        System.setProperty("umeng.uid", "qq-1");
        login.findViewById(R.id.btn_login_qq).performClick();
        waitFor(() -> AppContext.getInstance().isLogin());
        assertEquals(Integer.parseInt(uid), AppContext.getInstance().getLoginUid());
        assertTrue(login.isFinishing());
        // A bound account logs straight in, and no bind screen is started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unboundThirdPartyAccountBindsToAMobileAccount() throws Exception {
        register("阿明", "13900000001", "secret");
        // wx-9 has no binding, so login hands over to the bind screen with that uid and platform
        // 3.
        System.setProperty("umeng.uid", "wx-9");
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.btn_login_wx).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent toBind = shadowOf(login).getNextStartedActivity();
        assertEquals(BindLoginActivity.class.getName(), toBind.getComponent().getClassName());
        assertEquals("wx-9", toBind.getStringExtra(BindLoginActivity.UID));
        assertEquals(3, toBind.getIntExtra(BindLoginActivity.CURRNT_PLATFORM, 0));
        assertFalse(AppContext.getInstance().isLogin());

        BindLoginActivity bind = open(BindLoginActivity.class, toBind);
        View button = bind.findViewById(R.id.bt_bind_login);
        type(bind, R.id.et_pwd, "wrong");
        // A 10-digit account keeps the button disabled; 11 digits enable it whatever the password.
        type(bind, R.id.et_account, "1390000000");
        assertFalse(button.isEnabled());
        type(bind, R.id.et_account, "13900000001");
        assertTrue(button.isEnabled());
        button.performClick();
        // A wrong password fails the bind and leaves the user logged out.
        waitForToast("登录失败");
        assertFalse(AppContext.getInstance().isLogin());

        type(bind, R.id.et_pwd, "secret");
        button.performClick();
        waitFor(() -> AppContext.getInstance().isLogin());
        assertEquals("阿明", AppContext.getInstance().getLoginUser().getNickName());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertTrue(bind.isFinishing());
        // Hands the bind result back to LoginActivity, which then finishes as well.
        shadowOf(login).receiveResult(toBind, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        // The server now maps openid wx-9 with type 3 to the mobile account.
        assertTrue(call(null, "threeuser/login", "openid", "wx-9", "type", "3").contains("\"nickname\":\"阿明\""));
    }

    @Test
    public void unboundThirdPartyAccountRegistersAndLogsIn() throws Exception {
        System.setProperty("umeng.uid", "sina-7");
        System.setProperty("umeng.screen_name", "微博用户");
        // Gender "f" must be stored as 1, the same value the registration test expects for its
        // gender radio button.
        System.setProperty("umeng.gender", "f");
        BindLoginActivity bind = open(BindLoginActivity.class, new Intent()
                .putExtra(BindLoginActivity.UID, "sina-7").putExtra(BindLoginActivity.CURRNT_PLATFORM, 2));
        // Register-and-login needs no form: nickname and gender come from the umeng.* properties.
        bind.findViewById(R.id.bt_regist_login).performClick();
        waitFor(() -> AppContext.getInstance().isLogin());
        User user = AppContext.getInstance().getLoginUser();
        assertEquals("微博用户", user.getNickName());
        assertEquals(1, user.getGender());
        assertTrue(bind.isFinishing());
        // The new account is bound on the server to sina-7 with type 2.
        assertTrue(call(null, "threeuser/login", "openid", "sina-7", "type", "2").contains("\"id\":" + user.getId()));
    }
}
