/*
 * Holds the process-wide state of the app. The pieces are a static instance set in onCreate, the
 * screen last resumed, and values kept in two SharedPreferences files. One file holds properties
 * (login user as JSON, session cookie, app id) and the other holds the ids of liked posts.
 * onCreate first restores the saved cookie into the HTTP client, then tracks resumed activities
 * and installs a default uncaught-exception handler that hands crashes to showCrashReport. The
 * static helpers read instance, so they work only after onCreate has run. Login state is read back
 * from the stored user JSON on each call, not cached in a field.
 */
package net.evsarel.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

import net.evsarel.app.api.ApiHttpClient;
import net.evsarel.app.bean.User;
import net.evsarel.app.util.JsonUtils;
import net.evsarel.app.util.UIHelper;

/**
 * 全局应用程序类：登录用户、应用属性、赞过的帖子，以及崩溃报告。
 */
public class AppContext extends Application {

    /**
     * Preference file names, and the property key under which the login user is stored as JSON;
     * cleanLoginInfo edits the same PROPERTIES file that setProperty writes.
     */
    private static final String PROPERTIES = "app_config";
    private static final String LIKE_POST_LIST = "like_post_list";
    private static final String PROP_USER = "user";

    /**
     * Assigned in onCreate; static helpers such as showShortToast and isOnLikePostList dereference
     * it, so calling them before the application is created throws a NullPointerException.
     */
    private static AppContext instance;

    /**
     * The resumed screen, where a crash report is shown.
     */
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 恢复登录的cookie
        String cookie = ApiHttpClient.getCookie(this);
        // A missing or empty property leaves the client without a Cookie header; getProperty
        // returns null for a key never saved.
        if (!TextUtils.isEmpty(cookie)) {
            ApiHttpClient.setCookie(cookie);
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                // Remembered so the crash report opens over the visible screen rather than on the
                // application context.
                currentActivity = activity;
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
                // Clears the field only when the destroyed activity is still the remembered one,
                // so a newer resumed activity is not dropped when an older one finishes later.
                if (currentActivity == activity)
                    currentActivity = null;
            }
        });
        // The previous default handler is not kept or called; uncaught exceptions on threads
        // without their own handler go to showCrashReport instead.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                showCrashReport(ex);
            }
        });
    }

    /**
     * Shows the crash report dialog with the stack trace on the current screen. A crash of the
     * main thread keeps its looper running so the dialog can be answered.
     */
    private void showCrashReport(Throwable ex) {
        // printStackTrace writes the full trace, causes included, into the string used as the
        // report text.
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        final String report = trace.toString();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Falls back to the application context when no activity is resumed, e.g. a crash
                // while every screen is stopped or destroyed.
                UIHelper.sendAppCrashReport(currentActivity != null ? currentActivity : AppContext.this, report);
            }
        };
        // On the main thread the dialog is shown at once, and Looper.loop() then blocks here
        // dispatching UI messages, so this handler does not return while the loop runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
            Looper.loop();
        } else {
            // From another thread the dialog is posted to the main looper, because views must be
            // built on the UI thread; the crashing thread ends once the handler returns.
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context context() {
        return instance;
    }

    public static void showShortToast(String message) {
        Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(int message) {
        showShortToast(instance.getString(message));
    }

    public static void showNetError() {
        showShortToast(R.string.net_has_problem);
    }

    /**
     * 退出应用：关闭当前界面并结束进程
     */
    public static void appExit(Context context) {
        // Only an activity can finish its task; any other context goes straight to ending the
        // process.
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
        // Ends the process at once, so nothing after appExit on the calling path runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static boolean isMethodsCompat(int versionCode) {
        // Compares the running API level with the given one, e.g. passing 21 returns true on API
        // 23 and false on API 19.
        return Build.VERSION.SDK_INT >= versionCode;
    }

    public static boolean isOnLikePostList(String id) {
        // Only the presence of the key counts; the stored value is never read, so putLikePostList
        // with any value marks the post as liked.
        return instance.getSharedPreferences(LIKE_POST_LIST, MODE_PRIVATE).contains(id);
    }

    public static void putLikePostList(String id, String value) {
        instance.getSharedPreferences(LIKE_POST_LIST, MODE_PRIVATE).edit().putString(id, value).apply();
    }

    public void setProperty(String key, String value) {
        // apply() updates the in-memory preferences immediately and writes to disk later, so a
        // getProperty right after sees the new value.
        getSharedPreferences(PROPERTIES, MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String getProperty(String key) {
        return getSharedPreferences(PROPERTIES, MODE_PRIVATE).getString(key, null);
    }

    public boolean isLogin() {
        // A stored user whose id is 0 counts as logged out, the same as no stored user.
        return getLoginUid() != 0;
    }

    public int getLoginUid() {
        User user = getLoginUser();
        return user == null ? 0 : user.getId();
    }

    /**
     * The saved login user, or null when nobody is logged in.
     */
    public User getLoginUser() {
        String json = getProperty(PROP_USER);
        return TextUtils.isEmpty(json) ? null : JsonUtils.toBean(User.class, json.getBytes());
    }

    public void saveLoginUser(User user) {
        // A serialization failure is only printed, and the previously stored user stays in place.
        try {
            setProperty(PROP_USER, JsonUtils.MAPPER.writeValueAsString(user));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void updateUserInfo(User user) {
        saveLoginUser(user);
    }

    /**
     * Forgets the login user and the session cookie.
     */
    public void cleanLoginInfo() {
        SharedPreferences.Editor editor = getSharedPreferences(PROPERTIES, MODE_PRIVATE).edit();
        // Removes the user JSON, the saved cookie and the user.headpic key in one edit; the live
        // client's header and cookie store are then cleared so later requests carry no session.
        editor.remove(PROP_USER).remove("cookie").remove("user.headpic").apply();
        ApiHttpClient.cleanCookie();
    }

    public PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // When the package cannot be found, an empty PackageInfo with default fields is
            // returned instead of null.
            return new PackageInfo();
        }
    }

    /**
     * 应用的唯一标识，首次使用时生成
     */
    public String getAppId() {
        String appId = getProperty("app.id");
        // Generated once and saved, so later calls return the same UUID until the app.id property
        // is removed.
        if (TextUtils.isEmpty(appId)) {
            appId = UUID.randomUUID().toString();
            setProperty("app.id", appId);
        }
        return appId;
    }
}
