/*
 * Stand-in for the district's backend (Constans.HOST + "zhcs/...") and its file service (Constans.FILE_HOST =
 * HOST + "fileservice/"), in memory: accounts, codes, reports, comments, handling steps, messages and files live
 * only while it runs. Every answer is computed from what the app or the back office sent before.
 * The back-office methods (plain Java, no HTTP) stand for the district's staff and the mail/SMS gateway.
 * Start: BackendServer.start(port, areaFile) (port 0 = any free port) or main [port]; stop() ends it.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Answers each HTTP request while holding the lock on this server object. A path under the
 * download prefix returns a stored file, and the upload path stores multipart images. Any other
 * /zhcs/ path decodes the body as a JSON object and is dispatched in action on the rest of the
 * path. Every JSON answer carries a "result" code, "01" on success; a Fail thrown inside an action
 * becomes an answer holding only its code, and an unknown path gives 404. Users, reports and
 * comments reference each other directly and take their ids from one shared counter. The public
 * back-office methods take the same lock, so they never run in the middle of a request.
 */
public class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * The rest of a path after this prefix is looked up as a name given out by store, such as the
     * one in the url that publishVersion builds.
     */
    private static final String DOWNLOAD = "/fileservice/appdownload/download/";
    // report types {zd_id, bianma, name}
    private static final String[][] TYPES = {{"1", "zdjy", "占道经营"}, {"2", "wzjz", "违章建筑"},
            {"3", "hjws", "环境卫生"}, {"4", "zsrm", "噪声扰民"}, {"5", "qt", "其他"}};

    private final HttpServer http;
    private final Path areaFile;
    /**
     * Draws the six-digit codes.
     */
    private final Random random = new SecureRandom();
    /**
     * The last id handed out by next(). It is shared by users, reports and comments, so no two of
     * them get the same id.
     */
    private int seq;
    private final Map<String, User> users = new LinkedHashMap<>();   // by phone
    /**
     * Superseded tokens stay in this map so that caller can answer "19" for them instead of "07";
     * logout removes only the current token.
     */
    private final Map<String, User> tokens = new HashMap<>();        // every token given out
    /**
     * Holds one code per destination; a newer request replaces it only after the 60-second limit.
     */
    private final Map<String, Code> outbox = new HashMap<>();        // last code per phone or e-mail
    private final List<Report> reports = new ArrayList<>();          // oldest first
    private final List<Comment> comments = new ArrayList<>();        // oldest first
    private final List<String> feedbacks = new ArrayList<>();
    /**
     * Filled only by store and served by handle under the download prefix.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * The answer of version.do; it reports versionCode "0" until publishVersion replaces it.
     */
    private Map<String, Object> version = map("versionCode", "0", "versionName", "", "content", "", "url", "");

    /**
     * id, password and token stay null until set. email is "" for users who registered with a
     * phone code, and msgs holds the maps added by postMessage.
     */
    static class User {
        String id, phone, email, password, token, name = "", addr = "", sex = "", face = "", cid = "";
        final List<Map<String, Object>> msgs = new ArrayList<>();
    }

    /**
     * time is when the code was sent and drives the 60-second resend limit; used makes the code
     * good for a single useCode.
     */
    static class Code {
        String code;
        long time;
        boolean used;
    }

    /**
     * status "0" is open and "1" is set by addDoneStep. An empty speed means not yet assessed.
     * afterimgs holds either nothing or one string of names joined by ";". The last step is the
     * current node.
     */
    static class Report {
        String id, caseno, sort, sortText, content, local, lat, lon, status = "0", diffdate = "";
        String speed = "", quality = "", assess = "";
        long crttm;
        User user;
        String[] imgs, afterimgs = {};
        final List<Map<String, Object>> steps = new ArrayList<>();
        final Set<User> followers = new HashSet<>();
    }

    /**
     * praisers is a set, so approve.do toggles the caller in or out of it.
     */
    static class Comment {
        String id, content;
        long crttm;
        boolean incognito;
        User user;
        Report report;
        final Set<User> praisers = new HashSet<>();
    }

    /** An answer with only a result code. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code) {
            // Suppression and stack-trace capture are turned off, because the exception only
            // carries a result code out of action.
            super(code, null, false, false);
            this.code = code;
        }
    }

    private BackendServer(HttpServer http, Path areaFile) {
        this.http = http;
        this.areaFile = areaFile;
    }

    /**
     * Binds only to the loopback address; port 0 lets the system pick a port, which host() then
     * reads back. A single context on "/" sends every path to handle. With no executor set,
     * requests run on the server's own thread.
     */
    public static BackendServer start(int port, Path areaFile) {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        final BackendServer s = new BackendServer(http, areaFile);
        http.createContext("/", ex -> s.handle(ex));
        http.start();
        return s;
    }

    public static void main(String[] args) {
        // The area file path is resolved against the working directory.
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, Paths.get("src/main/assets/area.txt"));
        System.out.println("citizens.host=" + s.host());
        System.out.println("citizens.file_host=" + s.fileHost());
    }

    public String host() {
        // Reads the bound port, so it gives the real port even when start was given 0.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String fileHost() {
        return host() + "fileservice/";
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        http.stop(0);
    }

    // ---- back office ----

    /** The code last sent to this phone or e-mail (null when none). */
    public synchronized String lastCode(String phoneOrEmail) {
        // Gives the code even when it has been used or is older than 60 seconds.
        Code c = outbox.get(phoneOrEmail);
        return c == null ? null : c.code;
    }

    /** qiangdan: a department (ksname) and post take the report. */
    public synchronized void addGrabStep(String reportId, String ksname, String postname, String opinion) {
        // An unknown reportId makes find throw Fail("15"), which reaches a back-office caller as
        // an unchecked exception.
        Map<String, Object> s = step(find(reportId), "qiangdan", "抢单", opinion);
        s.put("qdksname", ksname);
        s.put("qdpostname", postname);
    }

    /** paidan: sent to a department and post, or passed on (zpksname, zppostname; "" when not). */
    public synchronized void addDispatchStep(String reportId, String ksname, String postname,
                                             String zpksname, String zppostname, String opinion) {
        Map<String, Object> s = step(find(reportId), "paidan", "派单", opinion);
        s.put("ksname", ksname);
        s.put("postname", postname);
        s.put("zpksname", zpksname);
        s.put("zppostname", zppostname);
    }

    /** jieshu: handled by username; the report is done, with its duration and after-photo names. */
    public synchronized void addDoneStep(String reportId, String username, String opinion, String... afterPhotos) {
        // Worked example for a report that is 1500 minutes old: it gets "1天", 1500 % 1440 / 60 = 1
        // gives "1小时", and 1500 % 60 = 0 gives "0分钟", so "1天1小时0分钟". A report that is 45 minutes
        // old gets just "45分钟".
        Report r = find(reportId);
        step(r, "jieshu", "结案", opinion).put("username", username);
        long min = (System.currentTimeMillis() - r.crttm) / 60000;
        r.diffdate = (min >= 1440 ? min / 1440 + "天" : "") + (min >= 60 ? min % 1440 / 60 + "小时" : "") + min % 60 + "分钟";
        r.status = "1";
        // All after-photo names are joined into one array element; with no photos the array is
        // empty.
        r.afterimgs = afterPhotos.length == 0 ? new String[0] : new String[]{String.join(";", afterPhotos)};
    }

    /** A system message to the user with this phone. */
    public synchronized void postMessage(String phone, String tname, String content) {
        // The phone must belong to a registered user, since an unknown one makes users.get give
        // null. crttm is stored here as a string of milliseconds.
        users.get(phone).msgs.add(map("tname", tname, "crttm", String.valueOf(System.currentTimeMillis()), "content", content));
    }

    /** Stores the apk in the file store; version.do answers this version from now on. */
    public synchronized void publishVersion(int versionCode, String versionName, String content, byte[] apk) {
        // The url points at this server's download prefix, so the app can fetch the apk from the
        // same file store.
        String name = store(".apk", apk);
        version = map("versionCode", String.valueOf(versionCode), "versionName", versionName, "content", content,
                "url", fileHost() + "appdownload/download/" + name);
    }

    /** The stored reports, newest first, as the lists answer them. */
    public synchronized List<Map<String, Object>> reports() {
        // item counts comments and followers at call time, so each call reflects the current
        // state.
        List<Map<String, Object>> out = new ArrayList<>();
        for (Report r : newest(reports)) out.add(item(r));
        return out;
    }

    public synchronized List<String> feedbacks() {
        // Returns a copy, so a caller's changes don't reach the stored list.
        return new ArrayList<>(feedbacks);
    }

    /** The stored fields of the user with this phone (null when none). */
    public synchronized Map<String, String> user(String phone) {
        User u = users.get(phone);
        if (u == null) return null;
        Map<String, String> m = new LinkedHashMap<>();
        String[] kv = {"user_id", u.id, "phone", u.phone, "email", u.email, "password", u.password, "name", u.name,
                "addr", u.addr, "sex", u.sex, "face", u.face, "cid", u.cid};
        // Reads the array as key/value pairs.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            // The body is read before the lock is taken, so a slow body never holds up other
            // requests.
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                // Any other path maps to "", which is never a stored name because store names are
                // 32 hex digits plus an extension, so the lookup misses.
                String file = path.startsWith(DOWNLOAD) ? path.substring(DOWNLOAD.length()) : "";
                if (files.containsKey(file)) {
                    String type = URLConnection.guessContentTypeFromName(file);
                    send(ex, 200, type == null ? "application/octet-stream" : type, files.get(file));
                    return;
                }
                Map<String, Object> a = null;
                try {
                    if (path.equals("/fileservice/appupload/upload.do")) {
                        a = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                    } else if (path.startsWith("/zhcs/")) {
                        // Gson turns JSON numbers into Doubles, so fields must be sent as strings;
                        // for example, a showCount of 10 would reach page as "10.0". An empty body
                        // gives null, which becomes an empty map, so required fields then fail
                        // with "03". A body that is not a JSON object throws, and the request
                        // answers 500.
                        Map<?, ?> q = GSON.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
                        // substring(6) removes the leading "/zhcs/".
                        a = action(path.substring(6), q == null ? new HashMap<>() : q);
                    }
                } catch (Fail f) {
                    // Only Fail turns into a JSON answer; any other exception reaches the outer
                    // catch and answers 500 with the exception text.
                    a = map("result", f.code);
                }
                // a stays null for paths that are neither the upload path nor under /zhcs/, and
                // for actions that fall to the default case.
                if (a == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json;charset=utf-8", GSON.toJson(a).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            try {
                // If the headers were already sent, this second send fails, and that failure is
                // ignored.
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            // Runs on every path, so each exchange is closed exactly once.
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // In this API a length of 0 selects chunked encoding, which still ends correctly for an
        // empty file once the body stream is closed.
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * path is what follows "/zhcs/". Shared result codes: "03" for a missing or empty field, "06"
     * for a malformed phone, "07" and "19" from caller, and "15" for an unknown id or a step that
     * is not allowed.
     */
    private Map<String, Object> action(String path, Map<?, ?> q) throws IOException {
        User u;
        Report r;
        switch (path) {
            case "appaccountController/getCodeByEmail.do": {
                // genre "1" sends to a phone that must not be registered yet ("05"); genre "3"
                // sends to the e-mail of an existing user ("10"); any other genre gives "03".
                String genre = need(q, "genre"), to;
                if ("1".equals(genre)) {
                    to = phone(q);
                    if (users.containsKey(to)) throw new Fail("05");
                } else if ("3".equals(genre)) {
                    to = need(q, "email");
                    if (byEmail(to) == null) throw new Fail("10");
                } else {
                    throw new Fail("03");
                }
                Code c = outbox.get(to);
                long now = System.currentTimeMillis();
                // The Code is kept after use, so the limit applies then too. A second request
                // 59,999 ms after the first gets "11"; one 60,000 ms after it is accepted.
                if (c != null && now - c.time < 60000) throw new Fail("11");
                c = new Code();
                // Pads to six digits, so a draw of 4217 becomes "004217".
                c.code = String.format("%06d", random.nextInt(1000000));
                c.time = now;
                outbox.put(to, c);
                return ok();
            }
            case "appaccountController/registered.do": {
                // code comes from str, so an empty code counts as given and then fails in useCode
                // with "13". Without a code, registration needs an e-mail that no other user has
                // ("20").
                String phone = phone(q), password = need(q, "password"), code = str(q, "code"), email = "";
                if (users.containsKey(phone)) throw new Fail("05");
                if (code != null) {
                    useCode(phone, code);
                } else {
                    email = need(q, "email");
                    if (byEmail(email) != null) throw new Fail("20");
                }
                u = new User();
                u.id = next();
                u.phone = phone;
                u.email = email;
                u.password = password;
                users.put(phone, u);
                // The new user is logged in at once with a fresh token.
                return ok("token", newToken(u));
            }
            case "appaccountController/loginByNAP.do": {
                String phone = need(q, "phone"), password = need(q, "password");
                u = users.get(phone);
                // An unknown phone and a wrong password both give "04".
                if (u == null || !u.password.equals(password)) throw new Fail("04");
                // cid is cleared to "" when the request sends none.
                u.cid = str(q, "cid") == null ? "" : str(q, "cid");
                // Each login makes a new token, so earlier tokens of this user answer "19" from
                // then on.
                return ok("pd", profile(u, newToken(u)));
            }
            case "appaccountController/loginByToken.do":
                u = caller(q);
                u.cid = str(q, "cid") == null ? "" : str(q, "cid");
                // Keeps the current token instead of making a new one.
                return ok("pd", profile(u, u.token));
            case "appaccountController/forgetPwdByEmail.do": {
                String email = need(q, "email"), code = need(q, "code"), password = need(q, "password");
                u = byEmail(email);
                if (u == null) throw new Fail("10");
                // The code must be the one sent to this e-mail by genre "3"; a wrong code leaves
                // it unused.
                useCode(email, code);
                u.password = password;
                // The new token supersedes every earlier one of this user.
                return ok("token", newToken(u));
            }
            case "appaccountController/forgetPwdByPwd.do": {
                u = caller(q);
                String old = need(q, "oldpassword"), password = need(q, "password");
                if (!u.password.equals(old)) throw new Fail("08");
                u.password = password;
                return ok();
            }
            case "appaccountController/logout.do":
                u = caller(q);
                tokens.remove(u.token);
                // With u.token null, the user's older tokens still map to the user but fail the
                // equals check in caller, so they answer "19".
                u.token = null;
                return ok();
            case "appaccountController/modifyData.do":
                u = caller(q);
                // Only fields present in the request change; a present empty string clears the
                // field.
                if (str(q, "name") != null) u.name = str(q, "name");
                if (str(q, "addr") != null) u.addr = str(q, "addr");
                if (str(q, "sex") != null) u.sex = str(q, "sex");
                if (str(q, "face") != null) u.face = str(q, "face");
                return ok();
            case "appaccountController/getAreaList.do":
                return ok("pd", areas(need(q, "pcode")));
            case "appcollecController/getcaseType.do": {
                List<Object> pd = new ArrayList<>();
                for (String[] t : TYPES) pd.add(map("zd_id", t[0], "bianma", t[1], "name", t[2]));
                return ok("pd", pd);
            }
            case "appcollecController/reported.do": {
                u = caller(q);
                r = new Report();
                r.sort = need(q, "sort");
                r.content = need(q, "content");
                r.local = need(q, "local");
                r.lat = str(q, "lat") == null ? "" : str(q, "lat");
                r.lon = str(q, "lon") == null ? "" : str(q, "lon");
                r.imgs = names(str(q, "imgs"));
                r.sortText = "";
                // A sort not found in TYPES leaves sortText as "".
                for (String[] t : TYPES) if (t[1].equals(r.sort)) r.sortText = t[2];
                r.user = u;
                r.id = next();
                r.crttm = System.currentTimeMillis();
                // The suffix counts every report stored so far, not only those of the same day;
                // the 12th report stored ends in "0012".
                r.caseno = new SimpleDateFormat("yyyyMMdd").format(new Date(r.crttm)) + String.format("%04d", reports.size() + 1);
                Map<String, Object> s = step(r, "caiji", "上报", "");
                // The first step names the reporter, or "市民" while the reporter has no name.
                s.put("username", u.name.isEmpty() ? "市民" : u.name);
                s.put("content", r.content);
                reports.add(r);
                return ok();
            }
            case "appcollecController/getlist.do": {
                caller(q);
                String seach = str(q, "seach");
                List<Report> list = new ArrayList<>();
                for (Report x : newest(reports)) {
                    // seach is matched as a substring of content, location or type name.
                    if (seach == null || x.content.contains(seach) || x.local.contains(seach) || x.sortText.contains(seach)) list.add(x);
                }
                if ("1".equals(str(q, "flag"))) {
                    // Sorts by heat, highest first. Collections.sort is stable, so reports with
                    // equal heat stay newest first.
                    Collections.sort(list, (a, b) -> heat(b) - heat(a));
                }
                return ok("pd", items(page(list, q), false));
            }
            case "appcollecController/getlistByme.do":
            case "appcollecController/getlistattentionByme.do": {
                u = caller(q);
                // Both paths share this case: the followed list filters by followers, and the own
                // list filters by author. A flag, when given, must equal status ("0" or "1").
                boolean follows = path.endsWith("attentionByme.do");
                String flag = str(q, "flag");
                List<Report> list = new ArrayList<>();
                for (Report x : newest(reports)) {
                    if ((follows ? x.followers.contains(u) : x.user == u) && (flag == null || flag.equals(x.status))) list.add(x);
                }
                return ok("pd", items(page(list, q), follows));
            }
            case "appcollecController/getdiscusslist.do": {
                u = caller(q);
                r = find(need(q, "id"));
                List<Comment> list = new ArrayList<>();
                for (Comment c : newest(comments)) if (c.report == r) list.add(c);
                Map<String, Object> a = ok("pd", comments(page(list, q), u));
                // attention tells the app whether the caller follows this report.
                a.put("attention", r.followers.contains(u) ? "1" : "0");
                return a;
            }
            case "appcollecController/discuss.do": {
                u = caller(q);
                Comment c = new Comment();
                c.content = need(q, "content");
                c.report = find(need(q, "fid"));
                // Only "1" makes a comment anonymous; the lists then hide its name and face.
                c.incognito = "1".equals(str(q, "incognito"));
                c.user = u;
                c.id = next();
                c.crttm = System.currentTimeMillis();
                comments.add(c);
                return ok();
            }
            case "appcollecController/approve.do": {
                u = caller(q);
                Comment c = comment(need(q, "fid"));
                // A second approve by the same user removes the praise and answers "16" with no
                // other fields.
                if (c.praisers.remove(u)) return map("result", "16");
                c.praisers.add(u);
                return ok();
            }
            case "appcollecController/attention.do":
                u = caller(q);
                r = find(need(q, "fid"));
                // Following again unfollows and answers "17".
                if (r.followers.remove(u)) return map("result", "17");
                r.followers.add(u);
                return ok();
            case "appcollecController/getlistdiscussByme.do": {
                u = caller(q);
                List<Comment> list = new ArrayList<>();
                for (Comment c : newest(comments)) if (c.user == u) list.add(c);
                return ok("pd", comments(page(list, q), u));
            }
            case "appcollecController/deldiscuss.do": {
                u = caller(q);
                Comment c = comment(need(q, "id"));
                // Only the author may delete; anyone else gets "15".
                if (c.user != u) throw new Fail("15");
                comments.remove(c);
                return ok();
            }
            case "appcollecController/getprocess.do":
                caller(q);
                // The report id comes from the "cid" field. Steps are returned oldest first.
                return ok("pd", find(need(q, "cid")).steps);
            case "appcollecController/assess.do": {
                u = caller(q);
                r = find(need(q, "fid"));
                // Only the reporter may assess, and only after addDoneStep has set status "1".
                if (r.user != u || !"1".equals(r.status)) throw new Fail("15");
                // A report can be assessed once; a second attempt gets "18", before speed and
                // quality are even checked.
                if (!r.speed.isEmpty()) throw new Fail("18");
                String speed = need(q, "speed"), quality = need(q, "quality");
                r.assess = str(q, "content") == null ? "" : str(q, "content");
                r.speed = speed;
                r.quality = quality;
                return ok();
            }
            case "appcollecController/msglist.do":
                u = caller(q);
                return ok("pd", page(newest(u.msgs), q));
            case "appcollecController/feedback.do":
                caller(q);
                feedbacks.add(need(q, "content"));
                return ok();
            case "appcollecController/version.do":
                // Needs no token.
                return ok("pd", version);
            default:
                return null;
        }
    }

    // ---- helpers ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // kv is read as key/value pairs whose keys must be Strings. LinkedHashMap keeps that order
        // in the JSON.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        // "result" goes in first, so it leads the JSON object.
        Map<String, Object> m = map("result", "01");
        m.putAll(map(kv));
        return m;
    }

    private static String str(Map<?, ?> q, String key) {
        Object v = q.get(key);
        // Non-string JSON values go through toString, so a Gson Double 1 arrives as "1.0".
        return v == null ? null : v.toString();
    }

    private static String need(Map<?, ?> q, String key) {
        String v = str(q, key);
        if (v == null || v.isEmpty()) throw new Fail("03");
        return v;
    }

    private static String phone(Map<?, ?> q) {
        String phone = need(q, "phone");
        // Accepts exactly 11 digits with a leading 1; 10 digits, or a different first digit, gives
        // "06".
        if (!phone.matches("1\\d{10}")) throw new Fail("06");
        return phone;
    }

    /** The user of the apptoken: "07" unknown or logged out, "19" superseded by a later token. */
    private User caller(Map<?, ?> q) {
        String token = str(q, "apptoken");
        // A missing apptoken looks up the null key, which HashMap answers with null, so the caller
        // gets "07".
        User u = tokens.get(token);
        if (u == null) throw new Fail("07");
        if (!token.equals(u.token)) throw new Fail("19");
        return u;
    }

    private User byEmail(String email) {
        // Every caller passes a value from need, never empty, so the "" e-mails of
        // phone-registered users never match.
        for (User u : users.values()) if (email.equals(u.email)) return u;
        return null;
    }

    private void useCode(String to, String code) {
        Code c = outbox.get(to);
        // A wrong code gives "13" without using up the stored one; a code's age is not checked
        // here.
        if (c == null || c.used || !c.code.equals(code)) throw new Fail("13");
        c.used = true;
    }

    private String newToken(User u) {
        // 32 hex digits. Replacing u.token leaves the older tokens in the map, where caller
        // answers "19".
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u);
        return u.token;
    }

    private String next() {
        // Pre-increment, so the first id is "1".
        return String.valueOf(++seq);
    }

    /** A user's profile; "face" is left out until the user has a photo, as the app's check for it expects. */
    private static Map<String, Object> profile(User u, String token) {
        // role_id is always "1" and username always "".
        return map("user_id", u.id, "apptoken", token, "username", "", "phone", u.phone, "role_id", "1",
                "name", u.name, "addr", u.addr, "sex", u.sex, "face", u.face.isEmpty() ? null : u.face);
    }

    private Report find(String id) {
        for (Report r : reports) if (r.id.equals(id)) return r;
        // Back-office callers get this Fail too.
        throw new Fail("15");
    }

    private Comment comment(String id) {
        for (Comment c : comments) if (c.id.equals(id)) return c;
        throw new Fail("15");
    }

    private int heat(Report r) {
        int n = r.followers.size();
        // Counts followers plus comments; 2 followers and 3 comments give 5.
        for (Comment c : comments) if (c.report == r) n++;
        return n;
    }

    private static <T> List<T> newest(List<T> list) {
        // Reverses a copy, so stored lists keep their oldest-first order.
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static <T> List<T> page(List<T> list, Map<?, ?> q) {
        // Without showCount, the whole list is returned. currentPage is 1-based and must come with
        // showCount; a missing value or a page below 1 throws, and the request answers 500.
        if (str(q, "showCount") == null) return list;
        int count = Integer.parseInt(str(q, "showCount"));
        int from = (Integer.parseInt(str(q, "currentPage")) - 1) * count;
        // With showCount 10 and currentPage 3, from is 20, giving items 20 to 29, clipped to the
        // list size; a page past the end is empty.
        return list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()));
    }

    /** A handling step with every field the detail screen reads, "" where unset; it becomes the current node. */
    private static Map<String, Object> step(Report r, String nodecode, String nodename, String opinion) {
        // updtm is the server's local time at the moment the step is added.
        Map<String, Object> s = map("nodename", nodename, "nodecode", nodecode,
                "updtm", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "opinion", opinion);
        for (String k : new String[]{"username", "content", "qdksname", "qdpostname", "zpksname", "zppostname", "ksname", "postname"}) {
            s.put(k, "");
        }
        // Callers fill in the returned map after it is added, so the extra fields show in the
        // stored step.
        r.steps.add(s);
        return s;
    }

    private Map<String, Object> item(Report r) {
        int total = 0;
        for (Comment c : comments) if (c.report == r) total++;
        // Every report gets its "caiji" step when created, so steps is never empty here. assess is
        // the number 0 or 1, and the arrays are cloned.
        return map("id", r.id, "caseno", r.caseno, "content", r.content, "local", r.local, "lat", r.lat, "lon", r.lon,
                "sort", r.sort, "sortText", r.sortText, "crttm", r.crttm, "name", r.user.name, "face", r.user.face,
                "status", r.status, "nownode", r.steps.get(r.steps.size() - 1).get("nodename"), "diffdate", r.diffdate,
                "total", total, "attentiontotal", r.followers.size(), "assess", r.speed.isEmpty() ? 0 : 1,
                "assessspeed", r.speed, "assessquality", r.quality, "assesscontent", r.assess,
                "imgs", r.imgs.clone(), "afterimgs", r.afterimgs.clone());
    }

    private List<Object> items(List<Report> list, boolean withFid) {
        List<Object> out = new ArrayList<>();
        for (Report r : list) {
            Map<String, Object> m = item(r);
            // Only the followed-report list adds fid.
            if (withFid) m.put("fid", r.id);
            out.add(m);
        }
        return out;
    }

    private static List<Object> comments(List<Comment> list, User viewer) {
        List<Object> out = new ArrayList<>();
        for (Comment c : list) {
            // flag tells whether the viewer has praised the comment, and cont repeats the report's
            // text.
            out.add(map("id", c.id, "content", c.content, "crttm", c.crttm, "name", c.incognito ? "匿名用户" : c.user.name,
                    "face", c.incognito ? "" : c.user.face, "countapprove", String.valueOf(c.praisers.size()),
                    "flag", c.praisers.contains(viewer) ? "1" : "0", "cont", c.report.content));
        }
        return out;
    }

    private static String[] names(String joined) {
        List<String> out = new ArrayList<>();
        // Empty pieces are dropped, so "a.jpg;;b.png;" gives [a.jpg, b.png]; null gives an empty
        // array.
        if (joined != null) for (String s : joined.split(";")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    /** Provinces (code ending in ten zeros) for the root code, else the cities of that province (the province
     *  itself when it lists none, as the app's GetAddressUtil does). */
    private List<Object> areas(String pcode) throws IOException {
        // The file is read again on every call. Each line is a code and a name split at the first
        // space, and lines without a space are skipped.
        boolean root = pcode.equals("000000000000");
        List<Object> out = new ArrayList<>();
        Map<String, Object> self = null;
        for (String line : Files.readAllLines(areaFile, StandardCharsets.UTF_8)) {
            int sp = line.indexOf(' ');
            if (sp < 0) continue;
            String code = line.substring(0, sp), name = line.substring(sp + 1);
            boolean province = code.endsWith("0000000000");
            if (root && province) {
                out.add(map("name", name, "code", code, "level", "1"));
            } else if (!root && code.equals(pcode)) {
                self = map("name", name, "code", code, "level", "2");
            } else if (!root && !province && pcode.endsWith("0000000000") && code.endsWith("00000000")
                    && code.startsWith(pcode.substring(0, 2))) {
                out.add(map("name", name, "code", code, "level", "2"));
            }
        }
        // Falls back to the entry for pcode itself when no cities were found.
        if (out.isEmpty() && self != null) out.add(self);
        return out;
    }

    private String store(String ext, byte[] bytes) {
        // The name is 32 random hex digits plus ext, which is how handle recognises it under the
        // download prefix.
        String name = UUID.randomUUID().toString().replace("-", "") + ext;
        files.put(name, bytes);
        return name;
    }

    /** multipart/form-data: each part named "img" is stored under a new name with its extension. */
    private Map<String, Object> upload(String type, byte[] body) {
        // The boundary is everything after "boundary=" (9 characters) in the header, and each part
        // begins with "--" plus it. ISO-8859-1 maps each character to one byte; a missing
        // Content-Type header throws and answers 500.
        byte[] delim = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<String> names = new ArrayList<>();
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            // Skips the CRLF that ends the delimiter line.
            int start = at + delim.length + 2;
            int next = indexOf(body, delim, start);
            // The closing "--boundary--" has no delimiter after it, so the loop ends there.
            if (next < 0) break;
            int headEnd = indexOf(body, crlf2, start);
            // headEnd is the blank line between a part's headers and its content.
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            // The leading space keeps filename="img" from matching as the part name.
            if (head.contains(" name=\"img\"")) {
                int i = head.indexOf("filename=\"");
                String file = i < 0 ? "" : head.substring(i + 10, head.indexOf('"', i + 10));
                // The extension runs from the last dot, so "a.b.jpg" gives ".jpg"; with no
                // filename it is "".
                String ext = file.lastIndexOf('.') < 0 ? "" : file.substring(file.lastIndexOf('.'));
                // The content starts after the blank line's four bytes and stops before the CRLF
                // that precedes the next delimiter.
                names.add(store(ext, Arrays.copyOfRange(body, headEnd + 4, next - 2)));
            }
            at = next;
        }
        // A request with no "img" part gets "03".
        if (names.isEmpty()) throw new Fail("03");
        return ok("pd", map("files", names));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads 8 KB at a time until the stream reports no more bytes.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
