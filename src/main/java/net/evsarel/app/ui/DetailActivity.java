/*
 * Hosts a post detail fragment paired with an emoji input bar, and closes at once for any display
 * type other than DISPLAY_POST. The two fragments are wired to each other before they are added:
 * the detail fragment holds the emoji fragment, and the emoji fragment's send clicks go to the
 * detail fragment.
 */
package net.evsarel.app.ui;

import net.evsarel.app.R;
import net.evsarel.app.emoji.EmojiFragment;
import net.evsarel.app.ui.base.BaseActivity;
import net.evsarel.app.ui.fragment.PostDetailFragment;

/**
 * 详情界面：按 BUNDLE_KEY_DISPLAY_TYPE 显示详情，底部是表情输入栏
 */
public class DetailActivity extends BaseActivity {

    public static final int DISPLAY_POST = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        // A missing extra counts as DISPLAY_POST.
        if (getIntent().getIntExtra("BUNDLE_KEY_DISPLAY_TYPE", DISPLAY_POST) != DISPLAY_POST) {
            finish();
            return;
        }
        setActionBarTitle(R.string.actionbar_title_detail);
        PostDetailFragment fragment = new PostDetailFragment();
        EmojiFragment emojiFragment = new EmojiFragment();
        fragment.setEmojiFragment(emojiFragment);
        emojiFragment.setOnSendClickListener(fragment);
        // Both fragments are placed in one transaction, so neither appears without the other.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .replace(R.id.emoji_keyboard, emojiFragment)
                .commit();
    }

    @Override
    public void initData() {
    }
}
