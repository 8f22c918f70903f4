/*
 * A comment bar fragment made of an EmojiEditText, a button that switches between an emoji panel
 * and the soft keyboard, and a send button that passes the trimmed text to a listener. The panel
 * is a ViewPager of emoji pages built from EmojiHelper's number-code table, and tapping an emoji
 * or the delete cell edits the input. The panel and the keyboard are kept exclusive: opening the
 * panel hides the keyboard, and SoftKeyboardStateHelper hides the panel whenever the keyboard
 * appears. Methods that touch views check mInput first, so they do nothing before onCreateView or
 * after onDestroyView.
 */
package net.evsarel.app.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.evsarel.app.R;
import net.evsarel.app.util.TDevice;

/**
 * 详情页底部的评论输入条：输入框、表情按钮（打开或收起表情面板）和发送按钮。
 */
public class EmojiFragment extends Fragment {

    public interface OnSendClickListener {
        void onSendClick(String text);
    }

    /**
     * Twenty emojis plus the delete cell make 21 cells, which is three full rows in the adapter's
     * seven-column grid.
     */
    private static final int EMOJIS_PER_PAGE = 20;

    private EmojiEditText mInput;
    private View mPanel;
    private Object mTag;
    private OnSendClickListener mSendListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emoji, container, false);
        mInput = (EmojiEditText) view.findViewById(R.id.emoji_input);
        mPanel = view.findViewById(R.id.emoji_panel);
        view.findViewById(R.id.emoji_btn_emoji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the panel open, the tap switches back to typing, which hides the panel and
                // shows the keyboard. With the panel closed, the keyboard is hidden first and then
                // the panel is shown.
                if (mPanel.getVisibility() == View.VISIBLE) {
                    requestFocusInput();
                } else {
                    TDevice.hideSoftKeyboard(mInput);
                    mPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        view.findViewById(R.id.emoji_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSendListener != null) {
                    // The text is trimmed but may be empty; any check on it is left to the
                    // listener.
                    mSendListener.onSendClick(mInput.getText().toString().trim());
                }
            }
        });
        ViewPager pager = (ViewPager) view.findViewById(R.id.emoji_pager);
        // Each grid row gets a third of the panel height, to match three rows per page.
        int rowHeight = getResources().getDimensionPixelSize(R.dimen.widget_emoji_panel_height) / 3;
        pager.setAdapter(new EmojiViewPagerAdapter(getActivity(), emojiPages(), rowHeight,
                new EmojiViewPagerAdapter.OnClickEmojiListener() {
                    @Override
                    public void onEmojiClick(Emoji emoji) {
                        mInput.insertEmoji(emoji);
                    }

                    @Override
                    public void onDelete() {
                        mInput.delete();
                    }
                }));
        ((CirclePageIndicator) view.findViewById(R.id.emoji_indicator)).setViewPager(pager);
        // 软键盘弹出时收起表情面板
        new SoftKeyboardStateHelper(view).addSoftKeyboardStateListener(
                new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                    @Override
                    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                        // mPanel is null once onDestroyView has run, so a late layout callback
                        // does nothing.
                        if (mPanel != null) {
                            mPanel.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSoftKeyboardClosed() {
                    }
                });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references lets the public methods below detect that there is no view.
        mInput = null;
        mPanel = null;
    }

    /** 所有表情按序号排好，每页 20 个 */
    private static List<List<Emoji>> emojiPages() {
        EmojiHelper.initEmojis();
        // Only number codes are listed, so each emoji appears once even though BY_CODE holds it
        // under two codes. The 8 entries from initEmojis fit on one page, while 45 entries would
        // split into 20, 20 and 5.
        List<Emoji> all = new ArrayList<Emoji>(EmojiHelper.qq_emojis_nos.values());
        Collections.sort(all);
        List<List<Emoji>> pages = new ArrayList<List<Emoji>>();
        for (int i = 0; i < all.size(); i += EMOJIS_PER_PAGE) {
            // Math.min limits the last page to what remains; each page is a subList view over all.
            pages.add(all.subList(i, Math.min(i + EMOJIS_PER_PAGE, all.size())));
        }
        return pages;
    }

    public void setOnSendClickListener(OnSendClickListener listener) {
        mSendListener = listener;
    }

    /** 输入条附带的对象（如正在回复的评论），reset() 时清空 */
    public void setTag(Object tag) {
        mTag = tag;
    }

    public void setInputText(String text) {
        if (mInput != null) {
            mInput.setText(text);
        }
    }

    public void setInputSelectionLast() {
        if (mInput != null) {
            mInput.setSelection(mInput.getText().length());
        }
    }

    /** 收起表情面板，让输入框获得焦点并弹出软键盘 */
    public void requestFocusInput() {
        if (mInput != null) {
            // mPanel is non-null whenever mInput is, because onCreateView sets both and
            // onDestroyView clears both.
            mPanel.setVisibility(View.GONE);
            TDevice.showSoftKeyboard(mInput);
        }
    }

    /** 清空输入和附带对象，收起表情面板和软键盘 */
    public void reset() {
        // The tag is cleared even when there is no view, so a reply target does not outlive a
        // reset.
        mTag = null;
        if (mInput != null) {
            mInput.setText("");
            mPanel.setVisibility(View.GONE);
            TDevice.hideSoftKeyboard(mInput);
        }
    }
}
