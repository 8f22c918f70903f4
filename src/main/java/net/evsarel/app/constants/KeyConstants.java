/*
 * Public static final String fields set from literals are compile-time constants, so Java copies
 * their values into every class that reads them; after changing a value here, those classes must
 * be recompiled too or they keep the old text.
 */
package net.evsarel.app.constants;

public class KeyConstants {
    //BUGLY的KEY
    public static final String TENCENT_BUGLY_KEY="YOUR_TENCENT_BUGLY_KEY";
    //微信开放平台appid、appSeret
    public static final String WEICHAT_APPID="YOUR_WEICHAT_APPID";
    public static final String WEICHAT_SECRET="YOUR_WEICHAT_SECRET";
    //QQ登陆的 APP KEY 和SECRET
    public static final String QQ_APPKEY="YOUR_QQ_APPKEY";
    public static final String QQ_APPID="YOUR_QQ_APPID";

    //新浪微博登陆APP KEY 和secret
    public static final String SINA_APPKEY="YOUR_SINA_APPKEY";
    public static final String SINA_APPID="YOUR_SINA_APPID";

    //阿里播放器的KEY
    public static final String ALI_APP_KEY="YOUR_ALI_APP_KEY";

    //百度推送的KEY
    public static final String BAIDU_PUSH_KEY="YOUR_BAIDU_PUSH_KEY";
}
