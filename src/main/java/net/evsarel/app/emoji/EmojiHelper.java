/*
 * Builds the emoji table lazily and turns emoji codes in text into inline images. initEmojis fills
 * the table once under a lock. BY_CODE maps both the text code and the number code of each emoji
 * to the same Emoji, while qq_emojis_nos keeps only the number codes, in insertion order, for the
 * picker. toEmojiText copies text only when a code-shaped token appears, and setEmojiSpans does
 * the matching on any Spannable.
 */
package net.evsarel.app.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.evsarel.app.R;

/**
 * 表情表，以及把文字里的表情码显示成图片。
 * 文字码 "[微笑]" 和编号码 "[1]" 都显示成同一个表情。
 */
public class EmojiHelper {

    /** 编号码 → 表情，initEmojis() 之后才有内容 */
    public static final Map<String, Emoji> qq_emojis_nos = new LinkedHashMap<String, Emoji>();

    /** 文字码和编号码 → 表情 */
    private static final Map<String, Emoji> BY_CODE = new HashMap<String, Emoji>();

    /**
     * Any bracketed run of 1 to 8 characters with no brackets inside is a candidate, e.g. "[1]" or
     * "[微笑]". Unknown candidates such as "[abc]" match the pattern but are skipped by the lookup.
     */
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");

    public static synchronized void initEmojis() {
        // A non-empty map means the table is already built, and synchronized keeps two threads
        // from filling it twice.
        if (!qq_emojis_nos.isEmpty()) {
            return;
        }
        String[] names = {"微笑", "大笑", "害羞", "爱心", "流泪", "生气", "惊讶", "玫瑰"};
        int[] res = {R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3, R.drawable.emoji_4,
                R.drawable.emoji_5, R.drawable.emoji_6, R.drawable.emoji_7, R.drawable.emoji_8};
        for (int i = 0; i < names.length; i++) {
            // Position i gets number code i+1, so "[1]" is the first name, and sorting by index
            // keeps this array order.
            Emoji emoji = new Emoji(res[i], "[" + names[i] + "]", "[" + (i + 1) + "]", i);
            qq_emojis_nos.put(emoji.getValueNo(), emoji);
            BY_CODE.put(emoji.getValueNo(), emoji);
            BY_CODE.put(emoji.getValue(), emoji);
        }
    }

    /**
     * 把 text 里的表情码显示成 size x size 像素的图片，返回新的 Spannable；没有表情码时原样返回。
     */
    public static CharSequence toEmojiText(Context context, CharSequence text, int size) {
        if (text == null || !CODE.matcher(text).find()) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        setEmojiSpans(context, spannable, size);
        return spannable;
    }

    /**
     * 在 text 上重新标出表情图片（先去掉旧的），用于正在编辑的文字。
     */
    public static void setEmojiSpans(Context context, Spannable text, int size) {
        initEmojis();
        // Only EmojiSpan instances are removed, so other ImageSpans in the text are kept.
        for (EmojiSpan old : text.getSpans(0, text.length(), EmojiSpan.class)) {
            text.removeSpan(old);
        }
        Matcher m = CODE.matcher(text);
        while (m.find()) {
            Emoji emoji = BY_CODE.get(m.group());
            if (emoji != null) {
                Drawable d = context.getResources().getDrawable(emoji.getResId());
                d.setBounds(0, 0, size, size);
                text.setSpan(new EmojiSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** 表情图片；单独的类型便于找出并替换 */
    private static class EmojiSpan extends ImageSpan {
        EmojiSpan(Drawable d) {
            super(d, ImageSpan.ALIGN_BOTTOM);
        }
    }
}
