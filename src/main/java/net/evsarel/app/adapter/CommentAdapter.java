/*
 * Builds one row per loaded Comment, inflating a view only when the list offers none to recycle
 * and caching its child views in a ViewHolder stored as the row's tag.
 */
package net.evsarel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.evsarel.app.R;
import net.evsarel.app.bean.Comment;
import net.evsarel.app.bean.User;
import net.evsarel.app.util.StringUtils;
import net.evsarel.app.widget.AvatarView;
import net.evsarel.app.widget.EmojiTextView;

/**
 * 评论的行：楼层、作者头像（点开其资料）和昵称、内容、时间。
 */
public class CommentAdapter extends ListBaseAdapter<Comment> {

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Child lookups then happen once per inflated row; recycled rows reuse the holder from
        // their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_cell_comment, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Comment comment = mDatas.get(position);
        // Floor number followed by 楼, e.g. floor 3 shows 3楼.
        vh.floor.setText(comment.getFloor() + "楼");
        User author = comment.getAuthor();
        // When an author is present, the avatar image, the user id the avatar opens and the name
        // all come from it.
        if (author != null) {
            vh.avatar.setAvatarUrl(author.getHeadpic());
            vh.avatar.setUserInfo(author.getId());
            vh.name.setText(author.getNickName());
        } else {
            vh.name.setText("");
        }
        vh.content.setText(comment.getContent());
        // The raw time string is turned into a relative label by StringUtils.friendly_time.
        vh.time.setText(StringUtils.friendly_time(comment.getTime()));
        return convertView;
    }

    static class ViewHolder {
        TextView floor;
        AvatarView avatar;
        TextView name;
        EmojiTextView content;
        TextView time;

        ViewHolder(View view) {
            floor = (TextView) view.findViewById(R.id.tv_floor);
            avatar = (AvatarView) view.findViewById(R.id.iv_avatar);
            name = (TextView) view.findViewById(R.id.tv_name);
            content = (EmojiTextView) view.findViewById(R.id.tv_content);
            content.setDispatchToParent(true);//列表项的点击交给行
            time = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
