package net.evsarel.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.bean.Post;
import net.evsarel.app.util.TypefaceUtils;

import org.apache.http.Header;

public class LikeView extends LinearLayout implements View.OnClickListener{

    private TextView mLikeCount;
    private Post mPost;
    public LikeView(Context context, AttributeSet attr) {
        super(context, attr);
    }
    
    public LikeView(Context context) {
        super(context);
    }
    
    /**
     * Must run before any click, because onClick reads mPost. A post already on the like list gets
     * a filled heart, others an outline. A zero count shows 赞 instead of 0.
     */
    public void steup(final Post post, TextView likeCount) {
        mPost = post;
        mLikeCount = likeCount;
        final boolean islike = AppContext.isOnLikePostList(mPost.getId() + "");
        final String cnt = "赞";
        if (islike) {
            TypefaceUtils.setFontAwsome(mLikeCount, 
                    mPost.getUptime() != 0 ? mPost.getUptime() + "" : cnt,
                    R.string.fa_heart);            
        } else {
            TypefaceUtils.setFontAwsome(mLikeCount, 
                    mPost.getUptime() != 0 ? mPost.getUptime() + "" : cnt,
                    R.string.fa_heart_o);
        }
        setOnClickListener(this);
    }

    private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {


        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The id is stored as a string, matching the lookups in steup and onClick.
            AppContext.putLikePostList(mPost.getId() + "", "true");
            mPost.setUptime(mPost.getUptime() + 1);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Nothing was stored: the heart and count go back, and the post can be liked again.
            mPost.setLikeStatus(Post.unlike);
            steup(mPost, mLikeCount);
        }
    };

    /**
     * Liked posts, and posts whose like is still under way (likeStatus liked), are ignored. The label
     * shows the new count at once, before the request returns, but mPost's count and the like list
     * change only in onSuccess.
     */
    @Override
    public void onClick(View v) {
        if (AppContext.isOnLikePostList(mPost.getId()+"") || mPost.getLikeStatus() == Post.liked) {
            return;
        }
        BbqApi.postlike(mPost.getId(), mHandler);
        setLike();
        mPost.setLikeStatus(Post.liked);
    }
    
    private void setLike() {
        // Display only; mPost is unchanged, so uptime 4 shows 5.
        int newValue = mPost.getUptime() + 1;
        TypefaceUtils.setFontAwsome(mLikeCount, newValue + "", R.string.fa_heart);
    }
    
}
