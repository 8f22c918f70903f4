/*
 * Watches the global layout passes of a root view and infers keyboard state from how much of the
 * window's bottom is hidden. One boolean records the current state, so listeners hear only the
 * changes from closed to open and back, not every layout pass. The helper registers itself with
 * the view tree observer in its constructor.
 */
package net.evsarel.app.emoji;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过窗口可见区域高度的变化判断软键盘的打开和关闭。
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> mListeners = new ArrayList<SoftKeyboardStateListener>();
    private final View mActivityRootView;
    private boolean mKeyboardOpened;

    public SoftKeyboardStateHelper(View activityRootView) {
        mActivityRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        mActivityRootView.getWindowVisibleDisplayFrame(r);
        int rootHeight = mActivityRootView.getRootView().getHeight();
        // 窗口底部被遮住的高度；超过四分之一屏幕高时认为是软键盘
        int heightDiff = rootHeight - r.bottom;
        // Example: root height 1920 and visible bottom 1100 give a difference of 820, which is
        // above 480, so opened fires with 820. The rootHeight > 0 test skips layouts that happen
        // before the view has a size.
        if (!mKeyboardOpened && rootHeight > 0 && heightDiff > rootHeight / 4) {
            mKeyboardOpened = true;
            // Iterates over a copy, so a listener can add listeners while being notified without
            // breaking the loop.
            for (SoftKeyboardStateListener l : new ArrayList<SoftKeyboardStateListener>(mListeners)) {
                l.onSoftKeyboardOpened(heightDiff);
            }
        } else if (mKeyboardOpened && heightDiff <= rootHeight / 4) {
            mKeyboardOpened = false;
            for (SoftKeyboardStateListener l : new ArrayList<SoftKeyboardStateListener>(mListeners)) {
                l.onSoftKeyboardClosed();
            }
        }
    }
}
