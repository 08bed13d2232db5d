/*
 * Holds every record of the server in memory as Jackson ObjectNodes, filling master data and
 * companies once from a data.json resource on the classpath and prefixing each company's logo and
 * image ids with base. Most calls name a target user and first pass own(), which throws a 403
 * ApiError unless the caller is that user; a missing record throws a 404 ApiError via found() or
 * notFound(), and other bad input throws a 400 ApiError via bad(). Records leave through view(), a
 * deep copy without its top-level fields whose names start with "_", so owners, links and ledger
 * effects stay inside. Money is a ledger: balance() adds up the "_effect" of the user's
 * transactions, so a job's reward is frozen as a negative effect, returned by a cancel, booked as
 * spent with no effect when a recommendation succeeds, and then credited to the recommender. Every
 * id, whatever its prefix, comes from one shared counter, so the first record made gets 1001 and
 * the next 1002.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * The stand-in server's data, all in memory. Master data and companies come from data.json; users,
 * friends, resumes, resources, jobs, recommendations and money are made by the calls. Records are
 * kept in their wire shape; fields starting with "_" are internal and never sent.
 */
final class Store {

    static final ObjectMapper JSON = new ObjectMapper();
    static final Logger LOG = Logger.getLogger("stubserver");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final long SMS_LIFETIME = 10 * 60 * 1000L;

    /** An error answered as {"error": code, "message": message} with the given status. */
    static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    record Session(String userId, String token, long expireTime) {
    }

    private record Sms(String code, long expireTime) {
    }

    final String base;
    final List<ObjectNode> locations = new ArrayList<>();
    final List<ObjectNode> industries = new ArrayList<>();
    final List<ObjectNode> workingExperiences = new ArrayList<>();
    final List<ObjectNode> periods = new ArrayList<>();
    final Map<String, ObjectNode> companies = new LinkedHashMap<>();

    final Map<String, ObjectNode> users = new LinkedHashMap<>();
    final Map<String, String> deviceUsers = new HashMap<>();
    final Map<String, String> loginTokens = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Sms> smsCodes = new HashMap<>();
    private final Map<String, ObjectNode> friends = new LinkedHashMap<>();
    private final Map<String, ObjectNode> jobs = new LinkedHashMap<>();
    private final Map<String, ObjectNode> recmds = new LinkedHashMap<>();
    private final Map<String, ObjectNode> resumes = new LinkedHashMap<>();
    private final Map<String, ObjectNode> resources = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    private final Map<String, ObjectNode> deposits = new LinkedHashMap<>();
    private final List<ObjectNode> transactions = new ArrayList<>();
    private final Map<String, Integer> hotSearches = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long seq = 1000;

    Store(String base) {
        this.base = base;
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IllegalStateException("stubserver/data.json is not on the classpath");
            }
            JsonNode data = JSON.readTree(in);
            data.get("locations").forEach(n -> locations.add((ObjectNode) n));
            data.get("industries").forEach(n -> industries.add((ObjectNode) n));
            data.get("workingExperiences").forEach(n -> workingExperiences.add((ObjectNode) n));
            data.get("periods").forEach(n -> periods.add((ObjectNode) n));
            for (JsonNode n : data.get("companies")) {
                ObjectNode c = (ObjectNode) n;
                c.put("logoId", base + c.get("logoId").asText());
                ArrayNode images = JSON.createArrayNode();
                c.get("images").forEach(i -> images.add(base + i.asText()));
                c.set("images", images);
                companies.put(c.get("companyId").asText(), c);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /* ---------------- helpers ---------------- */

    private String newId(String prefix) {
        return prefix + (++seq);
    }

    static ApiError notFound(String what, String id) {
        return new ApiError(404, "DEFAULT", what + "不存在: " + id);
    }

    static ApiError bad(String message) {
        return new ApiError(400, "DEFAULT", message);
    }

    private static void own(String caller, String uid) {
        if (caller == null || !caller.equals(uid)) {
            throw new ApiError(403, "DEFAULT", "无权访问用户 " + uid + " 的数据");
        }
    }

    /** A copy without the internal fields. */
    static ObjectNode view(ObjectNode record) {
        ObjectNode copy = record.deepCopy();
        List<String> internal = new ArrayList<>();
        copy.fieldNames().forEachRemaining(f -> {
            if (f.startsWith("_")) {
                internal.add(f);
            }
        });
        copy.remove(internal);
        return copy;
    }

    static String text(JsonNode node, String field) {
        JsonNode v = node == null ? null : node.get(field);
        return v == null || v.isNull() ? null : v.asText();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static <T> T found(T value, String what, String id) {
        if (value == null) {
            throw notFound(what, id);
        }
        return value;
    }

    private static ArrayNode array(List<? extends JsonNode> list) {
        ArrayNode a = JSON.createArrayNode();
        list.forEach(a::add);
        return a;
    }

    private static <T> List<T> newestFirst(Iterable<T> all, Predicate<T> filter) {
        List<T> list = new ArrayList<>();
        for (T t : all) {
            if (filter.test(t)) {
                list.add(t);
            }
        }
        Collections.reverse(list);
        return list;
    }

    private static void mail(String to, String subject, String body) {
        LOG.info("MAIL to=" + to + " subject=" + subject + "\n" + body);
    }

    private String resourceUrl(ObjectNode resource) {
        return base + "/api/resource/" + text(resource, "userId") + "/" + text(resource, "resourceId");
    }

    /* ---------------- master data ---------------- */

    ObjectNode location(String code) {
        for (ObjectNode l : locations) {
            if (l.get("code").asText().equals(code)) {
                return l;
            }
        }
        return null;
    }

    ArrayNode locations(String label) {
        ArrayNode a = JSON.createArrayNode();
        for (ObjectNode l : locations) {
            boolean labelled = label == null;
            for (JsonNode lb : l.get("label")) {
                labelled |= lb.asText().equalsIgnoreCase(label);
            }
            if (labelled) {
                ObjectNode v = l.deepCopy();
                v.remove("label");
                a.add(v);
            }
        }
        return a;
    }

    private String masterName(List<ObjectNode> list, String code) {
        for (ObjectNode n : list) {
            if (n.get("code").asText().equals(code)) {
                return n.get("name").asText();
            }
        }
        return null;
    }

    private boolean hasLabel(ObjectNode location, String label) {
        for (JsonNode lb : location.get("label")) {
            if (lb.asText().equals(label)) {
                return true;
            }
        }
        return false;
    }

    /* ---------------- users, identity, sms ---------------- */

    ObjectNode newUser() {
        ObjectNode u = JSON.createObjectNode();
        u.put("id", newId("u"));
        u.putNull("name");
        u.put("male", true);
        u.put("earn", 0);
        u.put("recmdCount", 0);
        u.put("recmdSuccessCount", 0);
        u.put("deleted", false);
        users.put(u.get("id").asText(), u);
        return u;
    }

    String deviceUser(String deviceKey) {
        return deviceUsers.computeIfAbsent(deviceKey, k -> {
            String id = newUser().get("id").asText();
            LOG.info("Anonymous device " + k + " is user " + id);
            return id;
        });
    }

    String newSession(String userId, String token, long expireTime) {
        String s = UUID.randomUUID().toString().replace("-", "");
        sessions.put(s, new Session(userId, token, expireTime));
        return s;
    }

    ObjectNode user(String uid, String caller) {
        ObjectNode u = found(users.get(uid), "用户", uid);
        ObjectNode v = view(u);
        if (uid.equals(caller)) {
            ObjectNode a = v.putObject("attributes");
            a.put("balance", balance(uid));
            long published = jobs.values().stream().filter(j -> uid.equals(text(j, "_owner"))).count();
            a.put("publishedJobs", published);
            a.put("recmdees", recmds.values().stream().filter(r -> uid.equals(text(r, "_recommender"))).count());
            a.set("lastPublishedDate", u.get("_lastPublishedDate") == null ? JSON.nullNode() : u.get("_lastPublishedDate"));
            a.set("lastRecmdDate", u.get("_lastRecmdDate") == null ? JSON.nullNode() : u.get("_lastRecmdDate"));
        }
        return v;
    }

    void updateProfile(String caller, String uid, JsonNode body) {
        own(caller, uid);
        ObjectNode u = found(users.get(uid), "用户", uid);
        String email = text(body, "email");
        if (!isEmpty(email) && !EMAIL.matcher(email).matches()) {
            throw new ApiError(400, "BAD_EMAIL_ADDRESS", "邮箱地址不正确: " + email);
        }
        String companyId = text(body, "companyId");
        String company = text(body, "company");
        if (companyId != null) {
            ObjectNode c = companies.get(companyId);
            if (c == null) {
                throw new ApiError(404, "COMPANY_NOTFOUND", "公司不存在: " + companyId);
            }
            company = text(c, "companyName");
        } else if (!isEmpty(company)) {
            for (ObjectNode c : companies.values()) {
                if (text(c, "companyName").equals(company)) {
                    companyId = text(c, "companyId");
                }
            }
            if (companyId == null) {
                throw new ApiError(404, "MYCOMAPNY_NOTFOUND", "没有找到公司: " + company);
            }
        }
        u.put("companyId", companyId);
        u.put("company", company);
        for (String f : new String[]{"name", "realName"}) {
            if (body.has(f)) {
                u.put(f, text(body, f));
            }
        }
        if (body.has("male")) {
            u.put("male", body.get("male").asBoolean());
        }
        u.put("email", isEmpty(email) ? null : email);
        setPlaceAndTrade(u, body);
        setLogo(u, body);
        LOG.info("Profile of " + uid + " updated");
    }

    private void setPlaceAndTrade(ObjectNode p, JsonNode body) {
        if (body.has("locationId")) {
            String code = text(body, "locationId");
            p.put("locationId", code);
            p.put("city", code == null ? null : found(location(code), "地区", code).get("name").asText());
        }
        if (body.has("industryId")) {
            String code = text(body, "industryId");
            p.put("industryId", code);
            p.put("industry", code == null ? null : found(masterName(industries, code), "行业", code));
        }
    }

    private void setLogo(ObjectNode p, JsonNode body) {
        String logoId = text(body, "logoId");
        if (logoId != null) {
            ObjectNode r = found(resources.get(logoId), "资源", logoId);
            p.put("logoId", logoId);
            p.put("avatar", resourceUrl(r));
        }
    }

    void sendSmsCode(String phone) {
        if (phone == null || !MOBILE.matcher(phone).matches()) {
            throw bad("手机号码不正确: " + phone);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new Sms(code, System.currentTimeMillis() + SMS_LIFETIME));
        LOG.info("SMS to " + phone + ": 您的验证码是 " + code + "，10分钟内有效。");
    }

    String lastSmsCode(String phone) {
        Sms sms = smsCodes.get(phone);
        return sms == null ? null : sms.code();
    }

    boolean checkSmsCode(String phone, String code) {
        Sms sms = smsCodes.get(phone);
        return sms != null && sms.code().equals(code) && sms.expireTime() > System.currentTimeMillis();
    }

    /**
     * Binds the mobile: its user if one has it, else the caller's anonymous user, which then leaves
     * its device (the device gets a new anonymous user at its next discovery).
     */
    ObjectNode login(String caller, JsonNode auth) {
        String phone = text(auth, "key");
        if (!checkSmsCode(phone, text(auth, "validation"))) {
            throw new ApiError(400, "VALIDATION_NOTVALIDATED", "验证码不正确或已过期");
        }
        smsCodes.remove(phone);
        ObjectNode user = null;
        for (ObjectNode u : users.values()) {
            if (phone.equals(text(u, "contact"))) {
                user = u;
            }
        }
        if (user == null) {
            ObjectNode me = caller == null ? null : users.get(caller);
            user = me != null && text(me, "contact") == null ? me : newUser();
            user.put("contact", phone);
            if (text(user, "name") == null) {
                user.put("name", "用户" + phone.substring(7));
            }
            String uid = text(user, "id");
            deviceUsers.values().removeIf(uid::equals);
        }
        String uid = text(user, "id");
        String token = UUID.randomUUID().toString().replace("-", "");
        loginTokens.put(token, uid);
        LOG.info("Login " + phone + " as " + uid + " (device token " + text(auth, "deviceToken") + ")");
        ObjectNode out = JSON.createObjectNode();
        out.put("userId", uid);
        out.put("token", token);
        out.put("key", phone);
        out.put("type", "MOBILE");
        return out;
    }

    void logout(String caller, String callerToken, String uid) {
        own(caller, uid);
        if (callerToken != null && loginTokens.remove(callerToken) != null) {
            sessions.values().removeIf(s -> callerToken.equals(s.token()));
        }
        LOG.info("Logout " + uid);
    }

    /* ---------------- friends ---------------- */

    private ObjectNode friend(String uid, String friendId) {
        ObjectNode f = friends.get(friendId);
        if (f == null || !uid.equals(text(f, "_owner"))) {
            throw notFound("好友", friendId);
        }
        return f;
    }

    ObjectNode friendView(String uid, String friendId) {
        return view(friend(uid, friendId));
    }

    List<ObjectNode> friends(String caller, String uid) {
        own(caller, uid);
        List<ObjectNode> list = newestFirst(friends.values(),
                f -> uid.equals(text(f, "_owner")) && !f.get("deleted").asBoolean());
        list.replaceAll(Store::view);
        return list;
    }

    String saveFriend(String caller, String uid, JsonNode body, boolean create) {
        own(caller, uid);
        ObjectNode f;
        if (create) {
            f = JSON.createObjectNode();
            f.put("id", newId("f"));
            f.put("_owner", uid);
            f.put("earn", 0);
            f.put("recmdCount", 0);
            f.put("recmdSuccessCount", 0);
            f.put("deleted", false);
        } else {
            f = friend(uid, text(body, "id"));
        }
        String name = body.has("name") ? text(body, "name") : text(f, "name");
        if (isEmpty(name)) {
            throw bad("好友姓名不能为空");
        }
        String email = body.has("email") ? text(body, "email") : text(f, "email");
        if (!isEmpty(email) && !EMAIL.matcher(email).matches()) {
            throw new ApiError(400, "BAD_EMAIL_ADDRESS", "邮箱地址不正确: " + email);
        }
        f.put("name", name);
        f.put("email", isEmpty(email) ? null : email);
        if (body.has("male")) {
            f.put("male", body.get("male").asBoolean());
        }
        if (body.has("contact")) {
            f.put("contact", text(body, "contact"));
        }
        if (body.has("resumeId")) {
            JsonNode ids = body.get("resumeId");
            if (ids.isArray()) {
                ids.forEach(id -> found(resumes.get(id.asText()), "简历", id.asText()));
            }
            f.set("resumeId", ids);
        }
        setPlaceAndTrade(f, body);
        setLogo(f, body);
        friends.put(text(f, "id"), f);
        return text(f, "id");
    }

    ObjectNode deleteFriend(String caller, String uid, String friendId) {
        own(caller, uid);
        ObjectNode f = friend(uid, friendId);
        boolean was = f.get("deleted").asBoolean();
        f.put("deleted", true);
        ObjectNode out = JSON.createObjectNode();
        out.put("result", !was);
        return out;
    }

    /* ---------------- companies ---------------- */

    ObjectNode company(String id) {
        ObjectNode c = companies.get(id);
        if (c == null) {
            throw new ApiError(404, "COMPANY_NOTFOUND", "公司不存在: " + id);
        }
        return c;
    }

    ArrayNode suggestCompanies(String keyword, int limit) {
        return array(matching(new ArrayList<>(companies.values()), keyword, limit));
    }

    private List<ObjectNode> matching(List<ObjectNode> list, String keyword, int limit) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode c : list) {
            if (out.size() < (limit <= 0 ? Integer.MAX_VALUE : limit)
                    && (isEmpty(keyword) || text(c, "companyName").contains(keyword)
                    || text(c, "companyShortName").contains(keyword))) {
                out.add(c);
            }
        }
        return out;
    }

    /** WORK: the profile's company; JOB: that and the companies of the user's jobs; MANAGED: none yet. */
    private List<ObjectNode> myCompanies(String uid, String type) {
        List<ObjectNode> list = new ArrayList<>();
        String work = text(found(users.get(uid), "用户", uid), "companyId");
        if (("WORK".equals(type) || "JOB".equals(type)) && work != null) {
            list.add(companies.get(work));
        }
        if ("JOB".equals(type)) {
            for (ObjectNode j : newestFirst(jobs.values(), j -> uid.equals(text(j, "_owner")))) {
                ObjectNode c = companies.get(text(j, "companyId"));
                if (!list.contains(c)) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    ArrayNode myCompanies(String caller, String uid, String type) {
        own(caller, uid);
        return array(myCompanies(uid, type));
    }

    /** The user's own companies that match; for JOB, any company that matches when none of them do. */
    ArrayNode suggestMyCompanies(String caller, String uid, String keyword, int limit, String type) {
        own(caller, uid);
        List<ObjectNode> mine = matching(myCompanies(uid, type), keyword, limit);
        if (mine.isEmpty() && "JOB".equals(type)) {
            mine = matching(new ArrayList<>(companies.values()), keyword, limit);
        }
        return array(mine);
    }

    boolean companyRequest(String caller, String type) {
        ObjectNode u = found(users.get(caller), "用户", caller);
        String email = text(u, "email");
        if ("AUTHCOMPANYBYEMAIL".equals(type)) {
            if (email == null || !EMAIL.matcher(email).matches()) {
                throw new ApiError(400, "BAD_EMAIL_ADDRESS", "请先在个人资料中填写正确的邮箱");
            }
            mail(email, "企业认证", "您好，" + (text(u, "name") == null ? "用户" : text(u, "name")) + "：请回复本邮件并附上您在"
                    + text(u, "company") + "的工作证明，以完成企业认证。");
        } else if ("ADDCOMPANYBYEMAIL".equals(type)) {
            mail("admin@pelvarex.example", "新增企业申请", "用户 " + caller + "（手机 " + text(u, "contact")
                    + "，邮箱 " + email + "）申请新增企业：" + text(u, "company"));
        } else {
            throw bad("未知的申请类型: " + type);
        }
        return true;
    }

    /* ---------------- jobs ---------------- */

    ObjectNode job(String jobId) {
        return found(jobs.get(jobId), "职位", jobId);
    }

    String createJob(String caller, String u, JsonNode body) {
        own(caller, u);
        if (isEmpty(text(body, "title"))) {
            throw bad("职位名称不能为空");
        }
        String companyId = text(body, "companyId");
        ObjectNode company = companies.get(companyId);
        if (company == null) {
            throw new ApiError(404, "COMPANY_NOTFOUND", "公司不存在: " + companyId);
        }
        String locationCode = text(body, "locationCode");
        ObjectNode location = location(locationCode);
        if (location == null || !hasLabel(location, "job")) {
            throw bad("工作地点不可用: " + locationCode);
        }
        int min = body.path("salaryMin").asInt();
        int max = body.path("salaryMax").asInt();
        int reward = body.path("reward").asInt();
        if (min < 0 || max < min) {
            throw bad("薪资范围不正确");
        }
        if (reward < 0 || reward > balance(u)) {
            throw bad("余额不足，悬赏金额不能超过账户余额");
        }
        String industryCode = text(body, "industryCode");
        String industryName = industryCode == null ? null : masterName(industries, industryCode);
        String expCode = text(body, "workingExperienceCode");
        ObjectNode j = JSON.createObjectNode();
        String id = newId("j");
        long now = System.currentTimeMillis();
        j.put("jobId", id);
        j.put("title", text(body, "title"));
        j.put("companyId", companyId);
        j.put("companyName", text(company, "companyName"));
        j.put("companyShortName", text(company, "companyShortName"));
        j.put("logo", text(company, "logoId"));
        j.put("city", text(location, "name"));
        j.put("address", text(body, "address"));
        j.put("description", text(body, "description"));
        j.put("industryCode", industryCode);
        j.put("industryName", industryName != null ? industryName : text(body, "industryName"));
        j.put("locationCode", locationCode);
        j.put("locationName", text(location, "name"));
        j.put("workingExperienceCode", expCode);
        j.put("workingExperienceName", expCode == null ? null : masterName(workingExperiences, expCode));
        j.put("salaryMin", min);
        j.put("salaryMax", max);
        j.put("reward", reward);
        j.put("tuijian", 0);
        j.put("hot", false);
        j.put("createdDate", now);
        // the app sends its new job as DRAFT; with no review desk here it is in progress at once
        j.put("jobStatus", "IN_PROGRESS");
        j.put("_owner", u);
        jobs.put(id, j);
        users.get(u).put("_lastPublishedDate", now);
        if (reward > 0) {
            transaction(u, "FROZEN", reward, -reward);
        }
        LOG.info("Job " + id + " published by " + u + ": " + text(j, "title"));
        return id;
    }

    void updateJobStatus(String caller, String u, String jobId, String status) {
        own(caller, u);
        ObjectNode j = job(jobId);
        if (!u.equals(text(j, "_owner"))) {
            throw new ApiError(403, "DEFAULT", "只有发布者可以修改职位状态");
        }
        if (!"CANCEL".equals(status) || !"IN_PROGRESS".equals(text(j, "jobStatus"))) {
            throw bad("职位状态不能从 " + text(j, "jobStatus") + " 改为 " + status);
        }
        j.put("jobStatus", status);
        int reward = j.get("reward").asInt();
        if (reward > 0) {
            transaction(u, "UNFROZEN", reward, reward);
        }
    }

    List<ObjectNode> jobsOf(String caller, String u) {
        own(caller, u);
        List<ObjectNode> list = newestFirst(jobs.values(), j -> u.equals(text(j, "_owner")));
        list.replaceAll(Store::view);
        return list;
    }

    List<ObjectNode> companyJobs(String companyId) {
        company(companyId);
        List<ObjectNode> list = newestFirst(jobs.values(),
                j -> companyId.equals(text(j, "companyId")) && "IN_PROGRESS".equals(text(j, "jobStatus")));
        list.replaceAll(Store::view);
        return list;
    }

    /** Jobs in progress in the location or in a city under it, newest first, matching the query. */
    List<ObjectNode> findJobs(String locationCode, String query, Map<String, String> filters) {
        found(location(locationCode), "地区", locationCode);
        String q = query == null ? null : query.trim().toLowerCase();
        return newestFirst(jobs.values(), j -> {
            if (!"IN_PROGRESS".equals(text(j, "jobStatus"))) {
                return false;
            }
            String code = text(j, "locationCode");
            if (!code.equals(locationCode) && !locationCode.equals(text(location(code), "parentCode"))) {
                return false;
            }
            for (Map.Entry<String, String> f : filters.entrySet()) {
                if (!f.getValue().equals(text(j, f.getKey()))) {
                    return false;
                }
            }
            if (isEmpty(q)) {
                return true;
            }
            for (String field : new String[]{"title", "companyName", "companyShortName", "description",
                    "industryName", "locationName"}) {
                String v = text(j, field);
                if (v != null && v.toLowerCase().contains(q)) {
                    return true;
                }
            }
            return false;
        }).stream().map(Store::view).collect(java.util.stream.Collectors.toList());
    }

    void recordSearch(String query) {
        if (!isEmpty(query)) {
            hotSearches.merge(query.trim(), 1, Integer::sum);
        }
    }

    ArrayNode hotSearches(int limit) {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(hotSearches.entrySet());
        Collections.reverse(list);
        list.sort(Comparator.comparing(e -> -e.getValue()));
        ArrayNode a = JSON.createArrayNode();
        for (Map.Entry<String, Integer> e : list) {
            if (a.size() < (limit <= 0 ? 10 : limit)) {
                a.add(e.getKey());
            }
        }
        return a;
    }

    /* ---------------- recommendations ---------------- */

    private ObjectNode recmdView(ObjectNode r) {
        ObjectNode v = view(r);
        v.set("job", view(job(text(r, "_job"))));
        v.set("recommender", user(text(r, "_recommender"), null));
        v.set("candidate", view(friends.get(text(r, "_candidate"))));
        return v;
    }

    String createRecmd(String caller, String u, JsonNode body) {
        own(caller, u);
        String jobId = text(body.path("job"), "jobId");
        ObjectNode j = job(jobId);
        if (!"IN_PROGRESS".equals(text(j, "jobStatus"))) {
            throw bad("职位已不在招聘中");
        }
        String candidateId = text(body.path("candidate"), "id");
        ObjectNode candidate = friends.get(candidateId);
        if (candidate == null || !u.equals(text(candidate, "_owner")) || candidate.get("deleted").asBoolean()) {
            throw notFound("好友", candidateId);
        }
        for (ObjectNode r : recmds.values()) {
            if (jobId.equals(text(r, "_job")) && candidateId.equals(text(r, "_candidate"))) {
                throw bad("已经向该职位推荐过此好友");
            }
        }
        long now = System.currentTimeMillis();
        ObjectNode r = JSON.createObjectNode();
        String id = newId("r");
        r.put("id", id);
        r.put("status", "APPROVE");
        r.put("comment", text(body, "comment"));
        r.put("createdAt", now);
        r.put("updatedAt", now);
        ObjectNode item = r.putArray("statusTrackingItems").addObject();
        item.put("key", "status");
        item.put("value", "APPROVE");
        item.put("comment", text(body, "comment"));
        r.put("_job", jobId);
        r.put("_recommender", u);
        r.put("_candidate", candidateId);
        recmds.put(id, r);
        j.put("tuijian", j.get("tuijian").asInt() + 1);
        j.put("hot", j.get("tuijian").asInt() >= 3);
        ObjectNode me = users.get(u);
        me.put("recmdCount", me.get("recmdCount").asInt() + 1);
        me.put("_lastRecmdDate", now);
        candidate.put("recmdCount", candidate.get("recmdCount").asInt() + 1);
        LOG.info("Recommendation " + id + ": " + u + " recommends " + candidateId + " for " + jobId);
        return id;
    }

    ArrayNode recmdCounts(List<String> jobIds) {
        ArrayNode a = JSON.createArrayNode();
        for (String jobId : jobIds) {
            ObjectNode s = a.addObject();
            s.put("jobId", jobId);
            s.put("count", recmds.values().stream().filter(r -> jobId.equals(text(r, "_job"))).count());
        }
        return a;
    }

    /** All of the job's recommendations to its publisher; to anyone else, only their own. */
    List<ObjectNode> recmdsOfJob(String caller, String jobId) {
        boolean owner = caller.equals(text(job(jobId), "_owner"));
        List<ObjectNode> list = newestFirst(recmds.values(), r -> jobId.equals(text(r, "_job"))
                && (owner || caller.equals(text(r, "_recommender"))));
        list.replaceAll(this::recmdView);
        return list;
    }

    List<ObjectNode> recmdsBy(String caller, String recommender) {
        own(caller, recommender);
        List<ObjectNode> list = newestFirst(recmds.values(), r -> recommender.equals(text(r, "_recommender")));
        list.replaceAll(this::recmdView);
        return list;
    }

    /** The job's publisher accepts (SUCCESS: the job is filled, the reward goes to the recommender) or rejects. */
    void updateRecmdStatus(String caller, String u, String id, String status, String comment) {
        own(caller, u);
        ObjectNode r = found(recmds.get(id), "推荐", id);
        ObjectNode j = job(text(r, "_job"));
        if (!u.equals(text(j, "_owner"))) {
            throw new ApiError(403, "DEFAULT", "只有职位发布者可以处理推荐");
        }
        String current = text(r, "status");
        if (!"IN_PROGRESS".equals(text(j, "jobStatus")) || !("APPROVE".equals(current) || "DRAFT".equals(current))
                || !("SUCCESS".equals(status) || "REJECT".equals(status))) {
            throw bad("推荐状态不能从 " + current + " 改为 " + status);
        }
        long now = System.currentTimeMillis();
        r.put("status", status);
        r.put("updatedAt", now);
        ObjectNode item = ((ArrayNode) r.get("statusTrackingItems")).addObject();
        item.put("key", "status");
        item.put("value", status);
        item.put("comment", comment);
        if ("SUCCESS".equals(status)) {
            j.put("jobStatus", "SUCCESS");
            int reward = j.get("reward").asInt();
            String recommender = text(r, "_recommender");
            ObjectNode friend = friends.get(text(r, "_candidate"));
            for (ObjectNode p : new ObjectNode[]{users.get(recommender), friend}) {
                p.put("earn", p.get("earn").asInt() + reward);
                p.put("recmdSuccessCount", p.get("recmdSuccessCount").asInt() + 1);
            }
            if (reward > 0) {
                transaction(u, "FROZEN_SPENT", reward, 0);
                transaction(recommender, "DEPOSIT", reward, reward);
            }
        }
        LOG.info("Recommendation " + id + " is now " + status + (comment == null ? "" : ": " + comment));
    }

    /* ---------------- resources and resumes ---------------- */

    ObjectNode addResource(String caller, String u, JsonNode body) {
        own(caller, u);
        ObjectNode r = JSON.createObjectNode();
        r.put("resourceId", newId("res"));
        r.put("name", text(body, "name"));
        r.put("mimeType", text(body, "mimeType"));
        r.put("size", body.path("size").asInt());
        r.put("userId", u);
        r.put("resourceURL", resourceUrl(r));
        resources.put(text(r, "resourceId"), r);
        return view(r);
    }

    ObjectNode uploadResource(String caller, String uid, String resourceId, String fileName, byte[] content) {
        own(caller, uid);
        ObjectNode r = resources.get(resourceId);
        if (r == null || !uid.equals(text(r, "userId"))) {
            throw notFound("资源", resourceId);
        }
        store(r, fileName, content);
        return view(r);
    }

    private void store(ObjectNode r, String fileName, byte[] content) {
        if (text(r, "name") == null) {
            r.put("name", fileName);
        }
        if (text(r, "mimeType") == null) {
            r.put("mimeType", mimeType(fileName));
        }
        r.put("size", content.length);
        contents.put(text(r, "resourceId"), content);
        LOG.info("Resource " + text(r, "resourceId") + " stored: " + fileName + ", " + content.length + " bytes");
    }

    String uploadError(String caller, String fileName, byte[] content) {
        ObjectNode r = addResource(caller, caller, JSON.createObjectNode().put("name", fileName).put("mimeType", "text/plain"));
        store(resources.get(text(r, "resourceId")), fileName, content);
        LOG.warning("Error report from " + caller + " stored as " + text(r, "resourceId"));
        return text(r, "resourceId");
    }

    /** The stored content and its record, for download; null if none was uploaded. */
    Map.Entry<ObjectNode, byte[]> content(String uid, String resourceId) {
        ObjectNode r = resources.get(resourceId);
        byte[] bytes = contents.get(resourceId);
        return r == null || bytes == null || !uid.equals(text(r, "userId")) ? null : Map.entry(r, bytes);
    }

    static String mimeType(String fileName) {
        String n = fileName == null ? "" : fileName.toLowerCase();
        Map<String, String> types = Map.of(".pdf", "application/pdf", ".doc", "application/msword",
                ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                ".txt", "text/plain", ".png", "image/png", ".jpg", "image/jpeg", ".jpeg", "image/jpeg");
        for (Map.Entry<String, String> t : types.entrySet()) {
            if (n.endsWith(t.getKey())) {
                return t.getValue();
            }
        }
        return "application/octet-stream";
    }

    String createResume(String caller, JsonNode body) {
        ObjectNode r = JSON.createObjectNode();
        r.put("resumeId", newId("cv"));
        r.put("name", text(body, "name"));
        r.put("updatedTime", System.currentTimeMillis());
        r.put("_owner", caller);
        resumes.put(text(r, "resumeId"), r);
        return text(r, "resumeId");
    }

    ObjectNode resume(String resumeId) {
        return view(found(resumes.get(resumeId), "简历", resumeId));
    }

    private ObjectNode ownResume(String caller, String resumeId) {
        ObjectNode r = found(resumes.get(resumeId), "简历", resumeId);
        if (!caller.equals(text(r, "_owner"))) {
            throw new ApiError(403, "DEFAULT", "无权修改简历 " + resumeId);
        }
        return r;
    }

    /** Links an existing resource, or records the file's name, type and size until its content comes. */
    ObjectNode addResourceInResume(String caller, String resumeId, JsonNode body) {
        ObjectNode r = ownResume(caller, resumeId);
        String resourceId = text(body, "resourceId");
        if (resourceId != null) {
            link(r, found(resources.get(resourceId), "资源", resourceId));
        } else {
            r.put("name", text(body, "name"));
            r.put("mimeType", text(body, "mimeType"));
            r.put("size", body.path("size").asInt());
            r.put("updatedTime", System.currentTimeMillis());
        }
        return view(r);
    }

    ObjectNode uploadResume(String caller, String resumeId, String fileName, byte[] content) {
        ObjectNode r = ownResume(caller, resumeId);
        ObjectNode res = resources.get(text(addResource(caller, caller, r), "resourceId"));
        store(res, fileName, content);
        link(r, res);
        return view(r);
    }

    private void link(ObjectNode resume, ObjectNode resource) {
        resume.put("resourceId", text(resource, "resourceId"));
        resume.put("name", text(resource, "name"));
        resume.put("mimeType", text(resource, "mimeType"));
        resume.put("size", resource.path("size").asInt());
        resume.put("resourceURL", resourceUrl(resource));
        resume.put("updatedTime", System.currentTimeMillis());
    }

    /** request: ask for the friend's resume; send: ask for an update; forward: send the file. */
    void emailResume(String caller, String resumeId, String kind, String forName) {
        ObjectNode r = found(resumes.get(resumeId), "简历", resumeId);
        ObjectNode u = found(users.get(caller), "用户", caller);
        String email = text(u, "email");
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw new ApiError(400, "BAD_EMAIL_ADDRESS", "请先在个人资料中填写正确的邮箱");
        }
        String upload = base + "/api/resume/" + resumeId;
        switch (kind) {
            case "request" -> mail(email, "请上传" + forName + "的简历",
                    "请将" + forName + "的简历作为附件回复本邮件（简历编号 " + resumeId + "，上传地址 " + upload + "）。");
            case "send" -> mail(email, "请更新简历",
                    "请将更新后的简历作为附件回复本邮件（简历编号 " + resumeId + "，上传地址 " + upload + "）。");
            case "forward" -> {
                if (text(r, "resourceURL") == null) {
                    throw bad("简历还没有上传文件");
                }
                mail(email, forName + "的简历", "简历 " + text(r, "name") + " 下载地址：" + text(r, "resourceURL"));
            }
            default -> throw notFound("接口", kind);
        }
    }

    /* ---------------- account ---------------- */

    private void transaction(String uid, String type, int amount, int effect) {
        ObjectNode t = JSON.createObjectNode();
        t.put("type", type);
        t.put("amount", amount);
        t.put("createdDate", System.currentTimeMillis());
        t.put("_user", uid);
        t.put("_effect", effect);
        transactions.add(t);
        LOG.info("Account " + uid + ": " + type + " " + amount + ", balance " + balance(uid));
    }

    int balance(String uid) {
        int sum = 0;
        for (ObjectNode t : transactions) {
            if (uid.equals(text(t, "_user"))) {
                sum += t.get("_effect").asInt();
            }
        }
        return sum;
    }

    List<ObjectNode> transactions(String caller, String uid) {
        own(caller, uid);
        List<ObjectNode> list = newestFirst(transactions, t -> uid.equals(text(t, "_user")));
        list.replaceAll(Store::view);
        return list;
    }

    ObjectNode deposit(String caller, String userId, JsonNode body) {
        own(caller, userId);
        int amount = body.path("amount").asInt();
        if (amount <= 0) {
            throw bad("充值金额必须大于0");
        }
        ObjectNode d = JSON.createObjectNode();
        d.put("id", newId("d"));
        d.put("amount", amount);
        d.put("status", "WAIT_PAY");
        d.put("createdDate", System.currentTimeMillis());
        d.put("_user", userId);
        deposits.put(text(d, "id"), d);
        return view(d);
    }

    ObjectNode deposit(String depositId) {
        return found(deposits.get(depositId), "充值单", depositId);
    }

    /** The payment's notice (Alipay's notify stand-in): the deposit is paid once and credits the account. */
    boolean payDeposit(String depositId) {
        ObjectNode d = deposit(depositId);
        if (!"WAIT_PAY".equals(text(d, "status"))) {
            return false;
        }
        d.put("status", "PAID");
        transaction(text(d, "_user"), "DEPOSIT", d.get("amount").asInt(), d.get("amount").asInt());
        return true;
    }

    ObjectNode withdraw(String caller, String uid, JsonNode body) {
        own(caller, uid);
        int amount = body.path("amount").asInt();
        String target = text(body, "targetAccount");
        if (isEmpty(target)) {
            throw bad("请填写提现账户");
        }
        if (amount <= 0 || amount > balance(uid)) {
            throw bad("提现金额必须大于0且不超过余额 " + balance(uid));
        }
        transaction(uid, "WITHDRAW", amount, -amount);
        ObjectNode w = JSON.createObjectNode();
        w.put("id", newId("w"));
        w.put("amount", amount);
        w.put("targetAccount", target);
        w.put("status", "PROCESSING");
        w.put("closeDate", System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
        return w;
    }
}
