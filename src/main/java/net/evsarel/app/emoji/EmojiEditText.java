/*
 * An EditText that turns emoji codes into images after every edit and offers insert and
 * backspace-style delete for an emoji keyboard. The text watcher runs EmojiHelper.setEmojiSpans on
 * the live Editable, so codes that are typed by hand and codes added by insertEmoji both become
 * pictures. delete removes a whole image span in one step.
 */
package net.evsarel.app.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 能输入表情的输入框：文字里的表情码都显示成图片。
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context) {
        super(context);
        init();
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Image size is 1.2 times the text size in pixels, e.g. 20 px text gives 24 px
                // emojis. setEmojiSpans removes the old spans first, so repeated edits do not
                // stack them.
                EmojiHelper.setEmojiSpans(getContext(), s, (int) (getTextSize() * 1.2f));
            }
        });
    }

    /**
     * 在光标处插入表情码（替换选中的文字）。
     */
    public void insertEmoji(Emoji emoji) {
        // Selection bounds can be -1 when there is no cursor, and clamping to 0 then inserts at
        // the start; min and max also cover a selection made right to left.
        int start = Math.max(Math.min(getSelectionStart(), getSelectionEnd()), 0);
        int end = Math.max(Math.max(getSelectionStart(), getSelectionEnd()), 0);
        getText().replace(start, end, emoji.getValue());
        setSelection(start + emoji.getValue().length());
    }

    /**
     * 像退格键一样删除：有选中时删掉选中的文字，否则删掉光标前的一个表情或字符。
     */
    public void delete() {
        Editable text = getText();
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        if (start != end) {
            text.delete(Math.max(start, 0), end);
            return;
        }
        if (end <= 0) {
            return;
        }
        // When the cursor sits right after an image span, the whole code under it is deleted, e.g.
        // the four characters of "[微笑]" go in one press.
        for (ImageSpan span : text.getSpans(end - 1, end, ImageSpan.class)) {
            if (text.getSpanEnd(span) == end) {
                text.delete(text.getSpanStart(span), end);
                return;
            }
        }
        // Otherwise one code point is dropped, so a surrogate pair is removed whole rather than
        // split.
        text.delete(Character.offsetByCodePoints(text, end, -1), end);
    }
}
