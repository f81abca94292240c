// Stand-in for the app's server: a small HTTP server that answers the app's calls from its data files.
package com.calroza.booksapp.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.compressors.CompressorException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.sigpipe.jbsdiff.Diff;
import io.sigpipe.jbsdiff.InvalidHeaderException;

/**
 * Answers the app's endpoints on 127.0.0.1. Every answer is built from the data files and from
 * what earlier calls changed (the users' grades and records); nothing is canned. Requests are
 * served on the server's own threads; the state is guarded by this object's lock.
 */
public class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final File dataDir;
    private final Data data;
    // session id -> user; the logins of the account service fill it
    private final Map<String, Data.User> sessions = new HashMap<>();
    private final Auth auth;
    private HttpServer server;
    // the stand-in object store (OSS): object key -> bytes, and the key folders that tokens allow uploads to
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Set<String> uploadFolders = new HashSet<>();
    // the login codes of other devices that a user confirmed
    private final Set<String> firedTokens = new HashSet<>();
    private ExecutorService executor;
    // the release's diff from the installed APK, when the server makes it
    private final byte[] releasePatch;
    // the recorded works that each user submitted, oldest first
    private final Map<Data.User, List<JsonObject>> works = new HashMap<>();

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
        try {
            data = new Data(dataDir);
            releasePatch = makeReleasePatch();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        auth = new Auth(data, sessions);
    }

    /** Binds 127.0.0.1 on the port (0 = a free one) and returns the port. */
    public synchronized int start(int port) {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The code of the last SMS that the account service "sent", as it printed it. */
    public synchronized String lastSmsCode() {
        return auth.lastSmsCode();
    }

    /** The code of the last captcha image served. */
    public synchronized String lastImageCode() {
        return auth.lastImageCode();
    }

    /** Moves the account service's clock on by the seconds (codes expire, send limits pass). */
    public synchronized void later(long seconds) {
        auth.later(seconds);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StubServer stub = new StubServer(dir);
        port = stub.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        // the server's dispatcher thread keeps the program running
        System.out.println("Stand-in server at http://127.0.0.1:" + port);
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") || path.startsWith("/download/") || path.startsWith("/video/") || path.startsWith("/media/")) {
                String folder = path.substring(1, path.indexOf('/', 1));
                sendFile(ex, new File(dataDir, folder), path.substring(folder.length() + 2));
                return;
            }
            if (path.startsWith("/page/")) {
                sendPage(ex, path.substring(6).split("[/.]"));
                return;
            }
            if (path.startsWith("/oss/")) {
                oss(ex, path.substring(5));
                return;
            }
            if (path.equals("/app/protocol") || path.equals("/auth/cs_center_faq")) {
                // the login screens' agreement and account questions
                sendPage(ex, new String[]{path.equals("/app/protocol") ? "terms" : "help"});
                return;
            }
            if (path.equals("/api/upload_log") || path.equals("/api/upload_image")) {
                upload(ex, path.equals("/api/upload_log") ? "log/" : "upload/");
                return;
            }
            if (path.equals("/app/appscan")) {
                appScan(ex);
                return;
            }
            if (path.equals("/auth/check_codeimage/")) {
                sendImage(ex);
                return;
            }
            String method = "GET";
            switch (path) {
                case "/api/report_pgrade":
                case "/app/sysconfig":
                case "/api/offline_reading":
                case "/api/offline_dubbing":
                case "/api/get_oss_token/":
                case "/api/report_user_report":
                case "/api/commit_dubbing":
                case "/auth/sendcaptcha":
                case "/auth/captcha_login":
                case "/auth/login":
                case "/auth/wechat_ajax":
                case "/auth/bindphone":
                case "/auth/bindphone_huawei":
                case "/auth/checkuser":
                case "/auth/checkuser_ajax":
                case "/auth/chmobile":
                case "/auth/sdk_login":
                case "/api/challenge_commit":
                case "/api/hfx/commit_work":
                    method = "POST";
                    break;
                case "/auth/get_cap_uk":
                case "/auth/pwd_info":
                case "/auth/token_fire":
                case "/api/more":
                case "/api/index":
                case "/api/mybook":
                case "/api/user_center":
                case "/api/challenge_list":
                case "/api/study":
                case "/api/book":
                case "/api/dub_video":
                case "/api/challenge":
                case "/api/search":
                case "/api/hfx/music":
                case "/api/hfx/category":
                case "/api/hfx/my_work":
                    break;
                default:
                    sendJson(ex, 404, error("NOT_FOUND", "找不到接口：" + path));
                    return;
            }
            if (!method.equals(ex.getRequestMethod())) {
                sendJson(ex, 405, error("FAIL", "请用 " + method + " 请求 " + path));
                return;
            }
            JsonObject body = null;
            if (method.equals("POST")) {
                try {
                    body = JsonParser.parseString(readBody(ex)).getAsJsonObject();
                } catch (RuntimeException e) {
                    sendJson(ex, 200, error("FAIL", "请求数据不是 JSON 对象"));
                    return;
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            }
            String sid = sessionId(ex);
            JsonObject answer;
            synchronized (this) {
                Data.User user = sid == null ? null : sessions.get(sid);
                // an unknown session is told that it is logged out: the index answers as the
                // guest, the user's own lists refuse; the account service logs in again
                boolean loggedOut = sid != null && user == null;
                Data.User sessionUser = user;
                if (user == null) {
                    user = data.guest;
                }
                switch (loggedOut && !path.equals("/api/index") && !path.equals("/app/sysconfig") && !path.startsWith("/auth/") ? "" : path) {
                    case "":
                        answer = error("FAIL", "登录已失效，请重新登录");
                        break;
                    case "/api/index":
                        answer = index(host, loggedOut);
                        break;
                    case "/api/mybook":
                        answer = myBook(host, user);
                        break;
                    case "/api/user_center":
                        answer = userCenter(host, user, loggedOut);
                        break;
                    case "/api/report_pgrade":
                        answer = reportGrade(user, body);
                        break;
                    case "/api/more":
                        answer = more(host, user, ex.getRequestURI().getQuery());
                        break;
                    case "/api/offline_reading":
                        answer = delete(user.reading, body, "milesson_item_id", "阅读记录");
                        break;
                    case "/api/offline_dubbing":
                        answer = delete(user.dubbing, body, "dw_id", "配音作品");
                        break;
                    case "/api/challenge_list":
                        answer = challengeList(host, user, lessonId(ex.getRequestURI().getQuery()));
                        break;
                    case "/api/study":
                        answer = study(host, lessonId(ex.getRequestURI().getQuery()));
                        break;
                    case "/api/book":
                        answer = book(host, lessonId(ex.getRequestURI().getQuery()));
                        break;
                    case "/api/challenge":
                        answer = quiz(host, ex.getRequestURI().getQuery());
                        break;
                    case "/api/search":
                        answer = search(host, ex.getRequestURI().getQuery());
                        break;
                    case "/api/challenge_commit":
                        answer = commitQuiz(host, user, ex.getRequestURI().getQuery(), body);
                        break;
                    case "/api/get_oss_token/":
                        answer = ossToken(host, body);
                        break;
                    case "/api/report_user_report":
                        answer = reportShare(host, user, body);
                        break;
                    case "/api/dub_video":
                        answer = dubVideo(host, lessonId(ex.getRequestURI().getQuery()));
                        break;
                    case "/api/commit_dubbing":
                        answer = commitDubbing(host, user, body);
                        break;
                    case "/auth/get_cap_uk":
                        answer = auth.capUk();
                        break;
                    case "/auth/sendcaptcha":
                        answer = auth.sendCaptcha(ex.getRequestURI().getQuery(), body);
                        break;
                    case "/auth/captcha_login":
                        answer = auth.captchaLogin(body);
                        break;
                    case "/auth/login":
                        answer = auth.login(body);
                        break;
                    case "/auth/wechat_ajax":
                        answer = auth.wechat(body);
                        break;
                    case "/auth/bindphone":
                        answer = auth.bindPhone(sessionUser, body, false);
                        break;
                    case "/auth/bindphone_huawei":
                        answer = auth.bindPhone(sessionUser, body, true);
                        break;
                    case "/auth/checkuser":
                        answer = auth.checkUser(sid, sessionUser, body);
                        break;
                    case "/auth/checkuser_ajax":
                        answer = auth.checkUserAjax(sid, sessionUser, body);
                        break;
                    case "/auth/chmobile":
                        answer = auth.changeMobile(sid, sessionUser, body);
                        break;
                    case "/auth/sdk_login":
                        answer = auth.sdkLogin(body);
                        break;
                    case "/auth/pwd_info":
                        answer = auth.pwdInfo();
                        break;
                    case "/auth/token_fire":
                        answer = tokenFire(sessionUser, ex.getRequestURI().getQuery());
                        break;
                    case "/api/hfx/music":
                        answer = hfxMusic(host);
                        break;
                    case "/api/hfx/category":
                        answer = success(obj("list", hfxData().get("categories")));
                        break;
                    case "/api/hfx/commit_work":
                        answer = commitWork(host, user, body);
                        break;
                    case "/api/hfx/my_work":
                        answer = myWork(user, ex.getRequestURI().getQuery());
                        break;
                    default:
                        answer = sysConfig(host, body);
                        break;
                }
            }
            sendJson(ex, 200, answer);
        } catch (Exception e) {
            sendJson(ex, 500, error("FAIL", "服务器出错：" + e));
        } finally {
            ex.close();
        }
    }

    /** A new captcha image of the account service. */
    private void sendImage(HttpExchange ex) throws IOException {
        byte[] png;
        synchronized (this) {
            png = auth.captchaImage();
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(png);
        }
    }

    private static String sessionId(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String part : header.split(";")) {
                    String[] pair = part.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals("sessionid") && !pair[1].isEmpty()) {
                        return pair[1];
                    }
                }
            }
        }
        return null;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange ex, int code, JsonObject answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends a file of the data folder; "Range: bytes=n-" (a resumed download) gets the rest. */
    private void sendFile(HttpExchange ex, File dir, String name) throws IOException {
        byte[] bytes = fileBytes(dir, name);
        if (bytes == null) {
            sendJson(ex, 404, error("NOT_FOUND", "找不到文件：" + name));
            return;
        }
        int from = 0;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= bytes.length) {
                sendJson(ex, 416, error("FAIL", "下载位置超出文件长度"));
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".zip") ? "application/zip"
                : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : name.endsWith(".ts") ? "video/mp2t" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length - from == 0 ? -1 : bytes.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes, from, bytes.length - from);
        }
    }

    /** A file of the data folder (or the release's diff that this server made), or null. */
    private byte[] fileBytes(File dir, String name) throws IOException {
        File file = new File(dir, name);
        if (name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") && file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        return dir.equals(new File(dataDir, "download")) && name.equals(data.sysConfig.release.diff_file) ? releasePatch : null;
    }

    /**
     * The release's diff when the download folder has no such file: a bsdiff patch from the APK that
     * this build installs (the resource APK that Robolectric reports, named in its test config) to
     * the release's APK; else null.
     */
    private byte[] makeReleasePatch() throws IOException {
        Data.Release release = data.sysConfig.release;
        File download = new File(dataDir, "download");
        if (release.diff_file == null || new File(download, release.diff_file).isFile()) {
            return null;
        }
        Properties config = new Properties();
        try (InputStream in = StubServer.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        try {
            Diff.diff(Files.readAllBytes(new File(config.getProperty("android_resource_apk")).toPath()),
                    Files.readAllBytes(new File(download, release.file).toPath()), patch);
        } catch (CompressorException | InvalidHeaderException e) {
            throw new IOException(e);
        }
        return patch.toByteArray();
    }

    /**
     * A web page: "/page/<name>[/<id>]" is pages/<name>.html with the asking host filled in, and for
     * a book its name, subtitle and first lesson; "/page/lesson/<id>" is the page of the lesson's book
     * that starts at that lesson.
     */
    private void sendPage(HttpExchange ex, String[] parts) throws IOException {
        Data.Book lessonBook = parts[0].equals("lesson") && parts.length > 1 && parts[1].matches("\\d{1,9}")
                ? data.bookOfLesson.get(Integer.valueOf(parts[1])) : null;
        if (lessonBook != null) {
            parts = new String[]{"book", lessonBook.id, parts[1]};
        }
        File file = new File(new File(dataDir, "pages"), parts[0] + ".html");
        if (!parts[0].matches("[a-z]+") || !file.isFile()) {
            sendJson(ex, 404, error("NOT_FOUND", "找不到页面：" + parts[0]));
            return;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("{{host}}", "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()));
        Data.Book book = parts.length > 1 ? data.books.get(parts[1]) : null;
        if (book != null) {
            html = html.replace("{{name}}", book.name).replace("{{subtitle}}", book.subtitle)
                    .replace("{{lesson}}", parts.length > 2 ? parts[2] : book.lessons.isEmpty() ? "" : String.valueOf(book.lessons.get(0).milesson_item_id))
                    .replace("{{book}}", book.id).replace("{{oss_token}}", ossToken(host, obj("objectKey", "answers/" + book.id, "item_id", book.id)).toString());
        }
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The object store: a PUT stores the body under the key when a token allowed its folder, a GET
     * gives it back.
     */
    private void oss(HttpExchange ex, String key) throws IOException {
        byte[] bytes;
        synchronized (this) {
            if (ex.getRequestMethod().equals("PUT")) {
                if (!uploadFolders.contains(key.substring(0, key.lastIndexOf('/') + 1))) {
                    sendJson(ex, 403, error("FAIL", "没有上传凭证：" + key));
                    return;
                }
                objects.put(key, ex.getRequestBody().readAllBytes());
                sendJson(ex, 200, success(obj("objectKey", key)));
                return;
            }
            bytes = objects.get(key);
        }
        if (bytes == null) {
            sendJson(ex, 404, error("NOT_FOUND", "找不到文件：" + key));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", key.endsWith(".png") ? "image/png" : "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A file posted as a form's "file" part (the app's logs, a page's images): kept in the object
     * store under the folder; the answer tells where it lies and how long it is.
     */
    private void upload(HttpExchange ex, String folder) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Matcher part = Pattern.compile("filename=\"([^\"]*)\"[^\\n]*\r\n(?:[^\r\n]+\r\n)*\r\n").matcher(text);
        int boundary = type.indexOf("boundary=");
        if (!ex.getRequestMethod().equals("POST") || boundary < 0 || !part.find()) {
            sendJson(ex, 200, error("FAIL", "没有上传文件"));
            return;
        }
        int end = text.indexOf("\r\n--" + type.substring(boundary + 9), part.end());
        byte[] file = java.util.Arrays.copyOfRange(body, part.end(), end);
        String key;
        synchronized (this) {
            key = folder + (objects.size() + 1) + "-" + part.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
            objects.put(key, file);
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        sendJson(ex, 200, obj("retcode", "SUCC", "file_path", "/oss/" + key, "size", file.length,
                "web_url", url(host, "/oss/" + key), "img_name", key.substring(folder.length())));
    }

    /** The page of a scanned text that is no address: it shows the text. */
    private static void appScan(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String code = query != null && query.startsWith("qrcode=") ? query.substring(7) : "";
        byte[] bytes = ("<html><body><p>扫码结果：" + code.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- answers ----

    /** A login code that another device shows ("action|token"): the signed-in user confirms it once. */
    private JsonObject tokenFire(Data.User user, String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : String.valueOf(query).split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
        }
        String token = params.getOrDefault("token", "");
        if (user == null) {
            return error("FAIL", "请先登录");
        }
        if (token.isEmpty() || !firedTokens.add(token)) {
            return error("FAIL", "二维码已失效，请刷新后重试");
        }
        return obj("retcode", "SUCC", "description", "", "action", params.get("action"), "user_id", user.userid);
    }

    /** An upload token (also the one a book's page carries): files may go into the asked key's folder for half an hour. */
    private synchronized JsonObject ossToken(String host, JsonObject body) {
        String key = text(body, "objectKey");
        if (key.isEmpty() || text(body, "item_id").isEmpty()) {
            return error("FAIL", "缺少上传位置");
        }
        uploadFolders.add(key + "/");
        return obj("retcode", "SUCC", "objectKey", key, "bucket", text(body, "bucket"), "host", url(host, "/oss/"),
                "expire", System.currentTimeMillis() / 1000 + 1800);
    }

    /** What a reading report shares: its uploaded picture, a link, and titles from the lesson and the reader's stars. */
    private JsonObject reportShare(String host, Data.User user, JsonObject body) {
        String key = text(body, "thumb_url");
        if (!objects.containsKey(key)) {
            return error("FAIL", "找不到分享图片：" + key);
        }
        int id = body.has("milesson_item_id") ? body.get("milesson_item_id").getAsInt() : 0;
        Data.Lesson lesson = data.lessons.get(id);
        Data.Reading reading = null;
        for (Data.Reading r : user.reading) {
            if (r.milesson_item_id == id) {
                reading = r;
            }
        }
        if (lesson == null || reading == null) {
            return error("FAIL", "没有这节课的阅读记录：" + id);
        }
        String name = user.nick_name != null ? user.nick_name : "我";
        String title = name + "读完了《" + lesson.text + "》";
        return success(obj("wxshare", obj("imageurl", url(host, "/oss/" + key),
                "doclink", url(host, "/page/lesson/" + id), "grouptitle", title,
                "friendtitle", title + "，得到" + reading.star + "颗星", "content", lesson.chinese_name + "：" + lesson.desc)));
    }


    private JsonObject index(String host, boolean loggedOut) {
        Data.Home home = data.home;
        JsonArray banners = new JsonArray();
        for (Data.Banner b : home.banners) {
            banners.add(obj("img", url(host, b.img), "text", b.text, "action", action(host, b.url)));
        }
        JsonArray recommend = new JsonArray();
        for (String id : home.recommend) {
            Data.Book book = data.books.get(id);
            if (book != null) {
                recommend.add(bookItem(host, book, "tag", url(host, book.tag), "reading_num", readerText(book)));
            }
        }
        // each grade lists the catalogue's books of that grade; the app shows four tabs at most
        JsonArray grades = new JsonArray();
        for (Data.Grade g : home.grades.subList(0, Math.min(4, home.grades.size()))) {
            JsonArray books = new JsonArray();
            for (Data.Book book : data.books.values()) {
                if (g.grade_name.equals(book.grade)) {
                    books.add(bookItem(host, book, "period", book.lessons.size(), "lexile", book.lexile));
                }
            }
            grades.add(obj("grade_name", g.grade_name, "grade_desc", g.grade_desc, "list", books));
        }
        JsonArray dataList = new JsonArray();
        dataList.add(obj("category", "banner", "list", banners));
        dataList.add(obj("category", "recommend", "section", section(host, home.recommend_title, "recommend"), "list", recommend));
        dataList.add(obj("category", "all_grade", "section", home.grade_title, "list", grades));
        return success(obj("top_title", home.top_title,
                "guide", obj("action", action(host, home.guide_url)),
                "user_info", obj("status", loggedOut ? "logout" : "normal"),
                "data_list", dataList));
    }

    private JsonObject myBook(String host, Data.User user) {
        long now = System.currentTimeMillis() / 1000;
        // recent reading and dubbing, newest first
        List<Data.Reading> readings = new ArrayList<>(user.reading);
        readings.sort(Comparator.comparingLong((Data.Reading r) -> r.time).reversed());
        JsonArray reading = new JsonArray();
        for (Data.Reading r : readings) {
            Data.Lesson lesson = data.lessons.get(r.milesson_item_id);
            if (lesson != null) {
                reading.add(obj("milesson_item_id", r.milesson_item_id, "index", reading.size(),
                        "thumb_url", url(host, lesson.thumb), "star", r.star, "max_star", lesson.max_star,
                        "text", lesson.text, "chinese_name", lesson.chinese_name, "desc", lesson.desc,
                        "last_dubbing", ago(r.time, now), "time", r.time,
                        "action", action(host, "/api/challenge_list?milesson_item_id=" + r.milesson_item_id)));
            }
        }
        List<Data.Dubbing> dubbings = new ArrayList<>(user.dubbing);
        dubbings.sort(Comparator.comparingLong((Data.Dubbing d) -> d.time).reversed());
        JsonArray dubbing = new JsonArray();
        for (Data.Dubbing d : dubbings) {
            Data.Lesson lesson = data.lessons.get(d.milesson_item_id);
            if (lesson != null) {
                dubbing.add(obj("dw_id", d.dw_id, "index", dubbing.size(), "thumb_url", url(host, lesson.thumb),
                        "last_dubbing", ago(d.time, now), "video_name", d.title != null ? d.title : lesson.text, "video", url(host, d.video),
                        "action", action(host, "/page/lesson/" + d.milesson_item_id)));
            }
        }
        // bought books: a valid one goes on with its latest read lesson, an expired one renews
        JsonArray books = new JsonArray();
        for (Data.Purchase p : user.purchases) {
            Data.Book book = data.books.get(p.book);
            if (book != null) {
                boolean expired = LocalDate.parse(p.valid_until).isBefore(LocalDate.now());
                books.add(bookItem(host, book, "index", books.size(),
                        "valid_date", expired ? "已于 " + p.valid_until + " 过期" : "有效期至 " + p.valid_until,
                        "btn_text", expired ? "续费" : "去阅读",
                        "btn_action", action(host, expired ? "/page/book/" + book.id : "/page/lesson/" + nextLesson(user, book))));
            }
        }
        JsonArray dataList = new JsonArray();
        dataList.add(obj("category", "myreading", "section", section(host, "最近阅读", "myreading"), "list", reading));
        dataList.add(obj("category", "mydubbing", "section", section(host, "配音作品", "mydubbing"), "list", dubbing));
        dataList.add(obj("category", "mybooks", "section", section(host, "已购绘本", "mybooks"), "list", books));
        return success(obj("data_list", dataList));
    }

    /** The full list of one section ("type=<category>"), from the same state as the index and My books. */
    private JsonObject more(String host, Data.User user, String query) {
        String type = query == null ? "" : query.replaceFirst("^type=", "");
        JsonObject answer = "recommend".equals(type) ? index(host, false) : myBook(host, user);
        for (JsonElement group : answer.getAsJsonObject("data").getAsJsonArray("data_list")) {
            if (type.equals(group.getAsJsonObject().get("category").getAsString())) {
                return success(obj("list", group.getAsJsonObject().get("list")));
            }
        }
        return error("FAIL", "没有这个列表：" + type);
    }

    /** The books whose ISBN is the query ("query=...", e.g. a scanned code) or whose name holds it. */
    private JsonObject search(String host, String query) {
        Matcher m = Pattern.compile("(^|&)query=([^&]*)").matcher(query == null ? "" : query);
        String text = m.find() ? m.group(2) : "";
        JsonArray list = new JsonArray();
        for (Data.Book book : data.books.values()) {
            if (text.equals(book.isbn) || book.name.contains(text)) {
                list.add(bookItem(host, book));
            }
        }
        return success(obj("list", list));
    }

    /** Removes the user's record whose id field equals the body's; unknown ids are refused. */
    private static JsonObject delete(List<?> records, JsonObject body, String idField, String what) throws Exception {
        String id = body.has(idField) ? body.get(idField).getAsString() : "";
        for (Object record : records) {
            if (String.valueOf(record.getClass().getDeclaredField(idField).get(record)).equals(id)) {
                records.remove(record);
                return success(obj(idField, id));
            }
        }
        return error("FAIL", "没有这条" + what + "：" + id);
    }

    private JsonObject userCenter(String host, Data.User user, boolean loggedOut) {
        String grade = user.grade != null ? user.grade : "未选择";
        int stars = 0;
        for (Data.Reading r : user.reading) {
            stars += r.star;
        }
        JsonArray cells = new JsonArray();
        cells.add(obj("top_text", grade, "bottom_text", "当前年级", "action", action(host, "/page/grade")));
        cells.add(obj("top_text", String.valueOf(user.purchases.size()), "bottom_text", "已购绘本", "action", action(host, "/page/mybooks")));
        cells.add(obj("top_text", String.valueOf(user.reading.size()), "bottom_text", "阅读记录", "action", action(host, "/page/myreading")));
        cells.add(obj("top_text", String.valueOf(stars), "bottom_text", "获得星星", "action", action(host, "/page/stars")));
        JsonObject info = obj("head_image", url(host, user.head_image), "action", action(host, "/page/profile"),
                "title", user.guest ? "登录/注册" : user.nick_name != null ? user.nick_name : user.phonenum.replaceFirst("(\\d{3})\\d{4}", "$1****"), "subTitle", "当前年级：" + grade,
                "status", loggedOut ? "logout" : "normal", "nick_name", user.nick_name,
                "userid", user.userid, "phonenum", user.phonenum);
        JsonArray options = new JsonArray();
        for (Data.Option o : data.home.options) {
            JsonObject act = o.operation != null ? obj("operation", o.operation) : action(host, o.url);
            options.add(obj("icon", url(host, o.icon), "title", o.title, "action", act));
        }
        JsonArray dataList = new JsonArray();
        dataList.add(obj("category", "account_info", "user_info", info, "list", cells));
        dataList.add(obj("category", "option_list", "list", options));
        return success(obj("data_list", dataList));
    }

    private JsonObject reportGrade(Data.User user, JsonObject body) {
        JsonElement value = body.get("grade");
        if (value == null || !value.isJsonPrimitive()) {
            return error("FAIL", "缺少年级");
        }
        String grade = value.getAsString();
        for (Data.Grade g : data.home.grades) {
            if (g.grade_name.equals(grade)) {
                user.grade = grade;
                return success(obj("grade", grade));
            }
        }
        return error("FAIL", "没有这个年级：" + grade);
    }

    /** The SysConfig sits at the top level of the answer: the app parses the whole body as one. */
    private JsonObject sysConfig(String host, JsonObject body) throws IOException {
        Data.SysConfig config = data.sysConfig;
        Data.Release release = config.release;
        int version = 0;
        JsonElement v = body.get("version");
        if (v != null && v.isJsonPrimitive()) {
            try {
                version = v.getAsInt();
            } catch (NumberFormatException e) {
                return error("FAIL", "版本号不是数字：" + v.getAsString());
            }
        }
        boolean hasUpdate = release.version_code > version;
        JsonObject update = obj("has_update", hasUpdate,
                "force_update", hasUpdate && version < release.min_version_code,
                "silent", hasUpdate && release.silent,
                "version", release.version, "log", release.log,
                "url", url(host, "/download/" + release.file),
                "diff_url", release.diff_file == null ? "" : url(host, "/download/" + release.diff_file),
                // the app checks the file it downloads against it: the diff when one is offered
                "md5", md5(fileBytes(new File(dataDir, "download"), release.diff_file == null ? release.file : release.diff_file)));

        // pages: new = only the server has it, update = versions differ, delete = only the app has it
        JsonArray added = new JsonArray();
        JsonArray updated = new JsonArray();
        JsonArray deleted = new JsonArray();
        JsonElement pages = body.get("app_page");
        if (pages != null && pages.isJsonObject()) {
            Map<String, String> client = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : pages.getAsJsonObject().entrySet()) {
                client.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "");
            }
            for (Data.Page page : config.pages) {
                String have = client.remove(page.page);
                JsonObject item = obj("page", page.page, "url", url(host, "/download/" + page.file), "version", page.version);
                if (have == null) {
                    added.add(item);
                } else if (!have.equals(page.version)) {
                    updated.add(item);
                }
            }
            for (Map.Entry<String, String> e : client.entrySet()) {
                deleted.add(obj("page", e.getKey(), "url", "", "version", e.getValue()));
            }
        }
        return obj("retcode", "SUCC", "update_info", update,
                "app_page", obj("app_new", added, "app_update", updated, "app_delete", deleted),
                "theme_color", config.theme_color, "useLocalWeb", config.useLocalWeb,
                "exercise_commit_only_by_http", config.exercise_commit_only_by_http,
                "httpdns", config.httpdns, "domain_https", config.domain_https);
    }

    /**
     * A lesson's cards: the study, then the three challenges that give stars. The user's record of
     * the lesson gives the study's progress and the stars (three a challenge, in order); a card is
     * locked until the one before it is passed; the lesson is bought while its book's purchase is valid.
     */
    private JsonObject challengeList(String host, Data.User user, int id) {
        Data.Lesson lesson = data.lessons.get(id);
        if (lesson == null) {
            return error("FAIL", "没有这节课：" + id);
        }
        int progress = 0;
        int stars = 0;
        for (Data.Reading r : user.reading) {
            if (r.milesson_item_id == id) {
                progress = r.progress;
                stars = r.star;
            }
        }
        boolean bought = false;
        for (Data.Purchase p : user.purchases) {
            if (data.books.get(p.book) == data.bookOfLesson.get(id) && !LocalDate.parse(p.valid_until).isBefore(LocalDate.now())) {
                bought = true;
            }
        }
        JsonArray challenges = new JsonArray();
        challenges.add(challenge(host, lesson, "/api/study?milesson_item_id=" + id, "绘本学习", progress, 0, false, bought));
        boolean passed = progress == 3;
        String[] types = {"词汇挑战", "阅读理解", "趣味配音"};
        for (int i = 0; i < types.length; i++) {
            int star = Math.max(0, Math.min(3, stars - 3 * i));
            challenges.add(challenge(host, lesson, (i == 2 ? "/api/dub_video" : "/api/challenge") + "?milesson_item_id=" + id + "&index=" + (i + 1), types[i], -1, star, !passed, bought));
            passed = star >= 1;
        }
        return success(obj("study", obj("text", lesson.text, "milesson_item_id", id), "challenges", challenges));
    }

    private static JsonObject challenge(String host, Data.Lesson lesson, String path, String type, int progress, int star,
                                        boolean locked, boolean bought) {
        return obj("milesson_item_id", lesson.milesson_item_id, "url", url(host, path), "progress", progress,
                "image", url(host, lesson.thumb), "challenge_name", type, "task_type", type, "star", star,
                "is_locked", locked ? 1 : 0, "is_buy", bought ? 1 : 0);
    }

    /** A lesson's three study steps in order: its words, its book (at json_url) and its video. */
    private JsonObject study(String host, int id) {
        Data.LessonContent content = data.contents.get(id);
        if (content == null || content.video == null) {
            return error("FAIL", "这节课还没有学习内容");
        }
        JsonArray exercises = new JsonArray();
        for (Data.Word w : content.words) {
            exercises.add(obj("question", obj("text", w.text, "image", media(host, w.image), "audio", media(host, w.audio))));
        }
        JsonArray list = new JsonArray();
        list.add(obj("item_id", id + "1", "type", "word", "data", obj("exercises", exercises, "rating_rule", content.rating_rule)));
        list.add(obj("item_id", id + "2", "type", "reading", "data", obj("json_url", url(host, "/api/book?milesson_item_id=" + id))));
        list.add(obj("item_id", id + "3", "type", "video", "data", obj("video_url", media(host, content.video))));
        return success(obj("tips", content.tips, "list", list));
    }

    /** A lesson's picture book: each page's picture and its read-aloud tracks. */
    private JsonObject book(String host, int id) {
        Data.LessonContent content = data.contents.get(id);
        if (content == null) {
            return error("FAIL", "这节课还没有学习内容");
        }
        JsonArray pages = new JsonArray();
        for (Data.BookPage page : content.pages) {
            JsonArray tracks = new JsonArray();
            for (Data.Track t : page.tracks) {
                tracks.add(obj("mp3url", media(host, t.audio), "mp3url_hiq", "", "text", t.text, "translation", t.translation));
            }
            pages.add(obj("page_url", media(host, page.image), "track_info", tracks));
        }
        return obj("retcode", "SUCC", "bookpage", pages);
    }

    /** A lesson's dubbing: its clip, its sentences with their times in the clip, and the rule of its stars. */
    private JsonObject dubVideo(String host, int id) {
        Data.LessonContent content = data.contents.get(id);
        if (content == null || content.dubbing == null) {
            return error("FAIL", "这节课没有配音");
        }
        JsonObject dubbing = content.dubbing.deepCopy();
        dubbing.addProperty("video_url", media(host, dubbing.remove("video").getAsString()));
        dubbing.addProperty("milesson_item_id", id);
        return success(dubbing);
    }

    /** A submitted dubbing, whose video is in the object store, becomes the user's newest work. */
    private JsonObject commitDubbing(String host, Data.User user, JsonObject body) {
        String key = text(body, "video");
        int id = body.has("milesson_item_id") ? body.get("milesson_item_id").getAsInt() : 0;
        if (!objects.containsKey(key)) {
            return error("FAIL", "找不到配音视频：" + key);
        }
        if (data.contents.get(id) == null || data.contents.get(id).dubbing == null) {
            return error("FAIL", "这节课没有配音：" + id);
        }
        if (text(body, "title").isEmpty()) {
            return error("FAIL", "缺少作品标题");
        }
        Data.Dubbing work = new Data.Dubbing();
        for (Data.User u : data.users) {
            for (Data.Dubbing d : u.dubbing) {
                work.dw_id = Math.max(work.dw_id, d.dw_id);
            }
        }
        work.dw_id++;
        work.milesson_item_id = id;
        work.video = "/oss/" + key;
        work.title = text(body, "title");
        work.time = System.currentTimeMillis() / 1000;
        user.dubbing.add(work);
        return success(obj("dw_id", work.dw_id, "title", work.title, "video", url(host, work.video), "score", text(body, "score")));
    }

    /** A challenge card's quiz: its time in seconds, its exercises, and where its answers go. */
    private JsonObject quiz(String host, String query) {
        Data.Challenge quiz = data.challenges.get(lessonId(query) + "/" + quizIndex(query));
        if (quiz == null) {
            return error("FAIL", "这个挑战还没有题目");
        }
        return success(obj("duration", quiz.duration, "exercises", withHost(host, quiz.exercises),
                "commit_url", url(host, "/api/challenge_commit?" + query)));
    }

    /**
     * Judges a quiz's answers: a choice is right when its answer is a right option, a sort when
     * each blank holds the word of its index; other exercises count as wrong. The score (right
     * ones in percent) gives stars by the lesson's rating rule; the user's record of the lesson
     * keeps the challenge's best stars (three a card, in order), and a first win earns 10 points a
     * star. The report tells the right answers, the time used and the stars.
     */
    private JsonObject commitQuiz(String host, Data.User user, String query, JsonObject body) {
        int id = lessonId(query);
        int index = quizIndex(query);
        Data.Challenge quiz = data.challenges.get(id + "/" + index);
        Data.Lesson lesson = data.lessons.get(id);
        if (quiz == null || lesson == null) {
            return error("FAIL", "这个挑战还没有题目");
        }
        JsonArray exercises = withHost(host, quiz.exercises).getAsJsonArray();
        JsonArray answers = body.getAsJsonArray("exercises");
        int right = 0;
        for (int i = 0; i < exercises.size() && i < answers.size(); i++) {
            if (isRight(exercises.get(i).getAsJsonObject(), answers.get(i).getAsJsonObject())) {
                right++;
            }
        }
        int score = right * 100 / exercises.size();
        Data.LessonContent content = data.contents.get(id);
        int stars = 0;
        for (JsonElement starScore : content.rating_rule.getAsJsonArray("star_scores")) {
            stars += score >= starScore.getAsInt() ? 1 : 0;
        }
        Data.Reading reading = null;
        for (Data.Reading r : user.reading) {
            if (r.milesson_item_id == id) {
                reading = r;
            }
        }
        if (reading == null) {
            reading = new Data.Reading();
            reading.milesson_item_id = id;
            user.reading.add(reading);
        }
        reading.time = System.currentTimeMillis() / 1000;
        int[] best = new int[3];
        for (int i = 0; i < best.length; i++) {
            best[i] = Math.max(0, Math.min(3, reading.star - 3 * i));
        }
        int points = best[index - 1] == 0 ? stars * 10 : 0;
        best[index - 1] = Math.max(best[index - 1], stars);
        reading.star = best[0] + best[1] + best[2];
        long seconds = body.get("duration").getAsLong();
        JsonObject report = obj("milesson_item_id", id, "head_image", url(host, user.head_image),
                "nick_name", user.nick_name != null ? user.nick_name : "我", "pb_num", user.reading.size(),
                "thumb_url", url(host, lesson.thumb), "chinese_name", lesson.chinese_name, "text", lesson.text,
                "word_num", content.words.size(), "title", "答对" + right + "题，用时" + seconds + "秒",
                "answer_right_num", right, "answer_num", exercises.size(), "answer_rate", score, "dubbing_score", score);
        return success(obj("user_report_data", report, "first_win_points", points, "star", stars));
    }

    private static boolean isRight(JsonObject exercise, JsonObject answer) {
        if (exercise.has("options")) {
            for (JsonElement option : exercise.getAsJsonArray("options")) {
                if (option.getAsJsonObject().get("is_correct").getAsBoolean()
                        && option.getAsJsonObject().get("content").equals(answer.get("user_answer"))) {
                    return true;
                }
            }
            return false;
        }
        if (!exercise.has("source_sequence") || !answer.has("userAnsweList")) {
            return false;
        }
        JsonArray words = answer.getAsJsonArray("userAnsweList");
        int placed = 0;
        for (JsonElement word : exercise.getAsJsonArray("destination_sequence")) {
            int place = word.getAsJsonObject().get("index").getAsInt();
            if (place >= 0) {
                placed++;
                if (place >= words.size() || !word.getAsJsonObject().get("content").equals(words.get(place))) {
                    return false;
                }
            }
        }
        return placed == words.size();
    }

    // ---- recorded works (hfx) ----

    /** hfx.json: the background musics and the categories of works. */
    private JsonObject hfxData() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "hfx.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private JsonObject hfxMusic(String host) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement m : hfxData().getAsJsonArray("music")) {
            JsonObject music = m.getAsJsonObject();
            list.add(obj("id", music.get("id").getAsInt(), "name", music.get("name").getAsString(), "url", media(host, music.get("file").getAsString())));
        }
        return success(obj("list", list));
    }

    /**
     * Keeps a work: its sound (type 1) or video (type 2) and its cover are keys of files uploaded to
     * the object store; a book's recording may give its page's picture as cover_url instead.
     */
    private JsonObject commitWork(String host, Data.User user, JsonObject body) throws IOException {
        int type = body.has("type") ? body.get("type").getAsInt() : 0;
        String file = text(body, type == 1 ? "audio" : "video");
        if (type != 1 && type != 2 || !objects.containsKey(file)) {
            return error("FAIL", "作品文件没有上传");
        }
        if (text(body, "title").trim().isEmpty()) {
            return error("FAIL", "作品标题不能为空");
        }
        String category = "";
        for (JsonElement c : hfxData().getAsJsonArray("categories")) {
            if (body.has("category") && c.getAsJsonObject().get("id").getAsInt() == body.get("category").getAsInt()) {
                category = c.getAsJsonObject().get("name").getAsString();
            }
        }
        List<JsonObject> list = works.computeIfAbsent(user, u -> new ArrayList<>());
        String cover = objects.containsKey(text(body, "cover")) ? url(host, "/oss/" + text(body, "cover")) : text(body, "cover_url");
        JsonObject work = obj("id", list.size() + 1, "type", type, "title", text(body, "title"), "subtitle", text(body, "subtitle"),
                "introduce", text(body, "introduce"), "category", category, "to_class", text(body, "to_class").equals("true"),
                "cover_url", cover, type == 1 ? "audio_url" : "video_url", url(host, "/oss/" + file), "time", System.currentTimeMillis() / 1000);
        list.add(work);
        return success(work);
    }

    /** The user's works of the type in the query "type=<n>", newest first, with how long ago each was made. */
    private JsonObject myWork(Data.User user, String query) {
        int type = query != null && query.matches("type=\\d+") ? Integer.parseInt(query.substring(5)) : 0;
        JsonArray list = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> mine = works.getOrDefault(user, new ArrayList<>());
        for (int i = mine.size() - 1; i >= 0; i--) {
            if (mine.get(i).get("type").getAsInt() == type) {
                JsonObject item = mine.get(i).deepCopy();
                item.addProperty("time", ago(mine.get(i).get("time").getAsLong(), now));
                list.add(item);
            }
        }
        return success(obj("list", list));
    }

    // ---- helpers ----

    /** The quiz of a query "index=<n>" (the challenge card's place), or 0. */
    private static int quizIndex(String query) {
        Matcher m = Pattern.compile("(^|&)index=(\\d+)").matcher(query == null ? "" : query);
        return m.find() ? Integer.parseInt(m.group(2)) : 0;
    }

    /** A copy of data with each path on this server ("/media/fox.png") made a URL for the asking host. */
    private static JsonElement withHost(String host, JsonElement json) {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(url(host, json.getAsString()));
        }
        JsonElement copy = json.deepCopy();
        if (copy.isJsonArray()) {
            for (int i = 0; i < copy.getAsJsonArray().size(); i++) {
                copy.getAsJsonArray().set(i, withHost(host, copy.getAsJsonArray().get(i)));
            }
        } else if (copy.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : copy.getAsJsonObject().entrySet()) {
                e.setValue(withHost(host, e.getValue()));
            }
        }
        return copy;
    }

    /** The lesson id of a query "milesson_item_id=<id>", or 0. */
    private static int lessonId(String query) {
        Matcher m = Pattern.compile("(^|&)milesson_item_id=(\\d+)").matcher(query == null ? "" : query);
        return m.find() ? Integer.parseInt(m.group(2)) : 0;
    }

    private static String media(String host, String file) {
        return url(host, "/media/" + file);
    }

    /** The fields a book has in every list (cover, name, subtitle, its page) and the given ones. */
    private static JsonObject bookItem(String host, Data.Book book, Object... more) {
        JsonObject item = obj("product_img", url(host, book.img), "product_name", book.name,
                "product_subtitle", book.subtitle, "action", action(host, "/page/book/" + book.id));
        for (Map.Entry<String, JsonElement> e : obj(more).entrySet()) {
            item.add(e.getKey(), e.getValue());
        }
        return item;
    }

    /** The base readers from the catalogue plus every user who has read one of its lessons. */
    private String readerText(Data.Book book) {
        int count = book.readers;
        for (Data.User user : data.users) {
            for (Data.Reading r : user.reading) {
                if (data.bookOfLesson.get(r.milesson_item_id) == book) {
                    count++;
                    break;
                }
            }
        }
        return count < 10000 ? count + "人在读" : String.format(Locale.ROOT, "%.1f万人在读", count / 10000.0);
    }

    /** The lesson of the book read last, or its first lesson. */
    private int nextLesson(Data.User user, Data.Book book) {
        Data.Reading last = null;
        for (Data.Reading r : user.reading) {
            if (data.bookOfLesson.get(r.milesson_item_id) == book && (last == null || r.time > last.time)) {
                last = r;
            }
        }
        if (last != null) {
            return last.milesson_item_id;
        }
        return book.lessons.isEmpty() ? 0 : book.lessons.get(0).milesson_item_id;
    }

    private static String ago(long time, long now) {
        long minutes = (now - time) / 60;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
    }

    private static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A path on this server ("/img/a.png") becomes an absolute URL for the asking host. */
    private static String url(String host, String path) {
        return path != null && path.startsWith("/") ? "http://" + host + path : path;
    }

    private static JsonObject action(String host, String path) {
        return obj("url", url(host, path));
    }

    /** A section header whose "more" opens the server's full list of that category. */
    private static JsonObject section(String host, String title, String type) {
        return obj("title", title, "more", "查看全部", "action", action(host, "/api/more?type=" + type));
    }

    /** A JSON object from name/value pairs; a value may be a string, number, boolean, list, JSON or null. */
    static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return object;
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    private static JsonObject success(JsonObject result) {
        return obj("retcode", "SUCC", "data", result);
    }

    private static JsonObject error(String code, String description) {
        return obj("retcode", code, "description", description);
    }
}
