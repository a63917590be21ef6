// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers (the Retrofit interfaces in
// app/net/api, the generic v1/{module}/{path} calls through AccountApi, the beans' @SerializedName
// fields and the keys the app sends), not from the real server. Plain JDK HttpServer and Gson;
// all state in memory.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server: {@link #start()} binds 127.0.0.1 on a free port; {@link #baseUrl()} is what the app's
 * API setting (system property app.api.url) gets; {@link #stop()} ends it.
 *
 * <p>Every call is {@code /v1/{module}/{path}} (Retrofit sends both "/v1/…" and base-relative
 * "v1/…"; anything before the "v1" segment is ignored). Answers are the envelope that
 * WrapperResponseBodyConverter reads: {"result": "0000", …payload beside it…}, or
 * {"result": code, "reason": text} for a refusal ({@link Codes}). Calls other than
 * {@link #PUBLIC_CALLS} carry the token from account/phoneLogin raw in the `authorization` header
 * (ApiClient.headerInterceptor); a missing or unknown one is refused with
 * {@link Codes#SESSION_EXPIRED}, a banned user's user/… calls with HTTP 403 ({@link #banUser}).
 * Uploaded files are served back under /files/.
 */
public final class BackendServer implements AutoCloseable {

    static final Logger LOG = Logger.getLogger("stubs.server");

    /** The calls that need no token: asking for and checking the SMS code, and the config. */
    static final List<String> PUBLIC_CALLS = List.of(
            "account/phoneAuth", "account/phoneLogin", "system_config/getSystemConfig");

    /** One endpoint: answers the payload that goes beside "result": "0000", or throws a refusal. */
    interface Handler {
        JsonObject handle(Request request) throws Refusal;
    }

    private static final class Route {
        final boolean needsToken;
        final Handler handler;

        Route(boolean needsToken, Handler handler) {
            this.needsToken = needsToken;
            this.handler = handler;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    /** PubNub's calls (its own paths, answered before the v1 routing); modules publish through it. */
    final PubNubRelay pubNub = new PubNubRelay(this);
    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;

    // ---- starting and stopping ----

    /** Starts a server on 127.0.0.1 at a free port. */
    public static BackendServer start() {
        return start(0);
    }

    /** Starts a server on 127.0.0.1 at the given port (0: a free one). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("backend replacement: cannot bind 127.0.0.1:" + port, e);
        }
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        AtomicInteger threadNumber = new AtomicInteger();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-" + threadNumber.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";

        new AccountModule(this).register();
        new UserModule(this).register();
        new SystemModule(this).register();
        new PointModule(this).register();
        new RelationModule(this).register();
        new BoardModule(this).register();
        new RankingModule(this).register();
        new SearchModule(this).register();
        new LotteryModule(this).register();
        new GameModule(this).register();
        new CallModule(this).register();
        new ContentModule(this).register();
        new TransactionModule(this).register();
        new RelationListModule(this).register();
        new InvoiceModule(this).register();
        new GuardianModule(this).register();
        new PurchaseModule(this).register();
        new MatchModule(this).register();
        new ChatModule(this).register();
        new GiftModule(this).register();

        http.start();
        LOG.info("backend replacement listening at " + baseUrl);
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return baseUrl;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    @Override
    public void close() {
        stop();
    }

    /** Runs the server alone: optional argument the port (default: a free one). */
    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.baseUrl());
        System.out.flush();
        new CountDownLatch(1).await();
    }

    // ---- stub-only hooks (tests and the run command) ----

    /** The last SMS code "sent" to that number (what the SMS gateway would have delivered), or null. */
    public String lastSmsCode(String phoneNumber) {
        synchronized (store) {
            Store.SmsCode c = store.smsCodes.get(AccountModule.normalizePhone(phoneNumber));
            return c == null ? null : c.code;
        }
    }

    /** The user_id registered with that phone number, or null. */
    public String userIdOfPhone(String phoneNumber) {
        synchronized (store) {
            return store.userIdByPhone.get(AccountModule.normalizePhone(phoneNumber));
        }
    }

    /** A copy of the user's profile as its owner sees it (user_info), or null. */
    public JsonObject userInfo(String userId) {
        synchronized (store) {
            Store.UserRecord u = store.users.get(userId);
            return u == null ? null : UserFields.view(u, true);
        }
    }

    /** The FCM token the user's app last registered (user/updateUserInfo fcm_token), or null. */
    public String fcmToken(String userId) {
        synchronized (store) {
            Store.UserRecord u = store.users.get(userId);
            return u == null ? null : u.fcmToken;
        }
    }

    /** Adds (or with a negative delta takes) points; answers the new balance. */
    public int addPoints(String userId, int delta) {
        synchronized (store) {
            Store.UserRecord u = store.users.get(userId);
            if (u == null) {
                throw new IllegalArgumentException("no user " + userId);
            }
            u.addToInt("points", delta);
            return u.getInt("points");
        }
    }

    /** Hands over and forgets the FCM pushes queued for the user (data maps), oldest first. */
    public List<Map<String, String>> takePushes(String userId) {
        synchronized (store) {
            List<Map<String, String>> queued = store.pushes.remove(userId);
            return queued == null ? new ArrayList<>() : queued;
        }
    }

    /**
     * Queues an FCM push (its data map) for the user, as the server's own sending would; a test or
     * the run command delivers it to the app's messaging service.
     */
    public void queuePush(String userId, Map<String, String> data) {
        synchronized (store) {
            store.queuePush(userId, new LinkedHashMap<>(data));
        }
    }

    /** The PubNub channels whose FCM payloads reach the device with that FCM token (none: empty). */
    public java.util.Set<String> pushChannels(String deviceToken) {
        return pubNub.pushChannels(deviceToken);
    }

    /** A copy of the tracking records, oldest first. */
    public List<Map<String, Object>> trackingRecords() {
        synchronized (store) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : store.trackingRecords) {
                out.add(new LinkedHashMap<>(r));
            }
            return out;
        }
    }

    /**
     * The clock of the point records and of the ranking periods (null: the system's), so that a
     * test can settle calls on given days and read the daily, weekly and monthly boards after.
     */
    public void setClock(java.time.Clock clock) {
        synchronized (store) {
            store.clock = clock == null ? java.time.Clock.systemUTC() : clock;
        }
    }

    /** Adds a promotion for promote/getPromotes, under bean/Promotion.java's keys. */
    public void addPromotion(JsonObject promotion) {
        synchronized (store) {
            store.promotions.add(promotion.deepCopy());
        }
    }

    /**
     * Records an ended call between two users, for call/getCallHistory: a seeding hook for tests
     * (the call endpoints, call/startCall, answerCall, endCall, …, keep calls in this same shape):
     * callType "call", "call_video" or
     * "pair"; status "answer_call", "missed_call" or "reject_call"; times in epoch ms, answeredAt 0
     * when it was never answered. Answers the call_id.
     */
    public String recordCall(String callerUserId, String calleeUserId, String callType, String status,
                             long startedAt, long answeredAt, long endedAt) {
        synchronized (store) {
            if (!store.users.containsKey(callerUserId) || !store.users.containsKey(calleeUserId)) {
                throw new IllegalArgumentException("no user " + callerUserId + " or " + calleeUserId);
            }
            if (!CallModule.CALL_TYPES.contains(callType) || !CallModule.STATUSES.contains(status)) {
                throw new IllegalArgumentException("call " + callType + " " + status);
            }
            Store.CallRecord call = new Store.CallRecord(store.newCallId(), callerUserId, calleeUserId, callType, startedAt);
            call.answeredAt = answeredAt;
            call.endedAt = endedAt;
            call.status = status;
            store.calls.add(call);
            return call.id;
        }
    }

    /**
     * A call as the call endpoints keep it (caller_user_id, callee_user_id, call_type, status,
     * points_per_minute, answered, connected, ended, points_insufficient), or null.
     */
    public JsonObject call(String callId) {
        synchronized (store) {
            for (Store.CallRecord c : store.calls) {
                if (c.id.equals(callId)) {
                    JsonObject out = new JsonObject();
                    out.addProperty("caller_user_id", c.callerUserId);
                    out.addProperty("callee_user_id", c.calleeUserId);
                    out.addProperty("call_type", c.callType);
                    out.addProperty("status", c.status);
                    out.addProperty("points_per_minute", c.pointsPerMinute);
                    out.addProperty("answered", c.answeredAt > 0);
                    out.addProperty("connected", c.connectedAt > 0);
                    out.addProperty("ended", c.endedAt > 0);
                    out.addProperty("points_insufficient", c.pointsInsufficient);
                    return out;
                }
            }
            return null;
        }
    }

    /**
     * The operator's switch of the random match (system_config fast_pair_status: 0 hidden, 1
     * closed, 2 open), which the operator's console would set; the default is open.
     */
    public void setFastPairStatus(int status) {
        if (status < 0 || status > 2) {
            throw new IllegalArgumentException("fast_pair_status " + status);
        }
        synchronized (store) {
            store.fastPairStatus = status;
        }
    }

    /**
     * The operator's side of admin rights: sets the user's admin_level ("admin", "pm", "broker"
     * count as admin for User.isAdmin and user/reviewUser; "user" is none).
     */
    public void setAdminLevel(String userId, String level) {
        synchronized (store) {
            Store.UserRecord u = store.users.get(userId);
            if (u == null) {
                throw new IllegalArgumentException("no user " + userId);
            }
            u.profile.addProperty("admin_level", level);
        }
    }

    /** A copy of the user/reportUser reports, oldest first. */
    public List<Map<String, Object>> userReports() {
        synchronized (store) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : store.userReports) {
                out.add(new LinkedHashMap<>(r));
            }
            return out;
        }
    }

    /** The reason the user gave when deactivating the account (account/deactivatedAccount), or null. */
    public String deactivationReason(String userId) {
        synchronized (store) {
            return store.deactivations.get(userId);
        }
    }

    /**
     * The app store's answer for a Play purchase token: paid, for that product of the catalogue
     * (purchase/verifyGooglePurchasePoint refuses any token not marked here).
     */
    public void markPurchasePaid(String purchaseToken, String productId) {
        synchronized (store) {
            if (!store.products.containsKey(productId)) {
                throw new IllegalArgumentException("no product " + productId);
            }
            store.paidPurchases.put(purchaseToken, productId);
        }
    }

    /** The user's company_code (the operator's agency; "000" is the app's own), as the console sets it. */
    public void setCompanyCode(String userId, String companyCode) {
        synchronized (store) {
            Store.UserRecord u = store.users.get(userId);
            if (u == null) {
                throw new IllegalArgumentException("no user " + userId);
            }
            u.profile.addProperty("company_code", companyCode);
        }
    }

    /**
     * The operator's review of the payout account a user submitted (payout_info_need_review 1):
     * approved or rejected now, as the console would record it.
     */
    public void reviewPayoutInfo(String userId, boolean approved) {
        synchronized (store) {
            Store.UserRecord u = store.users.get(userId);
            if (u == null) {
                throw new IllegalArgumentException("no user " + userId);
            }
            u.profile.addProperty("payout_info_need_review", 0);
            u.profile.addProperty("payout_info_review_time", System.currentTimeMillis() / 1000);
            u.profile.addProperty("payout_info_rejected", approved ? 0 : 1);
        }
    }


    /**
     * The operator bans the user (the operator's console would): the user's later calls of the user
     * module (user/…, the profile calls through which the app learns of it: MainActivity.handleError
     * reads MainViewModel.registerFcmToken's user/updateUserInfo) are refused with HTTP 403
     * ({@link Codes#ACCOUNT_BANNED}). Other calls still answer: that one is zipped with
     * promote/getPromotes, whose failure would drop it before MainActivity sees it.
     */
    public void banUser(String userId) {
        synchronized (store) {
            store.bannedUsers.add(userId);
        }
    }

    /**
     * The operator's review rejects the user's profile picture (field "profile_picture") or nickname
     * ("nickname"): user_info then carries &lt;field&gt;_rejected 1 and &lt;field&gt;_reject_reason, which
     * UserRemoteDataSource.updateUser turns into ServerException 101 / 102, until the user sends a
     * new one (user/updateUserInfo clears the flag).
     */
    public void rejectProfileField(String userId, String field, String reason) {
        if (!field.equals("profile_picture") && !field.equals("nickname")) {
            throw new IllegalArgumentException("no review of " + field);
        }
        synchronized (store) {
            Store.UserRecord u = store.users.get(userId);
            if (u == null) {
                throw new IllegalArgumentException("no user " + userId);
            }
            u.profile.addProperty(field + "_rejected", 1);
            u.profile.addProperty(field + "_reject_reason", reason);
        }
    }

    // ---- routing ----

    /** Registers "module/path"; needsToken false only for {@link #PUBLIC_CALLS}. */
    void route(String moduleAndPath, Handler handler) {
        routes.put(moduleAndPath, new Route(!PUBLIC_CALLS.contains(moduleAndPath), handler));
    }

    /** The handler registered for "module/path", or null (for a module that extends an endpoint). */
    Handler handler(String moduleAndPath) {
        Route route = routes.get(moduleAndPath);
        return route == null ? null : route.handler;
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            List<String> segments = new ArrayList<>();
            for (String s : rawPath(ex.getRequestURI()).split("/")) {
                if (!s.isEmpty()) {
                    segments.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                }
            }
            if (!segments.isEmpty() && segments.get(0).equals("files")) {
                serveFile(ex, String.join("/", segments));
                return;
            }
            if (PubNubRelay.serves(segments)) {
                pubNub.exchange(ex, segments);
                return;
            }
            int v1 = segments.indexOf("v1");
            if (v1 < 0 || segments.size() < v1 + 3) {
                refuse(ex, new Refusal(Codes.NO_SUCH_API, "找不到此功能", 404));
                return;
            }
            String module = segments.get(v1 + 1);
            String path = String.join("/", segments.subList(v1 + 2, segments.size()));
            Route route = routes.get(module + "/" + path);
            if (route == null) {
                LOG.warning("no such call: " + ex.getRequestMethod() + " " + ex.getRequestURI());
                refuse(ex, new Refusal(Codes.NO_SUCH_API, "找不到此功能", 404));
                return;
            }

            Request request = new Request(ex.getRequestMethod(), module, path,
                    Request.lowerCaseHeaders(ex.getRequestHeaders()));
            request.addUrlEncoded(ex.getRequestURI().getRawQuery());
            request.addBody(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
            LOG.fine(() -> request.method + " " + module + "/" + path + " " + request.describe());

            JsonObject payload;
            synchronized (store) {
                if (route.needsToken) {
                    request.userId = userOfToken(request);
                    if (request.userId == null) {
                        throw new Refusal(Codes.SESSION_EXPIRED, "登入已過期，請重新登入");
                    }
                    if (module.equals("user") && store.bannedUsers.contains(request.userId)) {
                        throw new Refusal(Codes.ACCOUNT_BANNED, "此帳號已被停權", 403);
                    }
                    store.users.get(request.userId).lastSeenAt = System.currentTimeMillis();
                }
                payload = route.handler.handle(request);
            }
            JsonObject out = new JsonObject();
            out.addProperty("result", Codes.OK);
            if (payload != null) {
                for (Map.Entry<String, JsonElement> e : payload.entrySet()) {
                    out.add(e.getKey(), e.getValue());
                }
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Refusal r) {
            LOG.fine(() -> "refused " + ex.getRequestURI() + ": " + r.code + " " + r.reason);
            refuse(ex, r);
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, "failed: " + ex.getRequestURI(), e);
            refuse(ex, new Refusal(Codes.SERVER_ERROR, "伺服器錯誤", 500));
        } finally {
            ex.close();
        }
    }

    /**
     * The path as sent. A request line "//v1/…" parses as authority "v1" plus path "/…", so an
     * authority without a scheme goes back in front of the path.
     */
    private static String rawPath(URI uri) {
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (uri.getScheme() == null && uri.getRawAuthority() != null) {
            path = "/" + uri.getRawAuthority() + path;
        }
        return path;
    }

    /** The user of the raw token in `authorization` ("Bearer …" is taken too), or null. */
    String userOfToken(Request request) {
        String token = tokenOf(request);
        return token == null ? null : store.userIdByToken.get(token);
    }

    static String tokenOf(Request request) {
        String token = request.header("authorization");
        if (token == null || token.trim().isEmpty()) {
            return null;
        }
        token = token.trim();
        return token.regionMatches(true, 0, "Bearer ", 0, 7) ? token.substring(7).trim() : token;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        Store.StoredFile file;
        synchronized (store) {
            file = store.files.get(path);
        }
        if (file == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, file.contentType, file.bytes);
        }
    }

    private static void refuse(HttpExchange ex, Refusal r) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("result", r.code);
        out.addProperty("reason", r.reason);
        if (r.payload != null) {
            for (Map.Entry<String, JsonElement> e : r.payload.entrySet()) {
                out.add(e.getKey(), e.getValue());
            }
        }
        send(ex, r.httpStatus, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream body = in) {
            return body.readAllBytes();
        }
    }

    // ---- helpers for the modules ----

    /** The user of an authorized request (the router has checked the token). */
    Store.UserRecord self(Request request) {
        return store.users.get(request.userId);
    }

    /** The absolute address of a stored file ("files/…" → "http://127.0.0.1:PORT/files/…"). */
    String fileUrl(String relativePath) {
        return baseUrl + relativePath;
    }
}
