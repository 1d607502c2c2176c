// Stand-in for the site and its API on this machine (not part of the app): an HTTPS server
// (JDK HttpsServer, key from the JKS at -Dstandin.keystore, password changeit) on localhost:18986
// (-Dstandin.port overrides) that does the endpoints' work with in-memory state. The state sits in
// the system properties, so every classloader (Robolectric sandboxes too) shares one server.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;

import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SiteServer {

    private static final String[] TOPIC_FIELDS = {"forum_id", "title", "content", "tags", "images", "video",
            "audio", "longitude", "latitude", "address", "video_type", "video_info"};
    private static SiteServer sInstance;

    @SuppressWarnings("unchecked")
    private final Map<String, Object> mState = (Map<String, Object>) System.getProperties()
            .computeIfAbsent("standin.state", k -> new ConcurrentHashMap<String, Object>());
    private final int mPort = Integer.getInteger("standin.port", 18986);
    private final String mHome = "https://localhost:" + mPort;
    private final Gson mGson = new Gson();
    private final List<String> mRequests = list("requests"), mAcks = list("acks");
    private final List<Map<String, String>> mTopics = list("topics"), mStarts = list("starts");
    private final Map<String, Object> mForums = table("forums"), mCodes = table("codes"), mSessions = table("sessions");
    private final Map<String, Object> mUsers = table("users"), mReplays = table("replays"), mTokens = table("tokens");
    private final Map<String, Object> mFiles = table("files");
    private final AtomicInteger mSeq = (AtomicInteger) mState.computeIfAbsent("seq", k -> new AtomicInteger());

    private SiteServer() {
    }

    /** Starts the server once per JVM; later calls (from any classloader) return a handle on it. */
    public static synchronized SiteServer start() {
        if (sInstance == null) {
            SiteServer server = new SiteServer();
            if (server.mState.putIfAbsent("running", true) == null) server.listen();
            sInstance = server;
        }
        return sInstance;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("site stand-in on " + start().mHome);
        Thread.currentThread().join();
    }

    public void publishVersion(int versionCode, String versionName, String apkUrl) {
        mState.put("version", map("versioncode", versionCode, "versionName", versionName, "apkUrl", apkUrl));
    }

    public void addForum(String forumId) { mForums.put(forumId, true); }

    public void addReplay(String siteId, String streamName, String ownerId, String title) {
        mReplays.put(siteId + "/" + streamName, map("ownerId", ownerId, "streamName", streamName, "title", title,
                "playUrl", mHome + "/live/" + siteId + "/" + streamName + ".m3u8"));
    }

    public void addUser(String userId, String nickname) { mUsers.put(userId, map("userId", userId, "nickname", nickname)); }

    /** "METHOD path?query" of each request received. */
    public List<String> requests() { return mRequests; }

    /** Form fields of each stored topic, plus its "id". */
    public List<Map<String, String>> topics() { return mTopics; }

    public List<String> acks() { return mAcks; }

    /** Form fields (site_id, version) of each app start. */
    public List<Map<String, String>> starts() { return mStarts; }

    /** Access token -> user id (String), from the WeChat logins. */
    public Map<String, Object> tokens() { return mTokens; }

    /** Ids of the open passport sessions (kz_session cookie values). */
    public Set<String> sessions() { return mSessions.keySet(); }

    @SuppressWarnings("unchecked")
    private <T> List<T> list(String name) { return (List<T>) mState.computeIfAbsent(name, k -> new CopyOnWriteArrayList<T>()); }

    @SuppressWarnings("unchecked")
    private Map<String, Object> table(String name) { return (Map<String, Object>) mState.computeIfAbsent(name, k -> new ConcurrentHashMap<>()); }

    private void listen() {
        try {
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "standin.jks"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (Exception e) {
            mState.remove("running");
            throw new IllegalStateException("site stand-in cannot start (-Dstandin.keystore?)", e);
        }
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String query = x.getRequestURI().getRawQuery(), type = x.getRequestHeaders().getFirst("Content-Type");
            mRequests.add(x.getRequestMethod() + " " + x.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
            byte[] body = readAll(x.getRequestBody());
            Map<String, String> q = parse(query);
            if (type == null) type = "";
            if (type.startsWith("application/x-www-form-urlencoded")) q.putAll(parse(new String(body, UTF_8)));
            route(x, x.getRequestMethod(), x.getRequestURI().getPath(), q, type, body);
        } catch (Exception e) {
            fail(x, 500, 500, String.valueOf(e));
        } finally {
            x.close();
        }
    }

    private void route(HttpExchange x, String method, String path, Map<String, String> q, String type, byte[] body)
            throws IOException {
        switch (method + " " + path) {
            case "GET /api/app/version":
                answer(x, q.get("site_id") == null ? null : mState.get("version"));
                break;
            case "GET /api/site/wx_login": {
                if (!has(x, q, "site_id", "code")) break;
                if (mCodes.putIfAbsent(q.get("code"), true) != null) {
                    fail(x, 400, 40000, "code already used");
                    break;
                }
                String token = UUID.randomUUID().toString().replace("-", ""), userId = "wx" + mSeq.incrementAndGet();
                addUser(userId, "WeChat user " + userId);
                mTokens.put(token, userId);
                json(x, 200, token);
                break;
            }
            case "GET /api/site/user": {
                Object userId = mTokens.get(q.getOrDefault("access_token", ""));
                if (userId == null) fail(x, 401, 401, "unknown token");
                else json(x, 200, map("userDetail", map("userId", userId)));
                break;
            }
            case "POST /api/upload": {
                String url = upload(type, body);
                if (url == null) fail(x, 400, 40000, "no file part");
                else json(x, 200, map("data", url));
                break;
            }
            case "POST /api/club/topic": {
                String error = checkTopic(q);
                if (error != null) {
                    fail(x, 400, error.startsWith("unknown forum") ? 20402 : 40000, error);
                    break;
                }
                Map<String, String> topic = new LinkedHashMap<>(q);
                topic.put("id", String.valueOf(mSeq.incrementAndGet()));
                mTopics.add(topic);
                json(x, 200, map("code", 0, "data", topic.get("id")));
                break;
            }
            case "GET /api/live/data":
                answer(x, mReplays.get(q.get("site_id") + "/" + q.get("stream_name")));
                break;
            case "GET /api/live/user":
                answer(x, mUsers.get(q.getOrDefault("user_id", "")));
                break;
            case "POST /api/push/ack":
                if (has(x, q, "push_id")) {
                    mAcks.add(q.get("push_id"));
                    json(x, 200, map("code", 0));
                }
                break;
            case "POST /api/stat/start":
                if (has(x, q, "site_id", "version")) {
                    mStarts.add(q);
                    json(x, 200, map("code", 0));
                }
                break;
            case "GET /passport/login": {
                String session = UUID.randomUUID().toString(), callback = q.get("callback");
                mSessions.put(session, true);
                redirect(x, "kz_session=" + session + "; Path=/", callback == null || callback.isEmpty() ? mHome : callback);
                break;
            }
            case "GET /passport/logout": {
                Matcher m = Pattern.compile("kz_session=([^;]+)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Cookie")));
                if (m.find()) mSessions.remove(m.group(1));
                redirect(x, "kz_session=; Max-Age=0; Path=/", mHome);
                break;
            }
            default:
                byte[] file = path.startsWith("/files/") ? (byte[]) mFiles.get(path.substring(7)) : null;
                String mime = URLConnection.guessContentTypeFromName(path);
                if (!method.equals("GET") || path.startsWith("/files/") && file == null) {
                    send(x, 404, "text/plain", "not found".getBytes(UTF_8));
                } else if (file != null) {
                    send(x, 200, mime != null ? mime : "application/octet-stream", file);
                } else {
                    String title = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                    send(x, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>" + title
                            + "</title></head><body><h1>" + title + "</h1></body></html>").getBytes(UTF_8));
                }
        }
    }

    /** Stores the multipart part named "file"; returns its URL, or null. */
    private String upload(String type, byte[] body) {
        String s = new String(body, ISO_8859_1);
        Matcher m = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\".*?\r\n\r\n", Pattern.DOTALL).matcher(s);
        int at = type.indexOf("boundary="), end;
        if (at < 0 || !m.find() || (end = s.indexOf("\r\n--" + type.substring(at + 9), m.end())) < 0) return null;
        String name = mSeq.incrementAndGet() + "-" + m.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
        mFiles.put(name, Arrays.copyOfRange(body, m.end(), end));
        return mHome + "/files/" + name;
    }

    /** Says what is wrong with a topic form, or returns null. */
    private String checkTopic(Map<String, String> f) {
        for (String field : TOPIC_FIELDS) if (f.get(field) == null) return "missing " + field;
        if (!mForums.containsKey(f.get("forum_id"))) return "unknown forum " + f.get("forum_id");
        if (f.get("title").trim().isEmpty() && f.get("content").trim().isEmpty()) return "empty title and content";
        List<Object> urls = new ArrayList<>();
        try {
            mGson.fromJson(f.get("tags"), List.class);
            List<?> images = mGson.fromJson(f.get("images"), List.class);
            if (images != null) urls.addAll(images);
        } catch (RuntimeException e) {
            return "tags and images must be JSON arrays";
        }
        if (!f.get("audio").isEmpty()) urls.add(f.get("audio"));
        if (f.get("video_type").equals("200")) urls.add(f.get("video"));
        String prefix = "//localhost:" + mPort + "/files/";
        for (Object url : urls) {
            String u = String.valueOf(url);
            if (!u.matches("https?:" + prefix + ".+") || !mFiles.containsKey(u.substring(u.indexOf(prefix) + prefix.length()))) {
                return "not an uploaded file: " + u;
            }
        }
        return null;
    }

    /** Answers 400 and false if a parameter is missing. */
    private boolean has(HttpExchange x, Map<String, String> q, String... names) throws IOException {
        for (String name : names) {
            if (q.get(name) == null) {
                fail(x, 400, 40000, "missing " + name);
                return false;
            }
        }
        return true;
    }

    private void answer(HttpExchange x, Object found) throws IOException {
        if (found == null) fail(x, 404, 404, "not found");
        else json(x, 200, found);
    }

    private void fail(HttpExchange x, int status, int code, String msg) throws IOException {
        json(x, status, map("code", code, "msg", msg));
    }

    private void redirect(HttpExchange x, String cookie, String location) throws IOException {
        x.getResponseHeaders().add("Set-Cookie", cookie);
        x.getResponseHeaders().add("Location", location);
        x.sendResponseHeaders(302, -1);
    }

    private void json(HttpExchange x, int status, Object body) throws IOException {
        send(x, status, "application/json; charset=utf-8", mGson.toJson(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
