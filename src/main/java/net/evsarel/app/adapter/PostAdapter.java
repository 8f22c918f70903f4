/*
 * Binds each loaded Post to a recycled or new row: author area, relative time, content, optional
 * location, image and voice marker, the favorites mark, and the like and comment counters. Because
 * rows are reused, each optional view's visibility is set on every bind. Pending Picasso loads on
 * the row's image views are cancelled before new ones start, so a late image from an earlier post
 * cannot land in this row. setMyCollection is a list-wide switch read on every bind.
 */
package net.evsarel.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import net.evsarel.app.R;
import net.evsarel.app.bean.Post;
import net.evsarel.app.bean.User;
import net.evsarel.app.util.StringUtils;
import net.evsarel.app.util.TypefaceUtils;
import net.evsarel.app.widget.AvatarView;
import net.evsarel.app.widget.EmojiTextView;
import net.evsarel.app.widget.LikeView;

/**
 * 帖子列表的行：作者（匿名时不可点）、时间、内容、地点、图片、语音标记、赞、评论数。
 */
public class PostAdapter extends ListBaseAdapter<Post> {

    /**
     * Set by setMyCollection; since nothing redraws the list there, only rows bound afterwards use
     * the new value.
     */
    private boolean mMyCollection;

    public PostAdapter(Context context) {
        super(context);
    }

    /**
     * True for the favorites list: every row shows the "已收藏" mark.
     */
    public void setMyCollection(boolean myCollection) {
        mMyCollection = myCollection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_cell_post, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Post post = mDatas.get(position);

        User author = post.getUser();
        // Cancels any avatar load still pending for the row's previous post before the author
        // branch decides what to show.
        Picasso.with(mContext).cancelRequest(vh.avatar);
        // Anonymous posts, and posts without an author object, get the default face and an avatar
        // that cannot be clicked; the name is 匿名 for anonymous posts and the post's own nickname
        // otherwise.
        if (post.getIsanonymous() == Post.anonymous || author == null) {
            vh.name.setText(post.getIsanonymous() == Post.anonymous ? "匿名" : post.getNickname());
            vh.avatar.setImageResource(R.drawable.widget_dface);
            // Both the listener and clickability are reset, because a recycled avatar may still
            // carry a click listener from an earlier bind.
            vh.avatar.setOnClickListener(null);
            vh.avatar.setClickable(false);
        } else {
            vh.name.setText(author.getNickName());
            vh.avatar.setAvatarUrl(author.getHeadpic());
            vh.avatar.setUserInfo(author.getId());
        }
        vh.time.setText(StringUtils.friendly_time(post.getAddtime()));
        vh.content.setText(post.getContent());

        vh.location.setText(post.getLocation());
        // Hidden when the location is null or empty, shown otherwise.
        vh.location.setVisibility(TextUtils.isEmpty(post.getLocation()) ? View.GONE : View.VISIBLE);

        Picasso.with(mContext).cancelRequest(vh.image);
        // Without an image URL the view is hidden; otherwise it is shown and Picasso loads the URL
        // into it.
        if (TextUtils.isEmpty(post.getImageurl())) {
            vh.image.setVisibility(View.GONE);
        } else {
            vh.image.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(post.getImageurl()).into(vh.image);
        }
        // Only a marker: the view shows when an audio URL exists, and nothing is played here.
        vh.voice.setVisibility(TextUtils.isEmpty(post.getAudioUrl()) ? View.GONE : View.VISIBLE);
        vh.favorite.setVisibility(mMyCollection ? View.VISIBLE : View.GONE);

        // The like view is handed both the post and the count label.
        vh.like.steup(post, vh.likeCount);
        // getCommenttime's value is shown next to the fa_comment icon-font glyph through
        // TypefaceUtils.
        TypefaceUtils.setFontAwsome(vh.commentCount, post.getCommenttime(), R.string.fa_comment);
        return convertView;
    }

    static class ViewHolder {
        AvatarView avatar;
        TextView name;
        TextView time;
        EmojiTextView content;
        TextView location;
        ImageView image;
        TextView voice;
        TextView favorite;
        LikeView like;
        TextView likeCount;
        TextView commentCount;

        /**
         * Lookups run once per inflated row; recycled rows reuse the holder from their tag.
         */
        ViewHolder(View view) {
            avatar = (AvatarView) view.findViewById(R.id.iv_avatar);
            name = (TextView) view.findViewById(R.id.tv_name);
            time = (TextView) view.findViewById(R.id.tv_time);
            content = (EmojiTextView) view.findViewById(R.id.tv_content);
            content.setDispatchToParent(true);//列表项的点击交给行
            location = (TextView) view.findViewById(R.id.tv_location);
            image = (ImageView) view.findViewById(R.id.iv_image);
            voice = (TextView) view.findViewById(R.id.tv_voice);
            favorite = (TextView) view.findViewById(R.id.tv_favorite);
            like = (LikeView) view.findViewById(R.id.ll_like);
            likeCount = (TextView) view.findViewById(R.id.tv_like_count);
            commentCount = (TextView) view.findViewById(R.id.tv_comment_count);
        }
    }
}
