package net.evsarel.app.bean;

/**
 * 用户反馈
 *
 */
public class FeedBack {
}
