// Stand-in for the app's backend (the real server cannot be had): a small in-memory HTTP server on
// the JDK's com.sun.net.httpserver that answers every path BbqApi calls, in the same JSON envelope.
// It also stands in for the storage cloud the app uploads to with Qiniu's SDK (a form upload to
// "/", checked against the upload tokens it hands out) and serves the stored files under files/.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The whole server: state, sessions and one handler per path. Every request is handled while
 * holding this object's lock, so the in-memory state needs no further care.
 */
public class BbqServer {

    static final int PAGE_SIZE = 20;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String ACCESS_KEY = "stand-in", BUCKET = "bbq";
    static final long TOKEN_SECONDS = 3600;
    static final Base64.Encoder BASE64 = Base64.getUrlEncoder();

    // ---------------------------------------------------------------- model

    static final class User {
        int id, gender;
        String nickname, phone, password, regtime;
        String headpic = "", birthday = "", hometown = "", location = "", job = "";
    }

    static final class Post {
        int id, type, likes, comments;
        Integer authorId; // null when published without a session
        boolean anonymous, hasPlace;
        double latitude, longitude;
        String content, location, imageurl, audiourl, name, mobile, addtime;
        final Set<Integer> likedBy = new HashSet<>();
    }

    static final class Comment {
        int id, postid, floor, authorId;
        String content, time;
    }

    static final class Note {
        int id, from, to;
        String content, time;
    }

    static final class Relation {
        final int type;
        final long seq;

        Relation(int type, long seq) {
            this.type = type;
            this.seq = seq;
        }
    }

    /** A refusal: answered with msgCode 0, this message and data {}. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message, null, false, false);
        }
    }

    /** One request's parameters (query string and form body merged) and session. */
    static final class Req {
        final Map<String, String> params;
        final List<String> sids;
        Integer uid; // the session user, or null
        String message = "成功";
        String newSid;

        Req(Map<String, String> params, List<String> sids) {
            this.params = params;
            this.sids = sids;
        }

        String str(String key) {
            return params.get(key);
        }

        boolean has(String key) {
            String v = params.get(key);
            return v != null && !v.trim().isEmpty();
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(params.get(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        Double dbl(String key) {
            try {
                double d = Double.parseDouble(params.get(key).trim());
                return Double.isFinite(d) ? d : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        int page() {
            return Math.max(1, num("page", 1));
        }
    }

    interface Route {
        Object handle(Req req);
    }

    // ---------------------------------------------------------------- state (guarded by this)

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final Map<Integer, Map<Integer, Relation>> relations = new HashMap<>(); // owner -> target
    private final Map<Integer, Map<Integer, Long>> favorites = new HashMap<>(); // user -> post -> seq
    private final Map<String, Integer> sessions = new HashMap<>(); // sid -> user id
    private final Map<String, String> captchas = new HashMap<>(); // mobile -> code
    private final Map<String, Integer> bindings = new HashMap<>(); // "type:openid" -> user id
    private final Map<String, byte[]> files = new HashMap<>(); // upload key -> bytes
    private int nextUserId, nextPostId, nextCommentId, nextNoteId, nextKey;
    private long seq;

    private final SecureRandom random = new SecureRandom();
    private final byte[] uploadSecret = randomHex(20).getBytes(StandardCharsets.US_ASCII);
    private final Map<String, Route> routes = new HashMap<>();
    private final int latestVersionCode;
    private final String latestVersionName;
    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;

    private BbqServer(int latestVersionCode, String latestVersionName) {
        this.latestVersionCode = latestVersionCode;
        this.latestVersionName = latestVersionName;
        routes.put("user/checkNickName", this::checkNickName);
        routes.put("user/checkReg", this::checkReg);
        routes.put("user/sendCaptchaSms", this::sendCaptchaSms);
        routes.put("user/checkCaptcha", this::checkCaptcha);
        routes.put("user/reg", this::register);
        routes.put("user/mobileLogin", this::mobileLogin);
        routes.put("user/logout", this::logout);
        routes.put("user/getDetail", this::getDetail);
        routes.put("user/updateDetail", this::updateDetail);
        routes.put("user/updateHeadpic", this::updateHeadpic);
        routes.put("threeuser/login", this::threeLogin);
        routes.put("threeuser/reg", this::threeReg);
        routes.put("threeuser/bindUser", this::threeBind);
        routes.put("post/publish", this::publish);
        routes.put("post/getList", this::newList);
        routes.put("post/getHotList", this::hotList);
        routes.put("post/getNearbyList", this::nearbyList);
        routes.put("post/getSomeoneList", this::someoneList);
        routes.put("post/postDetail", this::postDetail);
        routes.put("post/like", this::like);
        routes.put("comment/comment", this::comment);
        routes.put("comment/getNewCommentList", this::commentList);
        routes.put("collect/add", this::collectAdd);
        routes.put("collect/delete", this::collectDelete);
        routes.put("collect/getMyList", this::collectList);
        routes.put("relation/add", this::relationAdd);
        routes.put("relation/delete", this::relationDelete);
        routes.put("relation/getMyList", this::relationList);
        routes.put("paper/send", this::paperSend);
        routes.put("paper/getMyList", this::paperList);
        routes.put("paper/getMyListWithHis", this::paperHistory);
        routes.put("market/checkUpgradeApp", this::checkUpgrade);
    }

    // ---------------------------------------------------------------- public API

    /** Args (all optional): port (8089), latest version code (14), latest version name ("3.9"). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        int code = args.length > 1 ? Integer.parseInt(args[1]) : 14;
        String name = args.length > 2 ? args[2] : "3.9";
        BbqServer server = start(port, code, name);
        System.out.println("listening on " + server.baseUrl);
    }

    /** Starts a server on the port (0 picks a free one, see {@link #port()}) and returns it. */
    public static BbqServer start(int port, int latestVersionCode, String latestVersionName) throws IOException {
        BbqServer s = new BbqServer(latestVersionCode, latestVersionName);
        s.http = HttpServer.create(new InetSocketAddress(port), 0);
        s.http.createContext("/", s::handle);
        s.executor = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.executor);
        s.baseUrl = "http://localhost:" + s.port() + "/";
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Forgets all users, posts, comments, notes, relations, favorites, sessions, captchas and files. */
    public synchronized void reset() {
        files.clear();
        users.clear();
        posts.clear();
        comments.clear();
        notes.clear();
        relations.clear();
        favorites.clear();
        sessions.clear();
        captchas.clear();
        bindings.clear();
        nextUserId = nextPostId = nextCommentId = nextNoteId = nextKey = 0;
        seq = 0;
    }

    /** The bytes uploaded under this key, or null. */
    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    /** The last captcha sent to this mobile, or null. */
    public synchronized String captchaFor(String mobile) {
        return captchas.get(mobile);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.isEmpty() && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
                formUpload(ex);
                return;
            }
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring("files/".length()));
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            Req req = new Req(params, cookieSids(ex));
            String json;
            synchronized (this) {
                req.uid = req.sids.stream().map(sessions::get).filter(id -> id != null).findFirst().orElse(null);
                try {
                    Object data = route.handle(req);
                    json = Json.write(Json.obj("result", Json.obj("msgCode", 1, "message", req.message),
                            "data", data == null ? Json.obj() : data));
                } catch (Refusal r) {
                    req.newSid = null;
                    json = Json.write(Json.obj("result", Json.obj("msgCode", 0, "message", r.getMessage()),
                            "data", Json.obj()));
                }
            }
            if (req.newSid != null) {
                ex.getResponseHeaders().add("Set-Cookie", "sid=" + req.newSid + "; Path=/");
            }
            send(ex, 200, "application/json; charset=utf-8", json);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "server error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** All sid values from all Cookie headers ("a=1; sid=x" and repeated headers both work). */
    private static List<String> cookieSids(HttpExchange ex) {
        List<String> sids = new ArrayList<>();
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return sids;
        for (String header : headers) {
            for (String part : header.split("[;,]")) {
                String p = part.trim();
                if (p.startsWith("sid=")) sids.add(p.substring(4).trim());
            }
        }
        return sids;
    }

    // ---------------------------------------------------------------- helpers

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static int me(Req req) {
        if (req.uid == null) throw new Refusal("请先登录");
        return req.uid;
    }

    private void openSession(Req req, int userId) {
        String sid = randomHex(16);
        sessions.put(sid, userId);
        req.newSid = sid;
        req.uid = userId;
    }

    private static <T> List<T> page(List<T> all, Req req) {
        int from = (req.page() - 1) * PAGE_SIZE;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private User userById(int id) {
        User u = users.get(id);
        if (u == null) throw new Refusal("用户不存在");
        return u;
    }

    private Post postById(int id) {
        Post p = posts.get(id);
        if (p == null) throw new Refusal("帖子不存在");
        return p;
    }

    private boolean nicknameTaken(String nickname) {
        return users.values().stream().anyMatch(u -> u.nickname.equals(nickname));
    }

    private User userByMobile(String mobile) {
        if (mobile == null) return null;
        return users.values().stream().filter(u -> mobile.equals(u.phone)).findFirst().orElse(null);
    }

    private static int gender(String sex) {
        return "1".equals(sex == null ? null : sex.trim()) ? 1 : 0;
    }

    /** Hands out a fresh upload key; returns the data map, its url is domain + key. */
    private Map<String, Object> uploadKey(String folder, String suffix, int userId) {
        String ext = suffix.trim().replaceFirst("^\\.+", "");
        String key = folder + "/" + (++nextKey) + "." + ext;
        return Json.obj("key", key, "uptoken", uploadToken(key), "domain", baseUrl + "files/", "userid", userId);
    }

    private String urlOf(Map<String, Object> uploadKey) {
        return uploadKey.get("domain") + (String) uploadKey.get("key");
    }

    private int relationType(Integer viewer, int target) {
        if (viewer == null) return 0;
        Relation r = relations.getOrDefault(viewer, Map.of()).get(target);
        return r == null ? 0 : r.type;
    }

    private Map<String, Object> userJson(User u, Integer viewer) {
        Map<String, Object> m = Json.obj("id", u.id, "nickname", u.nickname, "gender", u.gender);
        if (viewer != null && viewer == u.id) m.put("phone", u.phone == null ? "" : u.phone);
        m.put("headpic", u.headpic);
        m.put("birthday", u.birthday);
        m.put("hometown", u.hometown);
        m.put("location", u.location);
        m.put("job", u.job);
        m.put("regtime", u.regtime);
        m.put("relationtype", relationType(viewer, u.id));
        return m;
    }

    private Map<String, Object> userData(User u, Integer viewer) {
        return Json.obj("user", userJson(u, viewer));
    }

    private Map<String, Object> postJson(Post p, Integer viewer) {
        User author = p.anonymous || p.authorId == null ? null : users.get(p.authorId);
        boolean collected = viewer != null && favorites.getOrDefault(viewer, Map.of()).containsKey(p.id);
        return Json.obj("postid", p.id, "content", p.content,
                "author", author == null ? null : userJson(author, viewer),
                "nickname", author == null ? "匿名" : author.nickname,
                "addtime", p.addtime, "commenttime", String.valueOf(p.comments), "uptime", p.likes,
                "location", p.location, "latitude", p.latitude, "longitude", p.longitude,
                "isanonymous", p.anonymous ? 1 : 0, "postType", p.type,
                "imageurl", p.imageurl, "audiourl", p.audiourl, "iscollected", collected ? 1 : 0);
    }

    private List<Object> postPage(List<Post> sorted, Req req) {
        return page(sorted, req).stream().map(p -> postJson(p, req.uid)).collect(Collectors.toList());
    }

    private static final Comparator<Post> NEWEST_FIRST = Comparator.comparingInt((Post p) -> p.id).reversed();

    // ---------------------------------------------------------------- uploads (Qiniu's form upload)

    /** Access key, signature and the URL-safe Base64 of the JSON policy, joined by ':'. */
    private String uploadToken(String key) {
        String policy = Json.write(Json.obj("scope", BUCKET + ":" + key,
                "deadline", Instant.now().getEpochSecond() + TOKEN_SECONDS));
        String encoded = BASE64.encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    /** The URL-safe Base64 of the HMAC-SHA1 of the encoded policy under the server's secret. */
    private String sign(String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(uploadSecret, "HmacSHA1"));
            return BASE64.encodeToString(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Why an upload of this key with this token is refused, or null when it is taken. */
    private String uploadRefusal(String token, String key) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !ACCESS_KEY.equals(parts[0])
                || !MessageDigest.isEqual(sign(parts[2]).getBytes(StandardCharsets.UTF_8),
                        parts[1].getBytes(StandardCharsets.UTF_8))) {
            return "bad token";
        }
        String policy = new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8);
        Matcher scope = Pattern.compile("\"scope\":\"([^\"]*)\"").matcher(policy);
        Matcher deadline = Pattern.compile("\"deadline\":(\\d+)").matcher(policy);
        if (!scope.find() || !deadline.find()) return "bad token";
        // The scope must name this exact bucket and key. A scope that names only the bucket is
        // therefore refused here, and so is an upload without a key field, whereas Qiniu accepts
        // any key under a bucket-only scope.
        if (!scope.group(1).equals(BUCKET + ":" + key)) return "key does not match the token's scope";
        if (Long.parseLong(deadline.group(1)) < Instant.now().getEpochSecond()) return "token expired";
        return null;
    }

    /** A multipart POST with the fields token, key and file: stores the file under the key. */
    private void formUpload(HttpExchange ex) throws IOException {
        Map<String, byte[]> fields = multipart(ex);
        String token = fields.containsKey("token") ? new String(fields.get("token"), StandardCharsets.UTF_8) : null;
        String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8) : null;
        byte[] file = fields.get("file");
        String refusal = file == null ? "file is missing" : null;
        synchronized (this) {
            if (refusal == null) refusal = uploadRefusal(token, key);
            if (refusal == null) files.put(key, file);
        }
        ex.getResponseHeaders().set("X-Reqid", randomHex(8));
        if (refusal != null) {
            send(ex, 401, "application/json", Json.write(Json.obj("error", refusal)));
            return;
        }
        String hash;
        try {
            // The hash returned is the URL-safe Base64 of the file's SHA-1 alone. Qiniu's hash is
            // its own etag, which adds a prefix byte and hashes large files block by block, so the
            // two values differ for the same file.
            hash = BASE64.encodeToString(MessageDigest.getInstance("SHA-1").digest(file));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        send(ex, 200, "application/json", Json.write(Json.obj("key", key, "hash", hash)));
    }

    /** The fields of a multipart/form-data body by name; a broken body gives what was read. */
    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        Map<String, byte[]> fields = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!boundary.find()) return fields;
        byte[] body = ("\r\n" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int headersEnd = indexOf(body, blank, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + blank.length);
            if (next < 0) break;
            Matcher n = name.matcher(new String(body, start, headersEnd - start, StandardCharsets.UTF_8));
            if (n.find()) fields.put(n.group(1), Arrays.copyOfRange(body, headersEnd + blank.length, next));
            at = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(0, from); i + part.length <= data.length; i++) {
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) return i;
        }
        return -1;
    }

    /** GET files/<key>: the stored bytes with a content type from the key's name, else 404. */
    private void serveFile(HttpExchange ex, String key) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = files.get(key);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        String type = key.endsWith(".amr") ? "audio/amr" : URLConnection.guessContentTypeFromName(key);
        send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
    }

    // ---------------------------------------------------------------- user/*

    private Object checkNickName(Req req) {
        return Json.obj("isExist", req.has("nickname") && nicknameTaken(req.str("nickname")));
    }

    private Object checkReg(Req req) {
        if (!req.has("nickname")) throw new Refusal("昵称不能为空");
        if (!req.has("password")) throw new Refusal("密码不能为空");
        if (nicknameTaken(req.str("nickname"))) throw new Refusal("昵称已被使用");
        return null;
    }

    private Object sendCaptchaSms(Req req) {
        String mobile = req.str("mobile") == null ? "" : req.str("mobile").trim();
        if (!mobile.matches("1\\d{10}")) throw new Refusal("手机号格式错误");
        String code = String.format("%06d", random.nextInt(1_000_000));
        captchas.put(mobile, code);
        System.out.println("captcha for " + mobile + ": " + code);
        return null;
    }

    private void requireCaptcha(Req req) {
        String expected = captchas.get(req.str("mobile") == null ? "" : req.str("mobile").trim());
        String given = req.str("captcha");
        if (expected == null || given == null || !expected.equals(given.trim())) throw new Refusal("验证码错误");
    }

    private Object checkCaptcha(Req req) {
        requireCaptcha(req);
        return null;
    }

    private Object register(Req req) {
        checkReg(req); // empty nickname or password, taken nickname
        requireCaptcha(req);
        String mobile = req.str("mobile").trim();
        if (userByMobile(mobile) != null) throw new Refusal("手机号已注册");
        User u = newUser(req.str("nickname"), gender(req.str("sex")));
        u.phone = mobile;
        u.password = req.str("password");
        req.message = "注册成功";
        if (!req.has("suffix")) return Json.obj("userid", u.id);
        Map<String, Object> key = uploadKey("headpic", req.str("suffix"), u.id);
        u.headpic = urlOf(key);
        return key;
    }

    private User newUser(String nickname, int gender) {
        User u = new User();
        u.id = ++nextUserId;
        u.nickname = nickname;
        u.gender = gender;
        u.regtime = now();
        users.put(u.id, u);
        return u;
    }

    private User checkPassword(Req req) {
        User u = userByMobile(req.str("mobile") == null ? null : req.str("mobile").trim());
        if (u == null || u.password == null || !u.password.equals(req.str("password"))) {
            throw new Refusal("账号或密码错误");
        }
        return u;
    }

    private Object mobileLogin(Req req) {
        User u = checkPassword(req);
        openSession(req, u.id);
        req.message = "登录成功";
        return userData(u, u.id);
    }

    private Object logout(Req req) {
        req.sids.forEach(sessions::remove);
        return null;
    }

    private Object getDetail(Req req) {
        return userData(userById(req.num("userid", -1)), req.uid);
    }

    private Object updateDetail(Req req) {
        User u = userById(me(req));
        if (req.str("nickname") != null) {
            String nickname = req.str("nickname");
            if (nickname.trim().isEmpty()) throw new Refusal("昵称不能为空");
            if (!nickname.equals(u.nickname) && nicknameTaken(nickname)) throw new Refusal("昵称已被使用");
            u.nickname = nickname;
        }
        if (req.str("sex") != null) u.gender = gender(req.str("sex"));
        if (req.str("birthday") != null) u.birthday = req.str("birthday");
        if (req.str("location") != null) u.location = req.str("location");
        if (req.str("job") != null) u.job = req.str("job");
        if (req.str("hometown") != null) u.hometown = req.str("hometown");
        return userData(u, u.id);
    }

    private Object updateHeadpic(Req req) {
        User u = userById(me(req));
        if (!req.has("suffix")) throw new Refusal("缺少文件后缀");
        Map<String, Object> key = uploadKey("headpic", req.str("suffix"), u.id);
        u.headpic = urlOf(key);
        return key;
    }

    // ---------------------------------------------------------------- threeuser/*

    private String bindingKey(Req req) {
        if (!req.has("openid")) throw new Refusal("openid不能为空");
        return req.num("type", 0) + ":" + req.str("openid").trim();
    }

    private Object threeLogin(Req req) {
        Integer userId = bindings.get(bindingKey(req));
        if (userId == null || !users.containsKey(userId)) {
            req.message = "未绑定账号";
            return null;
        }
        openSession(req, userId);
        req.message = "登录成功";
        return userData(users.get(userId), userId);
    }

    private Object threeReg(Req req) {
        String binding = bindingKey(req);
        Integer userId = bindings.get(binding);
        User u = userId == null ? null : users.get(userId);
        if (u == null) {
            String base = req.has("nickname") ? req.str("nickname").trim() : "用户";
            String nickname = base;
            for (int n = 1; nicknameTaken(nickname); n++) nickname = base + n;
            u = newUser(nickname, gender(req.str("sex")));
            bindings.put(binding, u.id);
        }
        openSession(req, u.id);
        req.message = "登录成功";
        return userData(u, u.id);
    }

    private Object threeBind(Req req) {
        String binding = bindingKey(req);
        User u = checkPassword(req);
        bindings.put(binding, u.id);
        openSession(req, u.id);
        req.message = "绑定成功";
        return userData(u, u.id);
    }

    // ---------------------------------------------------------------- post/*

    private Object publish(Req req) {
        if (!req.has("content")) throw new Refusal("内容不能为空");
        Post p = new Post();
        p.id = ++nextPostId;
        p.authorId = req.uid;
        p.anonymous = req.num("isanonymous", 0) == 1;
        p.type = req.num("posttype", 1);
        p.content = req.str("content");
        p.addtime = now();
        Double lat = req.dbl("latitude"), lon = req.dbl("longitude");
        if (lat != null && lon != null) {
            p.hasPlace = true;
            p.latitude = lat;
            p.longitude = lon;
        }
        p.location = req.str("location");
        p.name = req.str("name");
        p.mobile = req.str("mobile");
        posts.put(p.id, p);
        req.message = "发布成功";
        if (!req.has("suffix")) return null;
        Map<String, Object> key = uploadKey("post", req.str("suffix"), req.uid == null ? 0 : req.uid);
        if (p.type == 2) p.imageurl = urlOf(key);
        if (p.type == 3) p.audiourl = urlOf(key);
        return key;
    }

    private Object newList(Req req) {
        return postPage(posts.values().stream().sorted(NEWEST_FIRST).collect(Collectors.toList()), req);
    }

    private Object hotList(Req req) {
        Comparator<Post> hot = Comparator.comparingInt((Post p) -> p.likes).reversed().thenComparing(NEWEST_FIRST);
        return postPage(posts.values().stream().sorted(hot).collect(Collectors.toList()), req);
    }

    private Object nearbyList(Req req) {
        double lat = req.dbl("latitude") == null ? 0 : req.dbl("latitude");
        double lon = req.dbl("longitude") == null ? 0 : req.dbl("longitude");
        Comparator<Post> near = Comparator.comparingDouble((Post p) -> distanceKm(lat, lon, p.latitude, p.longitude))
                .thenComparing(NEWEST_FIRST);
        return postPage(posts.values().stream().filter(p -> p.hasPlace).sorted(near).collect(Collectors.toList()), req);
    }

    /** Great-circle (haversine) distance. */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private Object someoneList(Req req) {
        int userId = req.num("userid", -1);
        boolean self = req.uid != null && req.uid == userId;
        return postPage(posts.values().stream()
                .filter(p -> p.authorId != null && p.authorId == userId && (self || !p.anonymous))
                .sorted(NEWEST_FIRST).collect(Collectors.toList()), req);
    }

    private Object postDetail(Req req) {
        return Json.obj("post", postJson(postById(req.num("postid", -1)), req.uid));
    }

    private Object like(Req req) {
        Post p = postById(req.num("postid", -1));
        if (req.uid != null && !p.likedBy.add(req.uid)) throw new Refusal("已经赞过了");
        p.likes++;
        return null;
    }

    // ---------------------------------------------------------------- comment/*

    private Object comment(Req req) {
        int me = me(req);
        if (!req.has("content")) throw new Refusal("内容不能为空");
        Post p = postById(req.num("postid", -1));
        Comment c = new Comment();
        c.id = ++nextCommentId;
        c.postid = p.id;
        c.floor = ++p.comments;
        c.authorId = me;
        c.content = req.str("content");
        c.time = now();
        comments.add(c);
        req.message = "评论成功";
        return null;
    }

    private Object commentList(Req req) {
        int postid = req.num("postid", -1);
        List<Comment> list = comments.stream().filter(c -> c.postid == postid)
                .sorted(Comparator.comparingInt((Comment c) -> c.id).reversed()).collect(Collectors.toList());
        List<Object> out = new ArrayList<>();
        for (Comment c : page(list, req)) {
            out.add(Json.obj("id", c.id, "postid", c.postid, "content", c.content, "floor", c.floor,
                    "author", userJson(users.get(c.authorId), req.uid), "time", c.time));
        }
        return out;
    }

    // ---------------------------------------------------------------- collect/*

    private Object collectAdd(Req req) {
        int me = me(req);
        Post p = postById(req.num("postid", -1));
        favorites.computeIfAbsent(me, k -> new HashMap<>()).put(p.id, ++seq);
        return null;
    }

    private Object collectDelete(Req req) {
        favorites.getOrDefault(me(req), new HashMap<>()).remove(req.num("postid", -1));
        return null;
    }

    private Object collectList(Req req) {
        Map<Integer, Long> mine = favorites.getOrDefault(me(req), Map.of());
        return postPage(mine.keySet().stream().filter(posts::containsKey)
                .sorted(Comparator.comparingLong((Integer id) -> mine.get(id)).reversed())
                .map(posts::get).collect(Collectors.toList()), req);
    }

    // ---------------------------------------------------------------- relation/*

    private Object relationAdd(Req req) {
        int me = me(req);
        int type = req.num("relationtype", 0);
        if (type != 1 && type != 2) throw new Refusal("关系类型错误");
        User target = userById(req.num("targetuid", -1));
        if (target.id == me) throw new Refusal("不能关注自己");
        relations.computeIfAbsent(me, k -> new HashMap<>()).put(target.id, new Relation(type, ++seq));
        return null;
    }

    private Object relationDelete(Req req) {
        Map<Integer, Relation> mine = relations.getOrDefault(me(req), new HashMap<>());
        int target = req.num("targetuid", -1);
        Relation r = mine.get(target);
        if (r != null && r.type == req.num("relationtype", 0)) mine.remove(target);
        return null;
    }

    private Object relationList(Req req) {
        int me = me(req);
        int type = req.num("relationtype", 0);
        Map<Integer, Relation> mine = relations.getOrDefault(me, Map.of());
        List<Integer> ids = mine.keySet().stream()
                .filter(id -> mine.get(id).type == type && users.containsKey(id))
                .sorted(Comparator.comparingLong((Integer id) -> mine.get(id).seq).reversed())
                .collect(Collectors.toList());
        return page(ids, req).stream().map(id -> userJson(users.get(id), me)).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- paper/*

    private Object paperSend(Req req) {
        int me = me(req);
        if (!req.has("message")) throw new Refusal("内容不能为空");
        User to = userById(req.num("receiverid", -1));
        if (to.id == me) throw new Refusal("不能给自己发纸条");
        Note n = new Note();
        n.id = ++nextNoteId;
        n.from = me;
        n.to = to.id;
        n.content = req.str("message");
        n.time = now();
        notes.add(n);
        req.message = "发送成功";
        return null;
    }

    private Map<String, Object> noteJson(Note n, int shownSender, int viewer) {
        return Json.obj("id", n.id, "sender", userJson(users.get(shownSender), viewer), "content", n.content,
                "time", n.time);
    }

    private Object paperList(Req req) {
        int me = me(req);
        Set<Integer> seen = new LinkedHashSet<>();
        List<Object> out = new ArrayList<>();
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note n = notes.get(i);
            if (n.from != me && n.to != me) continue;
            int other = n.from == me ? n.to : n.from;
            if (seen.add(other)) out.add(noteJson(n, other, me));
        }
        return out;
    }

    private Object paperHistory(Req req) {
        int me = me(req);
        int other = req.num("receiverid", -1);
        List<Note> list = new ArrayList<>();
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note n = notes.get(i);
            if ((n.from == me && n.to == other) || (n.from == other && n.to == me)) list.add(n);
        }
        return page(list, req).stream().map(n -> noteJson(n, n.from, me)).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- market/*

    private Object checkUpgrade(Req req) {
        boolean newer = latestVersionCode > req.num("versioncode", 0);
        return Json.obj("upgrade", newer, "apkinfo", Json.obj(
                "versionname", latestVersionName,
                "updatelog", "版本 " + latestVersionName + " (" + latestVersionCode + ")",
                "forceupdate", false,
                "downloadurl", baseUrl + "files/app-" + latestVersionCode + ".apk"));
    }
}
