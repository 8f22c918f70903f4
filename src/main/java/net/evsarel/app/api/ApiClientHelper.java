package net.evsarel.app.api;

import android.os.Build;

import net.evsarel.app.AppContext;

/**
 * 客户端Helper类.
 */
public class ApiClientHelper {

	/**
	 * 获取UserAgent，包含版本、设备及应用ID信息
	 * @param appContext
	 * @return UserAgent
	 */
	public static String getUserAgent(AppContext appContext) {

		// Builds e.g. "evsarel.net/1.2_14/Android/4.4/<model>/<appId>":
		// versionName_versionCode, OS release, model and app ID, slash-separated.
		StringBuilder ua = new StringBuilder("evsarel.net");

		// 版本信息
		ua.append('/' + appContext.getPackageInfo().versionName + '_' + appContext.getPackageInfo().versionCode);

		// 手机信息
		ua.append("/Android" + "/" + Build.VERSION.RELEASE + "/" + Build.MODEL);

		// 应用ID
		ua.append("/" + appContext.getAppId());

		return ua.toString();
	}
}
