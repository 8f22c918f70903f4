/*
 * A TextView that passes each text through EmojiHelper so emoji codes show as images. When
 * setDispatchToParent(true) is set, a touch that lands on no link goes to the parent, which lets a
 * list row take the tap.
 */
package net.evsarel.app.widget;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import net.evsarel.app.emoji.EmojiHelper;

/**
 * 把文字里的表情码显示成图片的 TextView。
 */
public class EmojiTextView extends TextView {

    private boolean mDispatchToParent;

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every setText, including text set from XML, is converted; emoji are drawn at 1.2 times
        // the text size, so 14px text gives 16px images (16.8 truncated).
        super.setText(EmojiHelper.toEmojiText(getContext(), text, (int) (getTextSize() * 1.2f)), type);
    }

    /**
     * 为 true 时，没有按在链接上的触摸不由自己处理，交给父 View（如列表项的点击）。
     */
    public void setDispatchToParent(boolean dispatchToParent) {
        mDispatchToParent = dispatchToParent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is decided here: returning false for it means this view gets no further
        // events of that gesture, so the parent handles the whole tap. Text that is not Spannable
        // always passes to the parent.
        if (mDispatchToParent && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && !(getText() instanceof Spannable
                && MyLinkMovementMethod.hasLinkAt(this, (Spannable) getText(), event))) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
