/*
 * Turns each web address found in a text into a small-card span that opens the browser on tap.
 * parseLinkText first strips earlier spans of this type, so repeated calls do not stack them, then
 * marks every match of the platform web-URL pattern and sets the text back on the view.
 */
package net.evsarel.app.widget;

import android.text.Spannable;
import android.text.Spanned;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

import net.evsarel.app.util.TDevice;

/**
 * 显示成小卡片的网址链接，点击后用浏览器打开。
 */
public class MyURLSpan extends SmallCardSpan {

    private final String mUrl;

    private MyURLSpan(TextView view, String url) {
        super(view.getContext(), url, null);
        mUrl = url;
    }

    @Override
    public void onAction(View view) {
        String url = mUrl.matches("(?i)^[a-z][a-z0-9+.-]*://.*") ? mUrl : "http://" + mUrl;
        TDevice.openBrowser(view.getContext(), url);
    }

    /**
     * 在 spannable 里的每个网址上放一个链接卡片，再把它设回 view。
     */
    public static void parseLinkText(TextView view, Spannable spannable) {
        for (MyURLSpan old : spannable.getSpans(0, spannable.length(), MyURLSpan.class)) {
            spannable.removeSpan(old);
        }
        Matcher m = Patterns.WEB_URL.matcher(spannable);
        while (m.find()) {
            spannable.setSpan(new MyURLSpan(view, m.group()), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
    }
}
