/*
 * Turns each loaded Message into a conversation row, inflating a view only when none is recycled
 * and caching its child views in a ViewHolder kept as the row's tag.
 */
package net.evsarel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.evsarel.app.R;
import net.evsarel.app.bean.Message;
import net.evsarel.app.bean.User;
import net.evsarel.app.util.StringUtils;
import net.evsarel.app.widget.AvatarView;

/**
 * 私信会话列表的行：对方头像和昵称、最后一条内容、时间。行的点击由 MessageFragment 处理。
 */
public class MessageAdapter extends ListBaseAdapter<Message> {

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_cell_message, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Message message = mDatas.get(position);
        User sender = message.getSender();
        // A missing sender still writes both views, null to the avatar and an empty name, so a
        // recycled row does not keep the previous sender's name.
        vh.avatar.setAvatarUrl(sender == null ? null : sender.getHeadpic());
        vh.name.setText(sender == null ? "" : sender.getNickName());
        vh.content.setText(message.getContent());
        // The raw time string becomes a relative label through StringUtils.friendly_time.
        vh.time.setText(StringUtils.friendly_time(message.getTime()));
        return convertView;
    }

    static class ViewHolder {
        AvatarView avatar;
        TextView name;
        TextView content;
        TextView time;

        /**
         * Lookups run once per inflated row; recycled rows reuse the holder from their tag.
         */
        ViewHolder(View view) {
            avatar = (AvatarView) view.findViewById(R.id.iv_avatar);
            name = (TextView) view.findViewById(R.id.tv_name);
            content = (TextView) view.findViewById(R.id.tv_content);
            time = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
