package net.evsarel.app.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * The one HTTP client of the app. Paths are relative to the string resource api_url; the session
 * cookie lives in the client's cookie store, and is kept as the "cookie" property across starts.
 */
public class ApiHttpClient {

    private static AsyncHttpClient client;

    public static AsyncHttpClient getHttpClient() {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setCookieStore(new BasicCookieStore());
            client.setUserAgent(ApiClientHelper.getUserAgent(AppContext.getInstance()));
        }
        return client;
    }

    /**
     * Qiniu's upload manager, sending to the upload host the string resource upload_host names.
     */
    public static UploadManager getUploadManager() {
        FixedZone zone = new FixedZone(new String[] {AppContext.context().getString(R.string.upload_host)});
        return new UploadManager(new Configuration.Builder().zone(zone).build());
    }

    public static String getAbsoluteApiUrl(String partUrl) {
        return AppContext.context().getString(R.string.api_url) + partUrl;
    }

    public static void get(String partUrl, RequestParams params, AsyncHttpResponseHandler handler) {
        getHttpClient().get(getAbsoluteApiUrl(partUrl), params, handler);
    }

    public static void post(String partUrl, RequestParams params, AsyncHttpResponseHandler handler) {
        getHttpClient().post(getAbsoluteApiUrl(partUrl), params, handler);
    }

    /**
     * Sends the saved cookie ("name=value;...") with every request.
     */
    public static void setCookie(String cookie) {
        getHttpClient().addHeader("Cookie", cookie);
    }

    /**
     * After a login: the client's cookies joined as name=value pairs are saved as the "cookie"
     * property and applied. For example, cookies a=1 and b=2 become "a=1;b=2;".
     */
    public static void saveCookie() {
        String cookie = "";
        for (Cookie cook : getCookieStore().getCookies()) {
            cookie += cook.getName() + "=" + cook.getValue() + ";";
        }
        AppContext.getInstance().setProperty("cookie", cookie);
        setCookie(cookie);
    }

    public static String getCookie(AppContext appContext) {
        return appContext.getProperty("cookie");
    }

    public static void cleanCookie() {
        getHttpClient().removeHeader("Cookie");
        getCookieStore().clear();
    }

    private static CookieStore getCookieStore() {
        return (CookieStore) getHttpClient().getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
    }
}
