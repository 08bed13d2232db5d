package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import stubserver.Store.ApiError;

/**
 * Stands in for the app's REST server, which can't be had: a small working server on the JDK's
 * HTTP server with data in memory (see Store), speaking the wire protocol the client library in
 * me.pelvarex.client expects. Discovery is {@code http://127.0.0.1:<port>/api/discovery}. SMS codes
 * and e-mails go to the log ("stubserver" java.util.logging logger) instead of phones and mailboxes.
 * <p>
 * Settings (system properties): {@code stub.port} (main only, default 18080),
 * {@code stub.appVersion} (a version code; discovery offers an upgrade while it is newer than the
 * app's 4), {@code stub.sessionSeconds} (session lifetime, default 1800).
 */
public class StubServer {

    private static final Logger LOG = Store.LOG;
    private static final int APP_VERSION_CODE = 4;
    private static final String[] ENDPOINTS = {"user", "company", "account", "job", "master", "recmd", "resource",
            "resume", "search"};
    private static volatile Integer appVersionCode = Integer.getInteger("stub.appVersion");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final String base;
    private final long sessionLifetime = Long.getLong("stub.sessionSeconds", 1800L) * 1000L;
    private final Map<String, byte[]> images = new HashMap<>();

    /** An ended or unknown session: 401 with the challenge that makes the client rediscover. */
    private static final class SessionInvalid extends ApiError {
        SessionInvalid() {
            super(401, "DEFAULT", "会话已失效，请重新获取");
        }
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(base);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        LOG.info("StubServer listening on " + base + "/api/discovery");
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to the phone (it only goes to the log), or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSmsCode(phone);
        }
    }

    /** The payment notice for a deposit, as the payment service would send it; true if it credited the account. */
    public boolean payDeposit(String depositId) {
        synchronized (store) {
            return store.payDeposit(depositId);
        }
    }

    /** The newest app version code discovery offers; null or a code up to the app's own offers none. */
    public static void setAppVersion(Integer versionCode) {
        appVersionCode = versionCode;
    }

    public static void main(String[] args) {
        StubServer server = start(Integer.getInteger("stub.port", 18080));
        System.out.println("StubServer: " + server.base + "/api/discovery");
    }

    /* ---------------- request plumbing ---------------- */

    private static final class Req {
        final String method;
        final String rawPath;
        final String rawQuery;
        final List<String> segs = new ArrayList<>();
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Headers headers;
        final byte[] body;
        final Map<String, String> replyHeaders = new LinkedHashMap<>();
        String caller;
        String callerToken;

        Req(HttpExchange ex, byte[] body) {
            URI uri = ex.getRequestURI();
            method = ex.getRequestMethod();
            rawPath = uri.getRawPath();
            rawQuery = uri.getRawQuery();
            headers = ex.getRequestHeaders();
            this.body = body;
            for (String s : rawPath.split("/")) {
                if (!s.isEmpty()) {
                    segs.add(decode(s.replace("+", "%2B")));
                }
            }
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                    query.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        int qi(String name, int def) {
            String v = q(name);
            try {
                return v == null ? def : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw Store.bad("参数 " + name + " 不是数字: " + v);
            }
        }

        String required(String name) {
            String v = q(name);
            if (v == null || v.isEmpty()) {
                throw Store.bad("缺少参数 " + name);
            }
            return v;
        }

        String seg(int i) {
            return i < segs.size() ? segs.get(i) : null;
        }

        /** Matches method and the path after /api/{endpoint}; "*" matches one segment. */
        boolean at(String m, String... pattern) {
            if (!method.equals(m) || segs.size() != pattern.length + 2) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("*") && !pattern[i].equals(segs.get(i + 2))) {
                    return false;
                }
            }
            return true;
        }

        JsonNode json() {
            try {
                JsonNode n = body.length == 0 ? null : Store.JSON.readTree(body);
                return n == null ? Store.JSON.createObjectNode() : n;
            } catch (IOException e) {
                throw Store.bad("请求内容不是JSON: " + e.getMessage());
            }
        }

        /** A status posted as a JSON string ("CANCEL"), as the client's enum encoders send it. */
        String jsonText() {
            JsonNode n = json();
            return n.isTextual() ? n.asText() : Store.text(n, "status");
        }

        static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** A non-JSON answer. */
    private record Raw(String contentType, byte[] bytes) {
    }

    private record Part(String name, String fileName, byte[] data) {
    }

    private void handle(HttpExchange ex) {
        try {
            Req r = null;
            int status = 200;
            Object result;
            try {
                r = new Req(ex, ex.getRequestBody().readAllBytes());
                synchronized (store) {
                    result = dispatch(r);
                }
            } catch (ApiError e) {
                status = e.status;
                ObjectNode err = Store.JSON.createObjectNode();
                err.put("error", e.code);
                err.put("message", e.getMessage());
                result = err;
                if (e instanceof SessionInvalid) {
                    ex.getResponseHeaders().add("WWW-Authenticate", "ApiSession realm=\"INVALID\"");
                }
            } catch (RuntimeException e) {
                LOG.log(Level.SEVERE, "Failure on " + ex.getRequestMethod() + " " + ex.getRequestURI(), e);
                status = 500;
                result = Store.JSON.createObjectNode().put("error", "DEFAULT").put("message", String.valueOf(e));
            }
            LOG.fine(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            if (r != null) {
                r.replyHeaders.forEach(ex.getResponseHeaders()::add);
            }
            byte[] bytes;
            if (result instanceof Raw raw) {
                ex.getResponseHeaders().add("Content-Type", raw.contentType());
                bytes = raw.bytes();
            } else {
                ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
                bytes = Store.JSON.writeValueAsBytes(result);
            }
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Cannot answer " + ex.getRequestURI(), e);
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Req r) {
        String top = r.seg(0);
        if ("api".equals(top) && r.segs.size() >= 2) {
            return api(r);
        } else if ("images".equals(top) && r.segs.size() == 2 && r.method.equals("GET")) {
            return new Raw("image/png", image(r.seg(1)));
        } else if ("web".equals(top) && r.method.equals("GET")) {
            return new Raw("text/html;charset=UTF-8", WEB_PAGE.getBytes(StandardCharsets.UTF_8));
        } else if ("download".equals(top) && r.segs.size() == 2 && r.method.equals("GET")
                && appVersion() != null && r.seg(1).equals(appVersion().get("fileName").asText())) {
            return new Raw("application/vnd.android.package-archive", apk());
        }
        throw Store.notFound("地址", r.rawPath);
    }

    private Object api(Req r) {
        String endpoint = r.seg(1);
        if (endpoint.equals("discovery") && r.at("GET")) {
            return discovery(r);
        }
        if (endpoint.equals("resource") && r.at("GET", "*", "*")) {
            Map.Entry<ObjectNode, byte[]> c = store.content(r.seg(2), r.seg(3));
            if (c == null) {
                throw Store.notFound("资源", r.seg(3));
            }
            String name = Store.text(c.getKey(), "name");
            r.replyHeaders.put("Content-Disposition", "attachment; filename*=UTF-8''"
                    + URLEncoder.encode(name == null ? r.seg(3) : name, StandardCharsets.UTF_8).replace("+", "%20"));
            return new Raw(Store.text(c.getKey(), "mimeType"), c.getValue());
        }
        if (endpoint.equals("account") && r.at("POST", "deposit", "notify")) {
            return depositNotice(r);
        }
        identify(r);
        return switch (endpoint) {
            case "user" -> user(r);
            case "company" -> company(r);
            case "account" -> account(r);
            case "job" -> job(r);
            case "master" -> master(r);
            case "recmd" -> recmd(r);
            case "resource" -> resource(r);
            case "resume" -> resume(r);
            case "search" -> search(r);
            default -> throw Store.notFound("接口", r.rawPath);
        };
    }

    /* ---------------- identity and discovery ---------------- */

    static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, d).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** By session; else by login token (with its user id); else by the device's md5 token. */
    private void identify(Req r) {
        String session = r.headers.getFirst("X-Utui-Api-Session");
        if (session != null) {
            Store.Session s = store.sessions.get(session);
            if (s == null || s.expireTime() <= System.currentTimeMillis()) {
                store.sessions.remove(session);
                throw new SessionInvalid();
            }
            r.caller = s.userId();
            r.callerToken = s.token();
            return;
        }
        String token = r.headers.getFirst("X-Utui-Api-Token");
        String userId = r.headers.getFirst("X-Utui-Api-UserId");
        String device = r.headers.getFirst("X-Utui-Api-DeviceId");
        String loginUser = token == null ? null : store.loginTokens.get(token);
        if (loginUser != null && (userId == null || userId.equals(loginUser))) {
            r.caller = loginUser;
            r.callerToken = token;
        } else if (device != null && token != null && token.equals(md5Hex(device))
                && store.deviceUsers.containsKey(device)) {
            r.caller = store.deviceUsers.get(device);
        } else {
            throw new ApiError(401, "DEFAULT", "未登录或登录已失效");
        }
    }

    private ObjectNode discovery(Req r) {
        String token = r.headers.getFirst("X-Utui-Api-Token");
        String userId = r.headers.getFirst("X-Utui-Api-UserId");
        String device = r.headers.getFirst("X-Utui-Api-DeviceId");
        String user = token == null ? null : store.loginTokens.get(token);
        String loginToken = token;
        if (user == null || (userId != null && !userId.equals(user))) {
            loginToken = null;
            String key = device != null ? device : token;
            if (key == null) {
                throw new ApiError(401, "DEFAULT", "缺少设备标识");
            }
            user = store.deviceUser(key);
        }
        long now = System.currentTimeMillis();
        long expire = now + sessionLifetime;
        r.replyHeaders.put("X-Utui-Api-Session", store.newSession(user, loginToken, expire));
        ObjectNode info = Store.JSON.createObjectNode();
        info.put("agentName", "StubServer");
        info.put("agentMaxVersion", "4");
        info.put("agentMinVersion", "1");
        ArrayNode endpoints = info.putArray("endpoints");
        for (String name : ENDPOINTS) {
            endpoints.addObject().put("apiName", name).put("apiBaseUrl", base + "/api/" + name);
        }
        ObjectNode auth = info.putObject("auth");
        auth.put("userId", user);
        auth.put("issuedTime", now);
        auth.put("expireTime", expire);
        info.putObject("appAttributes").put("web.uri", base + "/web/");
        ObjectNode version = appVersion();
        if (version != null) {
            info.set("appVersion", version);
        }
        return info;
    }

    private ObjectNode appVersion() {
        Integer code = appVersionCode;
        if (code == null || code <= APP_VERSION_CODE) {
            return null;
        }
        ObjectNode v = Store.JSON.createObjectNode();
        v.put("versionCode", code);
        v.put("versionName", "1.0." + code);
        v.put("size", apk().length);
        v.put("summary", "新版本" + "1.0." + code + "：优化职位推荐，修复已知问题。");
        v.put("fileName", "zpclient-" + code + ".apk");
        v.put("downLoadUrl", base + "/download/zpclient-" + code + ".apk");
        return v;
    }

    private static byte[] apk() {
        byte[] bytes = new byte[4096];
        byte[] head = ("PK stand-in package of zpclient " + appVersionCode).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(head, 0, bytes, 0, head.length);
        return bytes;
    }

    /* ---------------- endpoints ---------------- */

    private Object user(Req r) {
        String uid = r.seg(3);
        if (r.at("GET", "users", "*")) {
            return store.user(uid, r.caller);
        } else if (r.at("PUT", "users", "*")) {
            store.updateProfile(r.caller, uid, r.json());
            return store.user(uid, r.caller);
        } else if (r.at("GET", "users", "*", "friends")) {
            return page(r, store.friends(r.caller, uid));
        } else if (r.at("POST", "users", "*", "friends") || r.at("PUT", "users", "*", "friends")) {
            return store.saveFriend(r.caller, uid, r.json(), r.method.equals("POST"));
        } else if (r.at("GET", "users", "*", "friends", "*")) {
            return store.friendView(uid, r.seg(5));
        } else if (r.at("DELETE", "users", "*", "friends", "*")) {
            return store.deleteFriend(r.caller, uid, r.seg(5));
        } else if (r.at("GET", "users", "*", "myCompanys", "info")) {
            return store.myCompanies(r.caller, uid, r.q("myCompanyType"));
        } else if (r.at("GET", "users", "*", "myCompanys", "suggest", "*")) {
            return store.suggestMyCompanies(r.caller, uid, r.seg(6), r.qi("limit", 10), r.q("myCompanyType"));
        } else if (r.at("POST", "users", "*", "myCompanys", "request")) {
            if (!uid.equals(r.caller)) {
                throw new ApiError(403, "DEFAULT", "无权代他人申请");
            }
            return store.companyRequest(r.caller, "ADDCOMPANYBYEMAIL");
        } else if (r.at("GET", "auth", "mobile")) {
            String phone = r.required("key");
            if (r.q("validation") != null) {
                return store.checkSmsCode(phone, r.q("validation"));
            }
            store.sendSmsCode(phone);
            return Store.JSON.createObjectNode().put("key", phone).put("type", "MOBILE");
        } else if (r.at("POST", "auth", "mobile")) {
            return store.login(r.caller, r.json());
        } else if (r.at("POST", "auth", "mobile", "logout", "*")) {
            store.logout(r.caller, r.callerToken, r.seg(5));
            return true;
        }
        throw Store.notFound("接口", r.rawPath);
    }

    private Object company(Req r) {
        if (r.at("GET", "suggest", "*")) {
            return store.suggestCompanies(r.seg(3), r.qi("limit", 10));
        } else if (r.at("POST", "request")) {
            if (!r.caller.equals(r.q("userId"))) {
                throw new ApiError(403, "DEFAULT", "无权代他人申请");
            }
            return store.companyRequest(r.caller, r.q("type"));
        } else if (r.at("GET", "*")) {
            return store.company(r.seg(2));
        }
        throw Store.notFound("接口", r.rawPath);
    }

    private Object account(Req r) {
        if (r.at("GET", "user", "*", "transaction")) {
            return page(r, store.transactions(r.caller, r.seg(3)));
        } else if (r.at("POST", "deposit", "init")) {
            return store.deposit(r.caller, r.q("userId"), r.json());
        } else if (r.at("GET", "deposit")) {
            ObjectNode d = store.deposit(r.required("depositId"));
            if (!r.caller.equals(Store.text(d, "_user")) || !"WAIT_PAY".equals(Store.text(d, "status"))) {
                throw Store.bad("充值单不能支付: " + Store.text(d, "id"));
            }
            String orderInfo = "app_id=2016000000000000&method=alipay.trade.app.pay&charset=utf-8"
                    + "&out_trade_no=" + Store.text(d, "id") + "&total_amount=" + d.get("amount").asInt() + ".00"
                    + "&subject=账户充值&notify_url=" + base + "/api/account/deposit/notify&sign_type=RSA2&sign=stub";
            return URLEncoder.encode(orderInfo, StandardCharsets.UTF_8);
        } else if (r.at("POST", "*", "withdraw")) {
            return store.withdraw(r.caller, r.seg(2), r.json());
        }
        throw Store.notFound("接口", r.rawPath);
    }

    /** The payment service's notice (out_trade_no, trade_status) in the query or a form body. */
    private Raw depositNotice(Req r) {
        Map<String, String> form = new HashMap<>();
        r.query.forEach((k, v) -> form.put(k, v.get(0)));
        for (String pair : new String(r.body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(Req.decode(pair.substring(0, eq)), Req.decode(pair.substring(eq + 1)));
            }
        }
        String status = form.get("trade_status");
        if ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status)) {
            store.payDeposit(form.get("out_trade_no"));
        }
        return new Raw("text/plain", "success".getBytes(StandardCharsets.UTF_8));
    }

    private Object job(Req r) {
        if (r.at("GET")) {
            return page(r, store.jobsOf(r.caller, r.required("u")));
        } else if (r.at("POST")) {
            return store.createJob(r.caller, r.required("u"), r.json());
        } else if (r.at("GET", "byCompany", "*", "in_progress")) {
            return page(r, store.companyJobs(r.seg(3)));
        } else if (r.at("POST", "*", "status")) {
            store.updateJobStatus(r.caller, r.required("u"), r.seg(2), r.jsonText());
            return Store.view(store.job(r.seg(2)));
        } else if (r.at("GET", "*")) {
            return Store.view(store.job(r.seg(2)));
        }
        throw Store.notFound("接口", r.rawPath);
    }

    private Object master(Req r) {
        if (r.at("GET", "industrys")) {
            return Store.JSON.valueToTree(store.industries);
        } else if (r.at("GET", "locations")) {
            return store.locations(r.q("label"));
        } else if (r.at("GET", "workingExperiences")) {
            return Store.JSON.valueToTree(store.workingExperiences);
        } else if (r.at("GET", "periods")) {
            return Store.JSON.valueToTree(store.periods);
        }
        throw Store.notFound("接口", r.rawPath);
    }

    private Object recmd(Req r) {
        if (r.at("POST")) {
            return store.createRecmd(r.caller, r.required("u"), r.json());
        } else if (r.at("GET") && r.query.containsKey("jobIds")) {
            return store.recmdCounts(r.query.get("jobIds"));
        } else if (r.at("GET") && r.q("jobId") != null) {
            return page(r, store.recmdsOfJob(r.caller, r.q("jobId")));
        } else if (r.at("GET")) {
            return page(r, store.recmdsBy(r.caller, r.required("recmderUserId")));
        } else if (r.at("POST", "*", "status")) {
            store.updateRecmdStatus(r.caller, r.required("u"), r.seg(2), r.jsonText(), r.q("comment"));
            return true;
        }
        throw Store.notFound("接口", r.rawPath);
    }

    private Object resource(Req r) {
        if (r.at("POST", "addResource")) {
            return store.addResource(r.caller, r.required("u"), r.json());
        } else if (r.at("POST", "errors", "upload")) {
            Part p = upload(r);
            return store.uploadError(r.caller, p.fileName(), p.data());
        } else if (r.at("POST", "*", "*")) {
            Part p = upload(r);
            return store.uploadResource(r.caller, r.seg(2), r.seg(3), p.fileName(), p.data());
        }
        throw Store.notFound("接口", r.rawPath);
    }

    private Object resume(Req r) {
        if (r.at("POST")) {
            return store.createResume(r.caller, r.json());
        } else if (r.at("GET")) {
            ArrayNode list = Store.JSON.createArrayNode();
            for (String id : r.query.getOrDefault("resumeId", List.of())) {
                list.add(store.resume(id));
            }
            return list;
        } else if (r.at("GET", "*")) {
            return store.resume(r.seg(2));
        } else if (r.at("POST", "*")) {
            Part p = upload(r);
            return store.uploadResume(r.caller, r.seg(2), p.fileName(), p.data());
        } else if (r.at("POST", "*", "addResource")) {
            return store.addResourceInResume(r.caller, r.seg(2), r.json());
        } else if (r.at("POST", "*", "email", "*")) {
            store.emailResume(r.caller, r.seg(2), r.seg(4), r.q("for"));
            return true;
        }
        throw Store.notFound("接口", r.rawPath);
    }

    private Object search(Req r) {
        if (r.at("GET", "feed")) {
            return page(r, store.findJobs(r.required("locationCode"), null, Map.of()));
        } else if (r.at("GET", "feed", "users", "*")) {
            String uid = r.seg(4);
            List<ObjectNode> jobs = store.findJobs(r.required("locationCode"), null, Map.of());
            jobs.removeIf(j -> store.jobsOf(uid, uid).contains(j));
            return page(r, jobs);
        } else if (r.at("GET", "histories", "hots")) {
            return "SEARCHJOB".equals(r.q("type")) ? store.hotSearches(r.qi("limit", 10)) : Store.JSON.createArrayNode();
        } else if (r.at("GET", "search", "jobsWithFilters")) {
            Map<String, String> filters = new LinkedHashMap<>();
            String keys = r.q("filterKeys");
            String values = r.q("filterValues");
            if (keys != null && values != null) {
                List<String> k = Arrays.asList(keys.split(","));
                List<String> v = Arrays.asList(values.split(","));
                for (int i = 0; i < Math.min(k.size(), v.size()); i++) {
                    filters.put(k.get(i), v.get(i));
                }
            }
            String query = r.q("query");
            store.recordSearch(query);
            ObjectNode result = page(r, store.findJobs(r.required("locationCode"), query, filters));
            ObjectNode wrapper = Store.JSON.createObjectNode();
            ArrayNode applied = wrapper.putArray("filters");
            filters.forEach((k, v) -> applied.addObject().put("key", k).put("value", v));
            wrapper.set("_links", result.get("_links"));
            wrapper.set("result", result);
            return wrapper;
        }
        throw Store.notFound("接口", r.rawPath);
    }

    /* ---------------- pages, uploads, images ---------------- */

    /** The asked page (pageNumber zero-based, pageSize default 10) with _links self and, while more remain, next. */
    private ObjectNode page(Req r, List<ObjectNode> all) {
        int number = Math.max(0, r.qi("pageNumber", 0));
        int size = r.qi("pageSize", 10);
        if (size <= 0) {
            size = 10;
        }
        int total = all.size();
        long from = Math.min((long) number * size, total);
        long to = Math.min(from + size, total);
        ObjectNode page = Store.JSON.createObjectNode();
        page.put("number", number);
        page.put("size", size);
        page.put("totalElements", total);
        page.put("totalPages", (int) ((total + (long) size - 1) / size));
        ArrayNode content = page.putArray("content");
        all.subList((int) from, (int) to).forEach(content::add);
        ObjectNode links = page.putObject("_links");
        links.putObject("self").put("href", pageLink(r, number, size));
        if ((long) number * size + size < total) {
            links.putObject("next").put("href", pageLink(r, number + 1, size));
        }
        return page;
    }

    private String pageLink(Req r, int number, int size) {
        StringBuilder sb = new StringBuilder(base).append(r.rawPath).append('?');
        if (r.rawQuery != null) {
            for (String pair : r.rawQuery.split("&")) {
                if (!pair.startsWith("pageNumber=") && !pair.startsWith("pageSize=") && !pair.isEmpty()) {
                    sb.append(pair).append('&');
                }
            }
        }
        return sb.append("pageNumber=").append(number).append("&pageSize=").append(size).toString();
    }

    /** The multipart part named resourceFile. */
    private static Part upload(Req r) {
        String type = r.headers.getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            throw Store.bad("需要 multipart/form-data 上传");
        }
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = param(headers, "name");
            if ("resourceFile".equals(name)) {
                return new Part(name, param(headers, "filename"), Arrays.copyOfRange(body, headerEnd + 4, next));
            }
            pos = next + 2;
        }
        throw Store.bad("缺少上传文件 resourceFile");
    }

    private static String param(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                for (String p : line.split(";")) {
                    String t = p.trim();
                    if (t.startsWith(name + "=")) {
                        return t.substring(name.length() + 1).replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A plain picture made from the name, for logos and company photos. */
    private byte[] image(String name) {
        return images.computeIfAbsent(name, n -> {
            BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((n.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
            g.fillRect(0, 0, 120, 120);
            g.setColor(Color.WHITE);
            g.fillOval(30, 30, 60, 60);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    private static final String WEB_PAGE = """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8"><title>账户说明</title></head>
            <body>
            <h3>如何充值</h3>
            <p>在“我的账户”中点击“充值”，输入金额后用支付宝付款，到账后余额即时更新。</p>
            <h3>如何提现</h3>
            <p>在“我的账户”中点击“提现”，填写支付宝账户和金额，输入短信验证码确认，预计两天内到账。</p>
            <h3>悬赏金</h3>
            <p>发布职位时悬赏金从余额中冻结；职位取消后解冻，推荐成功后付给推荐人。</p>
            </body></html>
            """;
}
