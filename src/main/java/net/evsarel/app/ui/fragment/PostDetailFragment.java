/*
 * Shows one post as a list header above its paged comments, and handles audio playback, likes,
 * favorites, sharing and replies for that post. initHeaderView reads the post from the launching
 * Intent and wires the header's click targets. requestDetailData renders the header from that
 * in-memory post and then requests comments. Likes, favorites and new comments change mPost and
 * the header, some right away and some after the server answers. Likes and new comments are
 * broadcast with ACTION_FRESH_COMMENT so a post list can update its row. mPost must be set before
 * any cache key or comment request is built, because those read its id without a null check.
 */
package net.evsarel.app.ui.fragment;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.adapter.CommentAdapter;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.bean.Comment;
import net.evsarel.app.bean.CommentList;
import net.evsarel.app.bean.Post;
import net.evsarel.app.bean.Result;
import net.evsarel.app.bean.ResultDetail;
import net.evsarel.app.photobrowse.PhotoBrowseActivity;
import net.evsarel.app.ui.base.BaseActivity;
import net.evsarel.app.ui.base.BeseHaveHeaderListFragment;
import net.evsarel.app.util.JsonUtils;
import net.evsarel.app.util.StringUtils;
import net.evsarel.app.util.TDevice;
import net.evsarel.app.util.TypefaceUtils;
import net.evsarel.app.util.UIHelper;
import net.evsarel.app.widget.AvatarView;
import net.evsarel.app.widget.EmojiTextView;
import net.evsarel.app.widget.MyLinkMovementMethod;
import net.evsarel.app.widget.MyURLSpan;
import net.evsarel.app.widget.RecordButtonUtil;

import org.apache.http.Header;

public class PostDetailFragment extends BeseHaveHeaderListFragment<Comment, Post> {
	/**
	 * Intent extra key under which initHeaderView expects the Serializable Post to display.
	 */
	public static final String BUNDLE_KEY_PAPER = "paper";

	/**
	 * Action of the broadcast built in sendFreshComment; PostsFragment registers a receiver for
	 * it.
	 */
	public static final String ACTION_FRESH_COMMENT = "FRESH_COMMENT";
	/**
	 * Copied from mPost in initHeaderView and used as the post id of every comment submitted.
	 */
	private int mPostId;
	private Post mPost;

	private TextView tvComment;
	private TextView tvLike;
	/**
	 * Single player shared by the record-area click handler, the listener installed in initAudio
	 * and onStop.
	 */
	private RecordButtonUtil util = new RecordButtonUtil();
	private View mRlRecordSound;
	/**
	 * Sampled on each onResume; starPlay pauses the other music player only when this was true at
	 * that moment.
	 */
	private boolean isBackgroundMusicIsPlaying;

	@Override
	public void onStop() {
		super.onStop();
		// Playback stops whenever the fragment stops, so audio does not continue off screen.
		if (util != null && util.isPlaying()) {
			util.stopPlay();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isBackgroundMusicIsPlaying = RecordButtonUtil.isBackgroundMusicIsPlaying(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void sendRequestData() {
		// Requests the page in mCurrentPage of comments for mPost's id; mPost must be non-null
		// here.
		BbqApi.getCommentList(mCurrentPage, mPost.getId(), mHandler);
	}

	@Override
	protected CommentAdapter getListAdapter() {
		return new CommentAdapter(getActivity());
	}

	@Override
	protected CommentList parseList(InputStream is) throws Exception {
		return JsonUtils.toBean(CommentList.class, is);
	}

	@Override
	protected CommentList readList(Serializable seri) {
		return (CommentList) seri;
	}

	@Override
	protected String getCacheKeyPrefix() {
		// One comment cache per post, e.g. post 42 gives "post_comment_42".
		return "post_comment_" + mPost.getId();
	}

	@Override
	public void onItemClick(int position, Comment item) {
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Taps on the footer, on an empty list or on the header row are ignored. The header
		// occupies position 0, so position 3 maps to the comment at adapter index 2.
		if (view == mFooterView.getRoot())
			return;
		if (mAdapter.getCount() == 0)
			return;
		if (position == 0)
			return;
		Comment item = mAdapter.getItem(position - 1);
		// Attaches the tapped comment to the input as its tag, prefills a reply prefix with its
		// floor number, puts the cursor at the end and focuses the input.
		mEmojiFragment.setTag(item);
		mEmojiFragment.setInputText("回复" + item.getFloor() + "楼：");
		mEmojiFragment.setInputSelectionLast();
		mEmojiFragment.requestFocusInput();
	}

	@Override
	protected void requestDetailData(boolean isRefresh) {
		// No detail request is made: the header is drawn from the Intent's post, and then comments
		// are fetched in refresh state. If no post arrived, nothing loads.
		if (mPost != null) {
			executeOnLoadDetailSuccess(mPost);
			mState = STATE_REFRESH;
			sendRequestData();
		}
	}

	@Override
	public void initData() {
	}

	@Override
	protected View initHeaderView() {
		// The post is read here, before any code that uses mPost, because initHeaderView runs
		// ahead of the detail and comment requests.
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			mPost = (Post) intent.getSerializableExtra(BUNDLE_KEY_PAPER);
			if (mPost != null) {
				mPostId = mPost.getId();
			}
		}

		View header = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_post_detail_header, null, false);
		mHeaderView = header;

		TypefaceUtils.setFontAwsome((TextView) findHeaderView(R.id.fa_share), "", R.string.fa_share_alt);

		findHeaderView(R.id.ll_share).setOnClickListener(this);
		findHeaderView(R.id.ll_favorite).setOnClickListener(this);
		findHeaderView(R.id.ll_like).setOnClickListener(this);
		findHeaderView(R.id.ll_comment).setOnClickListener(this);

		findHeaderView(R.id.iv_img).setOnClickListener(this);
		// Kept as fields so setComment and the like handling can redraw these counts.
		tvComment = (TextView) header.findViewById(R.id.tv_comment);
		tvLike = (TextView) header.findViewById(R.id.tv_like);
		// Must run after the header is inflated, since it looks up the record views.
		initAudio();
		return mHeaderView;
	}

	private void initAudio() {
		final ImageView playerButton = (ImageView) findHeaderView(R.id.iv_record_state);
		final TextView playerTime = (TextView) findHeaderView(R.id.tv_record_time);
		// The play button's background must be an AnimationDrawable, or this cast throws; frame 0
		// serves as the static idle image.
		final AnimationDrawable drawable = (AnimationDrawable) playerButton.getBackground();
		mRlRecordSound = findHeaderView(R.id.rl_record);
		mRlRecordSound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPost != null) {
					// Plays mPost's audio URL, with playerTime as the time display; without a post
					// a not-found toast is shown.
					util.startPlay(mPost.getAudioUrl(), playerTime);
				} else {
					AppContext.showShortToast(getString(R.string.voice_file_not_found));
				}
			}
		});

		util.setOnPlayListener(new RecordButtonUtil.OnPlayListener() {

			@Override
			public void stopPlay() {
				drawable.stop();
				playerButton.setBackgroundDrawable(drawable.getFrame(0));
			}

			@Override
			public void starPlay() {
				// Pauses the other player with a media-pause key event before the animation
				// starts, but only if it was playing at the last resume.
				if (isBackgroundMusicIsPlaying) {
					RecordButtonUtil.operateOtherMusicPlayer(getActivity(), KeyEvent.KEYCODE_MEDIA_PAUSE);
				}

				playerButton.setBackgroundDrawable(drawable);
				drawable.start();
			}
		});

	}

	@Override
	protected String getDetailCacheKey() {
		return "post_detail_" + mPost.getId();
	}

	@Override
	protected void executeOnLoadDetailSuccess(Post paper) {
		// With no user object, only the post's own nickname is shown and the avatar is left
		// untouched.
		if (paper.getUser() == null) {
			setText(R.id.tv_author, paper.getNickname());
		} else {
			setText(R.id.tv_author, paper.getUser().getNickName());
			AvatarView ivAvatar = (AvatarView) findHeaderView(R.id.iv_avatar);
			ivAvatar.setAvatarUrl(paper.getUser().getHeadpic());
			ivAvatar.setUserInfo(paper.getUser().getId());
		}
		setText(R.id.tv_time, StringUtils.friendly_time(paper.getAddtime()));

		final EmojiTextView emojiTextView = (EmojiTextView) findHeaderView(R.id.tv_content);
		emojiTextView.setMovementMethod(MyLinkMovementMethod.getInstance());
		emojiTextView.setFocusable(false);
		emojiTextView.setDispatchToParent(true);
		emojiTextView.setLongClickable(false);
		// The text comes from mPost, not from the paper argument; these are the same object when
		// called from requestDetailData. Empty content shows a placeholder, and link spans are
		// added after setText.
		SpannableString spanned = null;
		// 是否存在文本内容
		if (TextUtils.isEmpty(mPost.getContent())) {
			spanned = new SpannableString("暂无文本内容");
		} else {
			spanned = new SpannableString(mPost.getContent());
		}
		emojiTextView.setText(spanned);
		MyURLSpan.parseLinkText(emojiTextView, spanned);

		String location = paper.getLocation();
		if (location != null && !TextUtils.isEmpty(location)) {
			// The location gets a glyph character and two spaces in front of it, and the
			// FontAwesome typeface is loaded from assets on each call so that the glyph renders.
			setText(R.id.tv_location, "" + '\uf041' + "  " + location);
			TextView tvLocation = (TextView) findHeaderView(R.id.tv_location);
			AssetManager assets = getActivity().getAssets();
			Typeface fontAwesome = Typeface.createFromAsset(assets, "fontawesome-webfont.ttf");
			tvLocation.setTypeface(fontAwesome);
		} else {
			findHeaderView(R.id.tv_location).setVisibility(View.GONE);
		}

		String imgurl = paper.getImageurl();
		// The image and the audio row are shown only for non-empty URLs and are hidden otherwise.
		if (imgurl != null && !TextUtils.isEmpty(imgurl)) {
			findHeaderView(R.id.iv_img).setVisibility(View.VISIBLE);
			setImageByUrl(R.id.iv_img, imgurl);
		} else {
			findHeaderView(R.id.iv_img).setVisibility(View.GONE);
		}

		String audioUrl = paper.getAudioUrl();
		if (audioUrl != null && !TextUtils.isEmpty(audioUrl)) {
			mRlRecordSound.setVisibility(View.VISIBLE);
		} else {
			mRlRecordSound.setVisibility(View.GONE);
		}

		setComment(mPost.getCommenttime());
		setText(R.id.tv_like, mPost.getUptime() + "");

		TextView tvLike = (TextView) findHeaderView(R.id.tv_like);
		// A filled heart shows when the id is in the locally stored like list; otherwise an
		// outline heart shows. Either way the like count is displayed beside it.
		if (AppContext.isOnLikePostList(mPost.getId() + "")) {
			TypefaceUtils.setFontAwsome(tvLike, mPost.getUptime() + "", R.string.fa_heart);
		} else {
			TypefaceUtils.setFontAwsome(tvLike, mPost.getUptime() + "", R.string.fa_heart_o);
		}

		TextView tvFavorite = (TextView) findHeaderView(R.id.iv_favorite);
		// A favorite flag of 1 draws a filled star; any other value draws an outline star.
		if (mPost.getFavoite() == 1) {
			TypefaceUtils.setFontAwsome(tvFavorite, "", R.string.fa_star);
		} else {
			TypefaceUtils.setFontAwsome(tvFavorite, "", R.string.fa_star_o);
		}

	}

	private void setComment(String commenttime) {
		TypefaceUtils.setFontAwsome(tvComment, commenttime, R.string.fa_comment);
	}

	@Override
	protected Post getDetailBean(ByteArrayInputStream is) {
		// The post from the Intent takes precedence, and the stream is parsed only when there is
		// none.
		if (mPost != null) {
			return mPost;
		}
		return JsonUtils.toBean(Post.class, is);
	}

	@Override
	public void onSendClick(String content) {
		// 判断是否存在网络
		if (!TDevice.hasInternet()) {
			AppContext.showShortToast(getString(R.string.net_has_problem));
			return;
		}
		// 判断评论内容是否为空
		if (TextUtils.isEmpty(content)) {
			AppContext.showShortToast(R.string.tip_comment_content_empty);
			mEmojiFragment.requestFocusInput();
			return;
		}
		// 检查是否已登陆
		if (!AppContext.getInstance().isLogin()) {
			AppContext.showShortToast(getString(R.string.need_to_login_to_comment));
			UIHelper.showLoginActivity(getActivity(), null);
			return;
		}
		Comment comment = new Comment();
		comment.setContent(content);
		comment.setPostid(mPostId);

		BbqApi.pubComment(comment, mPubCommentHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_favorite:
			onClickFavorite();
			break;

		case R.id.ll_like:
			setLikePost();
			break;

		case R.id.ll_share:
			UIHelper.showShareOption(getActivity(), mPost);
			break;

		case R.id.ll_comment:
			mEmojiFragment.requestFocusInput();
			break;

		case R.id.iv_img:
			// Opens the photo browser on the post's single image URL.
			PhotoBrowseActivity.showPhotoBrowse(getActivity(), mPost.getImageurl());
			break;
		default:
			break;
		}
	}

	private void setLikePost() {
		// A post already in the local like list, or whose like is still pending (likeStatus liked), is
		// not liked again.
		if (AppContext.isOnLikePostList(mPost.getId() + "") || mPost.getLikeStatus() == Post.liked) {
			return;
		}
		// The post is marked liked before the request, so repeated taps return early while the
		// request is pending.
		mPost.setLikeStatus(Post.liked);

		BbqApi.postlike(mPost.getId(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				AppContext.putLikePostList(mPost.getId() + "", "true");
				// On success the id joins the like list and the count goes up by one. For example,
				// with uptime 7 the header already shows 8, mPost becomes 8, and the broadcast
				// carries 8 with the current comment count.
				mPost.setUptime(mPost.getUptime() + 1);
				sendFreshComment(mPost.getCommenttime());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Nothing was stored: the heart and count go back, and the post can be liked again.
				mPost.setLikeStatus(Post.unlike);
				TypefaceUtils.setFontAwsome((TextView) findHeaderView(R.id.tv_like), mPost.getUptime() + "", R.string.fa_heart_o);
			}
		});

		// Shown before any response, as the stored count plus one; mPost's own count goes up
		// only on success.
		TypefaceUtils.setFontAwsome((TextView) findHeaderView(R.id.tv_like), (mPost.getUptime() + 1) + "", R.string.fa_heart);
	}

	/**
	 * Shared by every comment submission. It shows a wait dialog from start to finish, so the host
	 * activity must be a BaseActivity.
	 */
	private AsyncHttpResponseHandler mPubCommentHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onFinish() {
			super.onFinish();
			((BaseActivity) getActivity()).hideWaitDialog();
		}

		@Override
		public void onStart() {
			super.onStart();
			((BaseActivity) getActivity()).showWaitDialog("提交中...");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// On an OK result the comment list is refreshed, the input is reset and the comment
			// count is increased by one, e.g. "5" becomes "6" and a non-numeric count becomes "1".
			ResultDetail rd = JsonUtils.toBean(ResultDetail.class, new ByteArrayInputStream(responseBody));
			Result res = rd.getResult();
			if (res.OK()) {
				onRefresh();
				AppContext.showShortToast(getString(R.string.comment_success));
				mEmojiFragment.reset();
				// A count that is not numeric counts as 0.
				int commentTime = StringUtils.toInt(mPost.getCommenttime(), 0);
				mPost.setCommenttime((commentTime + 1) + "");
				setComment(mPost.getCommenttime());
				sendFreshComment(mPost.getCommenttime());
			} else {
				// A non-OK result shows the server's message, and the input keeps its text.
				AppContext.showShortToast(res.getMessage());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			AppContext.showShortToast(getString(R.string.comment_fail));
		}
	};

	/**
	 * Tells the lists this post's id and its new like and comment counts.
	 */
	private void sendFreshComment(String comment) {
		// PostsFragment's receiver reads the extras "id", "like" and "comment".
		Intent intent = new Intent(ACTION_FRESH_COMMENT);
		intent.putExtra("id", mPost.getId());
		intent.putExtra("like", mPost.getUptime());
		intent.putExtra("comment", comment);
		getActivity().sendBroadcast(intent);
	}

	private void onClickFavorite() {
		// 检查是否已登陆
		if (!AppContext.getInstance().isLogin()) {
			AppContext.showShortToast(getString(R.string.need_to_login_to_fav));
			UIHelper.showLoginActivity(getActivity(), null);
			return;
		}
		final TextView ivFavorite = (TextView) findHeaderView(R.id.iv_favorite);
		// The star and mPost are toggled locally right away, and toggled back when the request fails.
		AsyncHttpResponseHandler favoriteHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Only failure needs handling, because the toggle was already applied. This flips
				// the flag back and redraws the star from it.
				mPost.setFavoite(mPost.getFavoite() == 1 ? 0 : 1);
				TypefaceUtils.setFontAwsome(ivFavorite, "", mPost.getFavoite() == 1 ? R.string.fa_star : R.string.fa_star_o);
			}
		};
		// The current flag chooses between delete and add, and the local flag and star change
		// right after the request is sent.
		if (mPost.getFavoite() == 1) {
			BbqApi.deleteFavorite(mPost.getId(), favoriteHandler);
			mPost.setFavoite(0);
			TypefaceUtils.setFontAwsome(ivFavorite, "", R.string.fa_star_o);
		} else {
			BbqApi.addFavorite(mPost.getId(), favoriteHandler);
			mPost.setFavoite(1);
			TypefaceUtils.setFontAwsome(ivFavorite, "", R.string.fa_star);
		}
	}

}
