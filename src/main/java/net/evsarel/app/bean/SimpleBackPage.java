/*
 * Maps an integer page value to a title resource and the fragment class SimpleBackActivity should
 * show; getPageByValue turns the value back into the constant.
 */
package net.evsarel.app.bean;

import net.evsarel.app.R;
import net.evsarel.app.ui.fragment.AboutFragment;
import net.evsarel.app.ui.fragment.FavoriteFragment;
import net.evsarel.app.ui.fragment.FriendsFragment;
import net.evsarel.app.ui.fragment.MessageFragment;
import net.evsarel.app.ui.fragment.UserPostsFragment;

/**
 * The pages SimpleBackActivity shows, by the value sent as "BUNDLE_KEY_PAGE".
 */
public enum SimpleBackPage {

	/**
	 * Each value must stay unique, because getPageByValue returns the first constant that matches.
	 */
	SETTING(1, R.string.actionbar_title_setting, AboutFragment.class),

	MY_MESSAGE(2, R.string.actionbar_title_my_message, MessageFragment.class),

	FAVOITE(3, R.string.actionbar_title_favorite, FavoriteFragment.class),

	MY_FRIEND(4, R.string.actionbar_title_papger_my_friend, FriendsFragment.class),

	USER_POST_LIST(5, R.string.my_post, UserPostsFragment.class);

	private int value;
	/**
	 * String resource id of the action bar title.
	 */
	private int title;
	private Class<?> clz;

	private SimpleBackPage(int value, int title, Class<?> clz) {
		this.value = value;
		this.title = title;
		this.clz = clz;
	}

	public int getValue() {
		return value;
	}

	public int getTitle() {
		return title;
	}

	public Class<?> getClz() {
		return clz;
	}

	/**
	 * Linear scan of the constants; e.g. 3 gives FAVOITE, while 0 or 6 gives null, which callers
	 * must handle.
	 */
	public static SimpleBackPage getPageByValue(int val) {
		for (SimpleBackPage p : values()) {
			if (p.getValue() == val)
				return p;
		}
		return null;
	}
}
