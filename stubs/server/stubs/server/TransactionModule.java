// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * point_transaction/getPointTransactions: app/net/api/PointTransactionApi through
 * PointsRepository.fetchRecords and PointTransactionViewModel, for the "交易紀錄" pages
 * (TransactionPagerFragment: "gain" for everyone, "cost" for a man) and PayoutActivity's
 * "payout_cost" list. It lists the caller's point movements ({@link Store#pointTransactions},
 * written by {@link PointModule#record}), newest first, sorted into the types the app asks for:
 * <ul>
 *   <li>gain: the movements that added points (a call redeemed, the register bonus, a prize, ...);</li>
 *   <li>cost: the movements that took points, other than payouts (a call paid, a game's stake, ...);</li>
 *   <li>payout_cost: the payouts (a type naming "payout"; such a record may carry the
 *       cashout_amount_ntd that PayoutBean shows).</li>
 * </ul>
 */
final class TransactionModule {

    static final List<String> TYPES = List.of("gain", "cost", "payout_cost");

    private final BackendServer server;
    private final Store store;

    TransactionModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("point_transaction/getPointTransactions", this::getPointTransactions);
    }

    /**
     * GET ?point_transaction_type=gain|cost|payout_cost&count=…&now_page=… Answers a page of
     * {point_transactions: [Record…], has_more} (bean/transaction/Record.java): amount (the points
     * moved, without sign: the page tells the direction), timestamp (epoch ms),
     * point_transaction_reason, and what the row shows of the other side: call_metadata (with
     * the call's two users when the call is known, point_transaction_picture_thumbnail the other
     * one's picture), payout_metadata, or is_system 1 for a movement with no one on the other side.
     */
    JsonObject getPointTransactions(Request r) throws Refusal {
        String type = r.requireString("point_transaction_type");
        if (!TYPES.contains(type)) {
            throw Refusal.badParameter("point_transaction_type");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map<String, Object> t : store.pointTransactions) {
            if (r.userId.equals(t.get("user_id")) && type.equals(typeOf(t))) {
                rows.add(0, row(r.userId, t));
            }
        }
        return r.page(rows, "point_transactions");
    }

    /** The list a movement is shown in. */
    static String typeOf(Map<String, Object> t) {
        if (((String) t.get("type")).toLowerCase(Locale.ROOT).contains("payout")) {
            return "payout_cost";
        }
        return (Integer) t.get("points") > 0 ? "gain" : "cost";
    }

    private JsonObject row(String userId, Map<String, Object> t) {
        String type = (String) t.get("type");
        JsonObject out = new JsonObject();
        out.addProperty("amount", Math.abs((Integer) t.get("points")));
        out.addProperty("timestamp", (Long) t.get("time"));
        out.addProperty("point_transaction_reason", reason(type));
        Map<String, Object> settlement = t.get("call_id") == null ? null
                : store.callSettlements.get((type.startsWith("send") ? "send:" : "redeem:") + t.get("call_id"));
        if (settlement != null) {
            out.addProperty("point_transaction_reason", callReason((String) settlement.get("call_type")));
            JsonObject call = new JsonObject();
            call.addProperty("duration", (Integer) settlement.get("duration"));
            for (Store.CallRecord c : store.calls) {
                if (c.id.equals(t.get("call_id"))) {
                    addUser(call, "caller", c.callerUserId);
                    addUser(call, "callee", c.calleeUserId);
                    Store.UserRecord other = store.users.get(userId.equals(c.callerUserId) ? c.calleeUserId : c.callerUserId);
                    if (other != null && other.getString("profile_picture_thumbnail") != null) {
                        out.addProperty("point_transaction_picture_thumbnail", other.getString("profile_picture_thumbnail"));
                    }
                }
            }
            out.add("call_metadata", call);
        } else if (typeOf(t).equals("payout_cost")) {
            JsonObject payout = new JsonObject();
            if (t.get("cashout_amount_ntd") != null) {
                payout.addProperty("cashout_amount_ntd", String.valueOf(t.get("cashout_amount_ntd")));
            }
            out.add("payout_metadata", payout);
        } else {
            out.addProperty("is_system", 1);
        }
        return out;
    }

    private void addUser(JsonObject call, String role, String id) {
        Store.UserRecord u = store.users.get(id);
        call.addProperty(role + "_user_id", id);
        if (u != null) {
            call.addProperty(role + "_nickname", u.getString("nickname"));
        }
    }

    /** The words of a call's row; TransactionAdapter adds the length ("語音通話 2 分鐘 5 秒"). */
    private static String callReason(String callType) {
        switch (callType) {
            case "call_video":
                return "視訊通話";
            case "pair":
                return "隨機配對通話";
            default:
                return "語音通話";
        }
    }

    /** The words of a movement's row, by the type PointModule.record was given (the type itself if new). */
    private static String reason(String type) {
        switch (type) {
            case "register_free_points":
                return "註冊贈送點數";
            case "lottery_prize":
                return "抽獎獎勵";
            case "guess_game_stake":
                return "遊戲下注";
            case "guess_game_prize":
                return "遊戲獎金";
            case "purchase_points":
                return "購買點數";
            case "send_message":
                return "傳送訊息";
            case "receive_message":
                return "收到訊息";
            case "send_gift":
                return "送出禮物";
            case "receive_gift":
                return "收到禮物";
            case "send_unlock":
                return "解鎖訊息";
            case "receive_unlock":
                return "訊息被解鎖";
            case "unlock_content":
                return "解鎖相簿內容";
            case "redeem_unlock_content":
                return "相簿內容被解鎖";
            case "bidding_angel":
                return "出價成為守護者";
            default:
                return type;
        }
    }
}
