// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All state, in memory. The router runs every handler while holding this object's lock, so the
 * handlers read and write it freely.
 */
final class Store {

    /** A user: the profile under the JSON keys of bean/User.java, plus what only the server keeps. */
    static final class UserRecord {
        final String id;
        final String phoneNumber;
        /** Keys and value types as in bean/User.java's @SerializedName (see {@link UserFields}). */
        final JsonObject profile = new JsonObject();
        String fcmToken;
        String deviceModel;
        String loginTime;
        final long createdAt = System.currentTimeMillis();
        /** When the user's last authorized call came in (the online feed). */
        long lastSeenAt;

        UserRecord(String id, String phoneNumber) {
            this.id = id;
            this.phoneNumber = phoneNumber;
        }

        int getInt(String key) {
            return profile.has(key) && !profile.get(key).isJsonNull() ? profile.get(key).getAsInt() : 0;
        }

        long getLong(String key) {
            return profile.has(key) && !profile.get(key).isJsonNull() ? profile.get(key).getAsLong() : 0L;
        }

        String getString(String key) {
            return profile.has(key) && !profile.get(key).isJsonNull() ? profile.get(key).getAsString() : null;
        }

        void addToInt(String key, int delta) {
            profile.addProperty(key, getInt(key) + delta);
        }

        void addToLong(String key, long delta) {
            profile.addProperty(key, getLong(key) + delta);
        }
    }

    /** An SMS code sent to a phone number. */
    static final class SmsCode {
        final String code;
        final long expiresAt;

        SmsCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    /** A file the app uploaded (a profile picture, a voice intro, ...), served under /files/. */
    static final class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /**
     * A 1:1 call (or a random-match "pair" call) between two users, as the call endpoints keep it:
     * call/getCallHistory lists the ended ones. Times are epoch milliseconds; 0 for not yet.
     */
    static final class CallRecord {
        final String id;
        final String callerUserId;
        final String calleeUserId;
        /** The app's call_type: "call" (voice), "call_video" or "pair" (bean/CallLog). */
        final String callType;
        final long startedAt;
        long answeredAt;
        long endedAt;
        /**
         * How it ended, named as the push actions that tell of it ("answer_call", "missed_call",
         * "reject_call"; bean/CallLog tells "missed_call" apart); null while it is going on.
         */
        String status;
        /** The points per minute the call is billed at (call/startCall: the woman's rate for its type). */
        int pointsPerMinute;
        /** When call/callConnected first came (0: not yet). */
        long connectedAt;
        /** call/endCall's points_insufficient "1": the man's points ran out. */
        boolean pointsInsufficient;
        /** "caller" / "callee" → {sdp, ice_candidates} as that side last sent them (call/updateSdpAndIceCandidates). */
        final Map<String, JsonObject> signalling = new HashMap<>();

        CallRecord(String id, String callerUserId, String calleeUserId, String callType, long startedAt) {
            this.id = id;
            this.callerUserId = callerUserId;
            this.calleeUserId = calleeUserId;
            this.callType = callType;
            this.startedAt = startedAt;
        }
    }

    final SecureRandom random = new SecureRandom();
    /** The time of the records that rankings count by period ({@link BackendServer#setClock}). */
    Clock clock = Clock.systemUTC();

    /** user_id → user. */
    final Map<String, UserRecord> users = new LinkedHashMap<>();
    /** phone_number → user_id. */
    final Map<String, String> userIdByPhone = new HashMap<>();
    /** token (the "jwt" the app keeps and sends raw in `authorization`) → user_id. */
    final Map<String, String> userIdByToken = new HashMap<>();
    /** phone_number → the last code "sent" to it. */
    final Map<String, SmsCode> smsCodes = new HashMap<>();
    /** "send:<call_id>" / "redeem:<call_id>" → the settlement (user_id, amount, duration, ...). */
    final Map<String, Map<String, Object>> callSettlements = new LinkedHashMap<>();
    /** Point movements of every user, oldest first (for the transaction history later). */
    final List<Map<String, Object>> pointTransactions = new ArrayList<>();
    /** system_tracking records, oldest first. */
    final List<Map<String, Object>> trackingRecords = new ArrayList<>();
    /** user_id → the FCM pushes the server would have sent that user (data maps), oldest first. */
    final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    /** user_id → the users they follow, oldest first (relation/updateRelation "like"). */
    final Map<String, Set<String>> likes = new HashMap<>();
    /** user_id → the users they block (relation/updateRelation "block"). */
    final Map<String, Set<String>> blocks = new HashMap<>();
    /**
     * Promotions of promote/getPromotes, under bean/Promotion.java's keys; a "lottery" one also
     * under bean/PickGameResponse.java's (lottery_times, prizes: see {@link LotteryModule}).
     */
    final List<JsonObject> promotions = new ArrayList<>();
    /** promote_id → user_id → the draws that user made in that lottery. */
    final Map<String, Map<String, Integer>> lotteryDraws = new HashMap<>();
    /** The guess game's jackpot pool in points (see {@link GameModule}). */
    int guessGamePool;
    /** The nickname of the guess game's last pool-prize winner, or null. */
    String guessGameLastWinner;
    /** Calls, in the order they were recorded. */
    final List<CallRecord> calls = new ArrayList<>();
    /** system_config fast_pair_status (Config.Match: 0 hidden, 1 closed, 2 open), set by the operator. */
    int fastPairStatus = SystemModule.FAST_PAIR_STATUS;
    /** "files/<name>" → uploaded bytes. */
    final Map<String, StoredFile> files = new HashMap<>();
    /**
     * Profile contents (content/addLockMultipartContent), oldest first, under bean/Content.java's
     * keys (content_id, user_id, content_type, content_title, content_url, content_thumbnail_url,
     * content_points, use_type); is_lock, nickname and profile_picture_thumbnail are worked out
     * per viewer ({@link ContentModule}).
     */
    final List<JsonObject> contents = new ArrayList<>();
    /** user_id → the content_ids that user has unlocked (point_transaction/unLockContent). */
    final Map<String, Set<String>> unlockedContents = new HashMap<>();
    /** user/reportUser records, oldest first: reporter, reported user, reason, time. */
    final List<Map<String, Object>> userReports = new ArrayList<>();
    /** user_id → the invoice details of user/InvoiceInfo, under bean/Invoice.Info's keys. */
    final Map<String, JsonObject> invoices = new HashMap<>();
    /** user_id → the reason a deactivated account gave (account/deactivatedAccount). */
    final Map<String, String> deactivations = new LinkedHashMap<>();
    /** angel user_id → the guardianships won on that user, oldest first ({@link GuardianModule}). */
    final Map<String, List<GuardianModule.Guardianship>> guardianships = new HashMap<>();
    /** The users the operator banned ({@link BackendServer#banUser}): their user/… calls are refused with HTTP 403. */
    final Set<String> bannedUsers = new java.util.HashSet<>();
    /** room_id → a 1:1 chat room and its messages ({@link ChatModule}). */
    final Map<String, ChatModule.Room> chatRooms = new LinkedHashMap<>();
    /** message_id → the room it is in (the sender's mass copies: null). */
    final Map<String, ChatModule.Room> roomOfMessage = new HashMap<>();
    /** user_id → the mass messages that user sent (chat/addMassMessage), oldest first. */
    final Map<String, List<JsonObject>> massMessages = new HashMap<>();
    /** The gift catalogue of gift/getGifts: gift types (type_name, gift_infos), operator data. */
    final List<JsonObject> giftTypes = GiftModule.catalogue();
    long nextMessageNumber = 1;

    private long nextUserNumber = 100001;
    private long nextFileNumber = 1;
    private long nextCallNumber = 1;
    private long nextContentNumber = 1;

    String newUserId() {
        return Long.toString(nextUserNumber++);
    }

    String newCallId() {
        return "call-" + (nextCallNumber++);
    }

    String newContentId() {
        return "content-" + (nextContentNumber++);
    }

    /** An opaque token: 32 random bytes in URL-safe base64. */
    String newToken() {
        byte[] b = new byte[32];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    String newSmsCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    /** Keeps the bytes and answers their path relative to the server's base URL ("files/…"). */
    String storeFile(String extension, String contentType, byte[] bytes) {
        String path = "files/" + (nextFileNumber++) + "-" + Long.toHexString(random.nextLong() & 0xffffffffL) + "." + extension;
        files.put(path, new StoredFile(contentType, bytes));
        return path;
    }

    /** The users that user_id follows (or blocks: {@link #blocks}), created empty on first use. */
    static Set<String> of(Map<String, Set<String>> relation, String userId) {
        return relation.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** Either of the two blocks the other. */
    boolean blockedBetween(String a, String b) {
        return of(blocks, a).contains(b) || of(blocks, b).contains(a);
    }

    void queuePush(String userId, Map<String, String> data) {
        pushes.computeIfAbsent(userId, k -> new ArrayList<>()).add(data);
    }
    /** A product of the operator's catalogue (see {@link PurchaseModule}). */
    static final class ProductRecord {
        final String id;
        /** The group's product_type: PurchaseModule.IAB, WEB or SUBSCRIPTION. */
        final int type;
        final int points;
        /** NTD. */
        final int price;
        /** Offered alone where the app asks for is_basic 1. */
        final boolean basic;

        ProductRecord(String id, int type, int points, int price, boolean basic) {
            this.id = id;
            this.type = type;
            this.points = points;
            this.price = price;
            this.basic = basic;
        }
    }

    /** product_id → product, in the catalogue's order. */
    final Map<String, ProductRecord> products = new LinkedHashMap<>();
    /** Play purchase token → the product the app store says was paid (BackendServer.markPurchasePaid). */
    final Map<String, String> paidPurchases = new HashMap<>();
    /** Play purchase token → the crediting it got (user_id, product_id, order_id, points); once each. */
    final Map<String, Map<String, Object>> verifiedPurchases = new HashMap<>();
}
