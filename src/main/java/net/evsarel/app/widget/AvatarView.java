/*
 * An ImageView that shows an avatar from a URL through Picasso, using the default face while
 * loading, on error and when the URL is empty. Once setUserInfo is called, a tap opens that user's
 * profile.
 */
package net.evsarel.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import net.evsarel.app.R;
import net.evsarel.app.util.UIHelper;

/**
 * 用户头像。没有地址时显示默认头像 widget_dface。
 */
public class AvatarView extends ImageView {

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 点击头像打开这个用户的资料页。
     */
    public void setUserInfo(final int uid) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uid is captured when setUserInfo is called; calling it again replaces the
                // listener.
                UIHelper.showUserInfomation(getContext(), uid);
            }
        });
    }

    public void setAvatarUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty or null URL shows the default face at once without a Picasso request.
            setImageResource(R.drawable.widget_dface);
            return;
        }
        Picasso.with(getContext()).load(url).placeholder(R.drawable.widget_dface)
                .error(R.drawable.widget_dface).into(this);
    }
}
