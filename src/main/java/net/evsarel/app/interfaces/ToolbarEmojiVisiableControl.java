/*
 * Declares one no-argument method, toggleToolbarEmoji, for implementers to define.
 */
package net.evsarel.app.interfaces;

public interface ToolbarEmojiVisiableControl {
    public void toggleToolbarEmoji();
}
