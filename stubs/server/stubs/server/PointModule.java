// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * point_transaction/…: the settlement of a call (app/points/PointsRepository.sendCallPoints /
 * redeemCallPoints), called by TimedCallPresenter when a call ends, by CallViewModel for the random
 * match, and by SplashActivity for a call left unsettled. The man (gender_int 1) sends: the points
 * leave his balance; the woman (gender_int 0) redeems: they are added to hers.
 */
final class PointModule {

    /** call_type: CallService/TimedCallPresenter "call" or "call_video"; CallViewModel "pair". */
    static final List<String> CALL_TYPES = Arrays.asList("call", "call_video", "pair");

    private final BackendServer server;
    private final Store store;

    PointModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("point_transaction/sendCallPoints", r -> settleCall(r, "send"));
        server.route("point_transaction/redeemCallPoints", r -> settleCall(r, "redeem"));
    }

    /**
     * POST JSON {call_id, call_type, amount, duration (seconds), points_per_minute}. Each side of a
     * call is settled once: a second send (or redeem) of the same call_id is refused with
     * {@link Codes#CALL_ALREADY_SETTLED}. A send larger than the balance is refused with
     * {@link Codes#POINTS_NOT_ENOUGH} and leaves the call unsettled. The amount is the app's own
     * (ceil or floor of duration × rate / 60); the server takes it as sent. Answers {points}: the
     * new balance (the callers don't read it).
     */
    JsonObject settleCall(Request r, String action) throws Refusal {
        String callId = r.requireString("call_id");
        String callType = r.requireString("call_type");
        if (!CALL_TYPES.contains(callType)) {
            throw Refusal.badParameter("call_type");
        }
        int amount = r.requireInt("amount");
        int duration = r.requireInt("duration");
        int rate = r.requireInt("points_per_minute");
        if (amount < 0) {
            throw Refusal.badParameter("amount");
        }
        if (duration < 0) {
            throw Refusal.badParameter("duration");
        }
        if (rate < 0) {
            throw Refusal.badParameter("points_per_minute");
        }

        String key = action + ":" + callId;
        if (store.callSettlements.containsKey(key)) {
            throw new Refusal(Codes.CALL_ALREADY_SETTLED, "此通話已結算");
        }
        Store.UserRecord u = server.self(r);
        if (action.equals("send")) {
            if (u.getInt("points") < amount) {
                throw new Refusal(Codes.POINTS_NOT_ENOUGH, "點數不足");
            }
            u.addToInt("points", -amount);
            u.addToInt("sent_points", amount);
        } else {
            u.addToInt("points", amount);
            u.addToInt("received_points", amount);
        }
        u.addToLong(callType.equals("call_video") ? "call_video_duration_summation" : "call_duration_summation", duration);

        Map<String, Object> settlement = new LinkedHashMap<>();
        settlement.put("call_id", callId);
        settlement.put("action", action);
        settlement.put("user_id", u.id);
        settlement.put("call_type", callType);
        settlement.put("amount", amount);
        settlement.put("duration", duration);
        settlement.put("points_per_minute", rate);
        settlement.put("time", System.currentTimeMillis());
        store.callSettlements.put(key, settlement);
        record(store, u.id, action.equals("send") ? "send_call_points" : "redeem_call_points",
                action.equals("send") ? -amount : amount, callId);

        JsonObject out = new JsonObject();
        out.addProperty("points", u.getInt("points"));
        return out;
    }

    /** Writes one point movement of a user (negative: points taken). */
    static void record(Store store, String userId, String type, int points, String callId) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("user_id", userId);
        t.put("type", type);
        t.put("points", points);
        if (callId != null) {
            t.put("call_id", callId);
        }
        t.put("time", store.clock.millis());
        store.pointTransactions.add(t);
    }
}
