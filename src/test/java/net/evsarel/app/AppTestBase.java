package net.evsarel.app;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import net.evsarel.app.api.ApiHttpClient;
import net.evsarel.app.bean.LoginBean;
import net.evsarel.app.bean.User;
import net.evsarel.app.util.JsonUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import stubserver.BbqServer;

/**
 * Runs the app under Robolectric against the stand-in server on the port the api_url setting
 * names; each test starts with an empty server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected static BbqServer server;

    /**
     * Starts the server once per test class on the port of the app's api_url setting.
     */
    @Before
    public void resetServer() throws Exception {
        if (server == null) {
            String apiUrl = RuntimeEnvironment.getApplication().getString(R.string.api_url);
            server = BbqServer.start(Uri.parse(apiUrl).getPort(), 14, "3.9");
        }
        server.reset();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }

    /** What a test does while the server is down. */
    protected interface Offline {
        void run() throws Exception;
    }

    /**
     * Runs the body with the server stopped and the app's client not retrying. Afterwards the
     * server runs again on its port, unless the body already started a new one.
     */
    protected static void whileServerDown(Offline body) throws Exception {
        int port = server.port();
        BbqServer down = server;
        down.stop();
        ApiHttpClient.getHttpClient().setMaxRetriesAndTimeout(0, 0);
        try {
            body.run();
        } finally {
            if (server == down)
                server = BbqServer.start(port, 14, "3.9");
            ApiHttpClient.getHttpClient().setMaxRetriesAndTimeout(5, 1500); // the client's defaults
        }
    }

    /** How many requests the app's HTTP client has answered so far. */
    protected static long answered() {
        return ((ThreadPoolExecutor) ApiHttpClient.getHttpClient().getThreadPool()).getCompletedTaskCount();
    }

    /** Waits until a request after the first `before` is answered; its answer waits on the main looper. */
    protected static void waitAnswered(long before) throws InterruptedException {
        while (answered() == before)
            Thread.sleep(10);
    }

    /** How many threads that the object started from its anonymous Thread classes still run. */
    protected static long threadsOf(Object outer) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> {
            try {
                Field f = t.getClass().getDeclaredField("this$0");
                f.setAccessible(true);
                return f.get(t) == outer;
            } catch (ReflectiveOperationException e) {
                return false;
            }
        }).count();
    }

    /**
     * Runs the main looper until the condition holds (the app's HTTP answers arrive on it).
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the server directly, as another client would; "sid" is the session cookie or null.
     */
    protected static String call(String sid, String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (sid != null)
            c.setRequestProperty("Cookie", "sid=" + sid);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String cookie = c.getHeaderField("Set-Cookie");
        try (InputStream in = c.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return cookie == null ? answer : cookie.replaceAll("^sid=([^;]*).*$", "$1") + "\n" + answer;
        }
    }

    /**
     * Registers a user through the captcha flow and logs in: {session id, login answer}.
     */
    protected static String[] register(String nickname, String mobile, String password) throws Exception {
        call(null, "user/sendCaptchaSms", "mobile", mobile, "zone", "86", "use", "reg");
        call(null, "user/reg", "nickname", nickname, "sex", "0", "password", password, "mobile", mobile,
                "zone", "86", "captcha", server.captchaFor(mobile));
        return call(null, "user/mobileLogin", "zone", "86", "mobile", mobile, "password", password).split("\n", 2);
    }

    /**
     * Registers a user and logs the app in as that user, keeping user and cookie as LoginActivity
     * does.
     */
    protected static User loginApp(String nickname, String mobile) throws Exception {
        String[] login = register(nickname, mobile, "secret");
        User user = JsonUtils.toBean(LoginBean.class, login[1].getBytes(StandardCharsets.UTF_8)).getData().getUser();
        AppContext.getInstance().saveLoginUser(user);
        AppContext.getInstance().setProperty("cookie", "sid=" + login[0] + ";");
        ApiHttpClient.setCookie("sid=" + login[0] + ";");
        return user;
    }
}
