/*
 * Sets a TextView's text to an icon glyph taken from a string resource, optionally followed by a
 * label, in the FontAwesome font loaded once and kept statically.
 */
package net.evsarel.app.util;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 用 assets 里的 FontAwesome 字体显示图标字符。
 */
public class TypefaceUtils {

    private static Typeface sFontAwesome;

    /**
     * 显示 "图标 文字"；text 为空时只显示图标。图标是 iconStringRes 字符串资源里的字符。
     */
    public static void setFontAwsome(TextView textView, String text, int iconStringRes) {
        // The font is read from assets only on the first call; the whole text, label included, is
        // then drawn in it.
        if (sFontAwesome == null) {
            sFontAwesome = Typeface.createFromAsset(textView.getContext().getAssets(),
                    "fontawesome-webfont.ttf");
        }
        textView.setTypeface(sFontAwesome);
        String icon = textView.getContext().getString(iconStringRes);
        textView.setText(TextUtils.isEmpty(text) ? icon : icon + " " + text);
    }
}
