/*
 * Static request builders for the app's remote API. Each method fills a fresh RequestParams with
 * caller values and some fixed fields, then hands it, a relative endpoint path and the caller's
 * handler to ApiHttpClient.get or post. The list and detail fetches use GET, and every other
 * method uses POST. No method keeps state or returns a result, so each outcome reaches only the
 * supplied handler. Several calls pin circlecode to "evsarel".
 */
package net.evsarel.app.api.remote;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.evsarel.app.api.ApiHttpClient;
import net.evsarel.app.bean.Comment;
import net.evsarel.app.bean.Post;
import net.evsarel.app.bean.User;
import net.evsarel.app.util.AppUpdateUtil;

public class BbqApi {

	/**
	 * The caller chooses the field name, so each call sends exactly one form field; updating
	 * several details takes one call per field.
	 */
	public static void saveUserInfo(String key, String value, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put(key, value);
		ApiHttpClient.post("user/updateDetail", params, handler);

	}

	/**
	 * The channel is passed through as given, while applicationid is a fixed package name rather
	 * than one read at run time.
	 */
	public static void checkUpdate(String channel, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Sends the installed package's version code.
		params.put("applicationid", "net.evsarel.app");
		params.put("versioncode", AppUpdateUtil.getVersionCode());
		params.put("channel", channel);
		ApiHttpClient.post("market/checkUpgradeApp", params, handler);

	}

	/**
	 * The suffix is optional: when it is null, the field is left out entirely instead of being
	 * sent empty.
	 */
	public static void pubPost(Post p, String suffix, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("isanonymous", p.getIsanonymous());
		params.put("circlecode", "evsarel");
		params.put("posttype", p.getPostType());
		if (suffix != null) {
			params.put("suffix", suffix);
		}
		// Content must not be null. Only < and > become entities, so "a<b>" is sent as
		// "a&lt;b&gt;"; & passes unchanged.
		params.put("content", p.getContent().replaceAll("<", "&lt;").replaceAll(">", "&gt;"));

		// Longitude, latitude and location travel together only when location is non-empty, so a
		// post that has coordinates but an empty location sends none of the three.
		if (p.getLocation() != null && !TextUtils.isEmpty(p.getLocation())) {
			params.put("longitude", Double.valueOf(p.getLongitude()));
			params.put("latitude", Double.valueOf(p.getLatitude()));
			params.put("location", p.getLocation());
		}

		// Name and mobile are sent as a pair when either one is non-empty, so the other goes along
		// with whatever its getter returns.
		if (!TextUtils.isEmpty(p.getBbName()) || !TextUtils.isEmpty(p.getBbMobile())) {
			params.put("name", p.getBbName());
			params.put("mobile", p.getBbMobile());
		}

		ApiHttpClient.post("post/publish", params, res);

	}

	/**
	 * This uses the same angle-bracket escaping as pubPost, and a null content throws
	 * NullPointerException from replaceAll before any request is made.
	 */
	public static void pubComment(Comment c, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("postid", c.getPostid());
		params.put("content", c.getContent().replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
		ApiHttpClient.post("comment/comment", params, res);

	}

	/**
	 * The page is passed through unchanged; only the path separates this from the hot list below.
	 */
	public static void getNewPostList(int page, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("circlecode", "evsarel");
		ApiHttpClient.get("post/getList", params, res);

	}

	public static void getHotPostList(int page, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("circlecode", "evsarel");
		ApiHttpClient.get("post/getHotList", params, res);

	}

	/**
	 * The coordinates are boxed with Double.valueOf before put, and the parameter spelled
	 * latittude is sent under the key "latitude".
	 */
	public static void getNeighbouringPost(double latittude, double longitude, int pageIndex, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("latitude", Double.valueOf(latittude));
		params.put("longitude", Double.valueOf(longitude));
		params.put("page", pageIndex);
		params.put("circlecode", "evsarel");
		ApiHttpClient.get("post/getNearbyList", params, res);

	}

	/**
	 * Unlike the new, hot and nearby lists, this query carries no circlecode, only the target
	 * userid and page.
	 */
	public static void getUserPostList(int userid, int pageIndex, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("page", pageIndex);
		params.put("userid", userid);
		ApiHttpClient.get("post/getSomeoneList", params, res);

	}

	/**
	 * The pid is sent as "postid", and together with page it selects one page of that post's
	 * comments.
	 */
	public static void getCommentList(int page, int pid, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("postid", pid);
		ApiHttpClient.get("comment/getNewCommentList", params, res);

	}

	public static void getPostDetail(int pid, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("postid", pid);
		ApiHttpClient.get("post/postDetail", params, handler);

	}

	/**
	 * There is no guard against repeats, so calling twice sends two identical requests.
	 */
	public static void postlike(int pid, AsyncHttpResponseHandler handler) {

		RequestParams params = new RequestParams();
		params.put("postid", pid);
		ApiHttpClient.post("post/like", params, handler);

	}

	/**
	 * This pairs a mobile number with the entered captcha, and the verdict arrives only through
	 * res.
	 */
	public static void checkCaptcha(String moblie, String code, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("mobile", moblie);
		params.put("captcha", code);
		ApiHttpClient.post("user/checkCaptcha", params, res);
	}

	/**
	 * The zone is fixed here, unlike login where the caller passes it, and suffix is put even when
	 * null.
	 */
	public static void registerUser(User user, String code, String suffix, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("nickname", user.getNickName());
		params.put("sex", user.getGender());
		params.put("password", user.getPassword());
		params.put("mobile", user.getPhone());
		params.put("zone", "86");
		params.put("captcha", code);
		params.put("suffix", suffix);
		ApiHttpClient.post("user/reg", params, res);
	}

	/**
	 * 检查用户是否可以注册
	 * 
	 * @param user
	 * @param res
	 */
	public static void checkUserCanRegister(User user, AsyncHttpResponseHandler res) {
		// This sends the same nickname, sex and password as registerUser but no mobile, captcha or
		// zone, so it needs no verified number.
		RequestParams params = new RequestParams();
		params.put("nickname", user.getNickName());
		params.put("sex", user.getGender());
		params.put("password", user.getPassword());
		ApiHttpClient.post("user/checkReg", params, res);
	}

	/**
	 * The use value is passed through as given, and the zone matches registerUser's fixed value.
	 */
	public static void sendCaptchaSms(String moblie, String use, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("mobile", moblie);
		params.put("zone", "86");
		params.put("use", use);
		ApiHttpClient.post("user/sendCaptchaSms", params, res);

	}

	public static void checkNickName(String nickName, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("nickname", nickName);
		ApiHttpClient.post("user/checkNickName", params, res);

	}

	/**
	 * The uuid is sent as "userid" and channelId as "channelid" with a fixed devicetype, and
	 * loginOut sends these same three keys.
	 */
	public static void login(String area, String moblie, String pwd, String uuid, String channelId, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("zone", area);
		params.put("mobile", moblie);
		params.put("password", pwd);
		params.put("userid", uuid);
		params.put("channelid", channelId);
		params.put("devicetype", 3);
		ApiHttpClient.post("user/mobileLogin", params, res);

	}

	/**
	 * This takes no arguments, so the request carries an empty RequestParams.
	 */
	public static void getMessageList(AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		ApiHttpClient.get("paper/getMyList", params, res);
	}

	/**
	 * The receiverid is shared with getMessageDetailList, which pages through the history with
	 * that same receiver.
	 */
	public static void sendMessage(int receiverid, String msg, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("receiverid", receiverid);
		params.put("message", msg);
		ApiHttpClient.post("paper/send", params, res);
	}

	public static void getMessageDetailList(int receiverid, int pageIndex, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("receiverid", receiverid);
		params.put("page", pageIndex);
		ApiHttpClient.get("paper/getMyListWithHis", params, res);

	}

	/**
	 * The relationtype chooses which list comes back, and the same int is what addRelation and
	 * deleteRelation send.
	 */
	public static void getFriendList(int relationtype, int pageIndex, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("relationtype", relationtype);
		params.put("page", pageIndex);
		ApiHttpClient.get("relation/getMyList", params, res);

	}

	public static void getUserInfo(int uid, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("userid", uid);
		ApiHttpClient.get("user/getDetail", params, res);
	}

	/**
	 * The uid is sent as "targetuid", and deleteRelation sends the same two fields to a different
	 * path.
	 */
	public static void addRelation(int uid, int relatetype, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("targetuid", uid);
		params.put("relationtype", relatetype);
		ApiHttpClient.post("relation/add", params, res);

	}

	public static void deleteRelation(int uid, int relatetype, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("targetuid", uid);
		params.put("relationtype", relatetype);
		ApiHttpClient.post("relation/delete", params, res);
	}

	/**
	 * This is mirrored by deleteFavorite, which sends only the postid to another path.
	 */
	public static void addFavorite(int pid, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("postid", pid);
		ApiHttpClient.post("collect/add", params, res);

	}

	public static void deleteFavorite(int pid, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("postid", pid);
		ApiHttpClient.post("collect/delete", params, res);
	}

	public static void getFavoriteList(int pageIndex, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("page", pageIndex);
		ApiHttpClient.get("collect/getMyList", params, res);
	}

	/**
	 * Here uid is a String, while getUserInfo takes an int for the same "userid" key.
	 */
	public static void loginOut(String uid, String channelid, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("userid", uid);
		params.put("channelid", channelid);
		params.put("devicetype", 3);
		ApiHttpClient.post("user/logout", params, res);

	}

	/**
	 * Only the suffix is sent, and this call attaches no image data.
	 */
	public static void updateHeadPic(String suffix, AsyncHttpResponseHandler res) {

		RequestParams params = new RequestParams();
		params.put("suffix", suffix);
		ApiHttpClient.post("user/updateHeadpic", params, res);

	}

	/**
	 * The openid and type pair identifies the third-party account, and the same pair goes to
	 * threeUserRegisterAndLogin and threeBindLogin.
	 */
	public static void threeUserLogin(String openid, int type, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("openid", openid);
		params.put("type", type);
		ApiHttpClient.post("threeuser/login", params, res);
	}

	/**
	 * 三方直接注册调用的接口
	 * 
	 * @param openId
	 * @param type
	 * @param nickName
	 * @param sex
	 * @param res
	 */
	public static void threeUserRegisterAndLogin(String openId, int type, String nickName, String sex, AsyncHttpResponseHandler res) {
		// Here sex is a String, while registerUser passes whatever user.getGender() returns.
		RequestParams params = new RequestParams();
		params.put("openid", openId);
		params.put("type", type);
		params.put("nickname", nickName);
		params.put("sex", sex);

		ApiHttpClient.post("threeuser/reg", params, res);
	}

	/**
	 * 应用内用户和三方账号进行绑定
	 * 
	 * @param openId
	 * @param type
	 * @param username
	 * @param password
	 * @param handler
	 */
	public static void threeBindLogin(String openId, int type, String username, String password, AsyncHttpResponseHandler handler) {
		// The username is sent under "mobile", the same key login uses for the phone number.
		RequestParams params = new RequestParams();
		params.put("openid", openId);
		params.put("type", type);
		params.put("mobile", username);
		params.put("password", password);
		ApiHttpClient.post("threeuser/bindUser", params, handler);
	}
}
