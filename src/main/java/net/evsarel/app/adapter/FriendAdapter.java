/*
 * Renders each loaded User into a newly inflated or recycled row, with the avatar, name and gender
 * views cached in a ViewHolder kept as the row's tag.
 */
package net.evsarel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.evsarel.app.R;
import net.evsarel.app.bean.User;
import net.evsarel.app.widget.AvatarView;

/**
 * 好友 / 黑名单的行：头像、昵称、性别。行的点击由 FriendsFragment 处理。
 */
public class FriendAdapter extends ListBaseAdapter<User> {

    public FriendAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // Inflated against the parent for layout parameters but not attached; the list
            // attaches the returned view itself.
            convertView = mInflater.inflate(R.layout.list_cell_friend, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        User user = mDatas.get(position);
        vh.avatar.setAvatarUrl(user.getHeadpic());
        vh.name.setText(user.getNickName());
        // Only User.female picks the female icon; any other value, e.g. 0 or 2, shows the male
        // icon.
        vh.gender.setImageResource(user.getGender() == User.female ? R.drawable.userinfo_icon_female : R.drawable.userinfo_icon_male);
        return convertView;
    }

    static class ViewHolder {
        AvatarView avatar;
        TextView name;
        ImageView gender;

        /**
         * Runs once per inflated row, so recycled rows skip findViewById.
         */
        ViewHolder(View view) {
            avatar = (AvatarView) view.findViewById(R.id.iv_avatar);
            name = (TextView) view.findViewById(R.id.tv_name);
            gender = (ImageView) view.findViewById(R.id.iv_gender);
        }
    }
}
