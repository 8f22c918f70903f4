/*
 * Shows a bottom-style share dialog whose five option views all route to one click handler, which
 * builds a single ShareContent from the held ShareData (text plus an optional image) and hands it
 * to the Umeng ShareAction for WeChat, WeChat Moments, QQ or Sina Weibo, or to the system share
 * sheet for "more". After sending, the dialog dismisses itself. Created through the one-argument
 * constructor, it holds no ShareData and every click is ignored.
 */
package net.evsarel.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import net.evsarel.app.R;
import net.evsarel.app.bean.ShareData;
import net.evsarel.app.util.TDevice;

public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept for ShareAction, UMImage and the system share call, which all need an Activity rather
     * than the dialog's own context.
     */
    private Activity activity;

    public ShareDialog(Activity context) {
        super(context, R.style.ShareDialog);
        activity = context;
        // Inflated with a null parent, so the root layout params are not applied from a parent;
        // the view becomes the whole dialog content below.
        View view = getLayoutInflater().inflate(R.layout.dialog_cotent_share, null, false);
        //分享到微信
        view.findViewById(R.id.ly_share_weichat).setOnClickListener(this);
        //分享到朋友圈
        view.findViewById(R.id.ly_share_weichat_circle).setOnClickListener(this);
        //分享到qq
        view.findViewById(R.id.ly_share_qq).setOnClickListener(this);
        //分享新浪微博
        view.findViewById(R.id.ly_share_sina).setOnClickListener(this);
        //打开更多
        view.findViewById(R.id.ly_share_more).setOnClickListener(this);
        setContentView(view);
    }

    /**
     * Set only by the two-argument constructor; while null, onClick returns at once.
     */
    private ShareData mShareData;

    public ShareDialog(Activity context, ShareData mShareData) {
        this(context);
        this.mShareData = mShareData;
    }

    @Override
    public void onClick(View v) {
        // Returning here also skips dismiss(), so without data the dialog stays open after a tap.
        if (mShareData == null) {
            return;
        }
        int id = v.getId();
        // Built once before the switch, so every target receives the same text and image.
        ShareContent shareContent = new ShareContent();
        shareContent.mText = getShareContent();
        shareContent.mMedia = getShareImg();
        switch (id) {
            case R.id.ly_share_more:
                shareMore(shareContent);
                break;
            case R.id.ly_share_qq:
                shareToMedia(SHARE_MEDIA.QQ, shareContent);
                break;
            case R.id.ly_share_sina:
                shareToMedia(SHARE_MEDIA.SINA, shareContent);
                break;
            case R.id.ly_share_weichat:
                shareToMedia(SHARE_MEDIA.WEIXIN, shareContent);
                break;
            case R.id.ly_share_weichat_circle:
                shareToMedia(SHARE_MEDIA.WEIXIN_CIRCLE, shareContent);
                break;
        }
        // Runs for any id that got past the null check, including one the switch does not match.
        dismiss();
    }

    private void shareToMedia(SHARE_MEDIA target, ShareContent shareContent) {
        new ShareAction(activity)
                .setPlatform(target)
                .setShareContent(shareContent)
                .share();
    }

    private void shareMore(ShareContent shareContent) {
        // Only the text is passed to the system share; the image in shareContent is not used on
        // this path.
        TDevice.showSystemShareOption(activity, "", shareContent.mText, "");
    }

    private String getShareContent() {
        return mShareData.getContent();
    }

    private String getShareTitle() {
        return mShareData.getTitle();
    }

    private String getTargetUrl() {
        return mShareData.getLink();
    }

    /**
     * An empty or null image URL leaves mMedia null rather than creating a UMImage from it.
     */
    private UMImage getShareImg() {
        String shareImg = mShareData.getShareImageUrl();
        if (!TextUtils.isEmpty(shareImg)) {
            return new UMImage(activity, shareImg);
        } else {
            return null;
        }
    }
}
