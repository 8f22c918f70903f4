/*
 * Static helpers over Android system services and Intents. Every activity launch goes through
 * start, which adds FLAG_ACTIVITY_NEW_TASK for contexts that are not Activities. hasInternet and
 * getVersionName read AppContext.context() rather than a context passed in.
 */
package net.evsarel.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import net.evsarel.app.AppContext;

/**
 * 设备相关的小工具：网络、屏幕尺寸、软键盘，以及打开浏览器、邮件、分享和应用设置页。
 */
public class TDevice {

    /**
     * 当前是否有可用的网络连接。
     */
    public static boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.context()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 用浏览器打开 url；context 不是 Activity 时以新任务启动。
     */
    public static void openBrowser(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 本应用的 versionName，取不到时为 ""。
     */
    public static String getVersionName() {
        Context context = AppContext.context();
        try {
            // Reads the versionName of this app's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 打开系统里本应用的详情设置页（用户在那里授予被拒绝的权限）。
     */
    public static void openAppDetailSettingIntent(Context context) {
        // The package Uri names this app, so the settings page opens on its own entry.
        start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    public static int deviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int deviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // The added 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window carries the window token the keyboard is bound to.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        // The view takes focus first so the keyboard has an input target.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 用邮件应用写一封发往 address 的邮件，主题 subject，正文 content。
     */
    public static void sendEmail(Context context, String subject, String content, String address) {
        // ACTION_SENDTO with a mailto: Uri limits the choice to apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        start(context, intent);
    }

    /**
     * 系统分享面板：分享 text（有 url 时接在后面）。
     */
    public static void showSystemShareOption(Activity context, String title, String text, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The url is appended after a space only when it is not blank.
        intent.putExtra(Intent.EXTRA_TEXT, StringUtils.isEmpty(url) ? text : text + " " + url);
        // The chooser is always shown, even when only one app can share.
        start(context, Intent.createChooser(intent, "选择分享"));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context without this flag makes Android
            // throw.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When no app handles the intent, ActivityNotFoundException reaches the caller.
        context.startActivity(intent);
    }
}
