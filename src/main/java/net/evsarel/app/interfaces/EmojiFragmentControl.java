/*
 * A callback through which an EmojiFragment instance is handed to the implementer.
 */
package net.evsarel.app.interfaces;

import net.evsarel.app.emoji.EmojiFragment;

public interface EmojiFragmentControl {
    public void setEmojiFragment(EmojiFragment emojiFragment);
}
