/*
 * A single shared movement method that tracks a pressed SmallCardSpan in mPressed across down,
 * move, up and cancel events, and consumes the gesture while a card is held. Every other touch
 * falls through to LinkMovementMethod. EmojiTextView uses hasLinkAt to decide whether a touch
 * belongs to it. Both hit tests turn the touch into layout coordinates by removing padding and
 * adding scroll.
 */
package net.evsarel.app.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 把触摸交给手指下的 SmallCardSpan（按下高亮、松开执行、移开或取消还原），
 * 其它情况按普通链接处理。
 */
public class MyLinkMovementMethod extends LinkMovementMethod {

    /**
     * Created on first use; every TextView using it shares this instance and therefore shares
     * mPressed.
     */
    private static MyLinkMovementMethod sInstance;

    /** 正按着的卡片 */
    private SmallCardSpan mPressed;

    public static MyLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new MyLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // The card is looked up for every event so that move and up can compare the card under the
        // finger with the pressed one.
        SmallCardSpan card = cardAt(widget, buffer, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Also set when card is null, so a down off any card clears a press left over from
                // an earlier gesture.
                mPressed = card;
                if (card != null) {
                    card.onPress(widget);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPressed != null) {
                    // Moving off the card cancels it once. Later moves and the up then find
                    // mPressed null and go to the plain link handling.
                    if (card != mPressed) {
                        mPressed.onCancel(widget);
                        mPressed = null;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPressed != null) {
                    SmallCardSpan pressed = mPressed;
                    mPressed = null;
                    // The card acts only when the finger is lifted over the card it pressed;
                    // lifting anywhere else cancels.
                    if (card == pressed) {
                        pressed.onRelease(widget);
                    } else {
                        pressed.onCancel(widget);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mPressed != null) {
                    mPressed.onCancel(widget);
                    mPressed = null;
                    return true;
                }
                break;
            default:
                break;
        }
        // Touches that involve no pressed card are handled as ordinary links.
        return super.onTouchEvent(widget, buffer, event);
    }

    /** 触摸点下是否有卡片或普通链接 */
    static boolean hasLinkAt(TextView widget, Spannable buffer, MotionEvent event) {
        int offset = offsetAt(widget, event);
        // The offset check comes first, so a TextView that has not been laid out yet reports no
        // link.
        return offset >= 0 && (cardAt(widget, buffer, event) != null
                || buffer.getSpans(offset, offset, ClickableSpan.class).length > 0);
    }

    /** 触摸点命中的卡片，没有时为 null */
    private static SmallCardSpan cardAt(TextView widget, Spannable buffer, MotionEvent event) {
        int offset = offsetAt(widget, event);
        if (offset < 0) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        // Spans covering the offset can still miss the finger: a tap past the end of a line maps
        // to that line's last offset. hitTest therefore checks the pixel point itself.
        for (SmallCardSpan span : buffer.getSpans(offset, offset, SmallCardSpan.class)) {
            if (span.hitTest(x, y)) {
                return span;
            }
        }
        return null;
    }

    /** 触摸点所在的文字位置，还没有排版时为 -1 */
    private static int offsetAt(TextView widget, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            // A TextView has no Layout until its first measure.
            return -1;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        // getLineForVertical clamps a y above or below the text to the first or last line, so a
        // touch in the padding still maps to an offset.
        return layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
    }
}
