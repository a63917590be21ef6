// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * call/…: app/net/api/CallApi through data/call/CallRemoteDataSource (whose method names differ
 * from the paths it calls), used by CallService's presenters: a 1:1 call's life on the server
 * ({@link Store#calls}), the relay of each side's SDP and ICE candidates, and the FCM pushes that
 * move the other side on (CallPushHandler: the "…_notification" push_keys); then the call
 * history (CallLogViewModel, the home screen's call tab). Settlement is PointModule's.
 */
final class CallModule {

    /** bean/CallLog.getLogDescription: voice, video, random-match voice. */
    static final Set<String> CALL_TYPES = Set.of("call", "call_video", "pair");
    /** How a call ended (see {@link Store.CallRecord#status}). */
    static final Set<String> STATUSES = Set.of("answer_call", "missed_call", "reject_call");

    private final BackendServer server;
    private final Store store;

    CallModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("call/getCallHistory", this::getCallHistory);
        server.route("call/startCall", this::startCall);
        server.route("call/answerCall", this::answerCall);
        server.route("call/cancelCall", this::cancelCall);
        server.route("call/rejectCall", this::rejectCall);
        server.route("call/callConnected", this::callConnected);
        server.route("call/endCall", this::endCall);
        server.route("call/updateSdpAndIceCandidates", this::updateSdpAndIceCandidates);
        server.route("call/getSdpAndIceCandidates", this::getSdpAndIceCandidates);
    }

    /**
     * POST form callee_user_id, call_type "call" or "call_video" (CallHeartbeatPresenter.onAnswer,
     * the caller's first step). The call is billed at the woman's rate for its type (the callee's
     * when neither is a woman); a man who pays with no points left is refused with
     * {@link Codes#POINTS_NOT_ENOUGH} (CallService: Call.Event.OUT_OF_POINTS). Queues
     * new_call_notification to the callee with what CallPushHandler.startIncomingCall reads (mute
     * "1" while the callee's reject_calling_until, in seconds, lies ahead). Answers the CallResult
     * {call_info: {call_id, ice_servers}}: no STUN/TURN server runs here, so the list is empty.
     */
    private JsonObject startCall(Request r) throws Refusal {
        Store.UserRecord caller = server.self(r);
        Store.UserRecord callee = store.users.get(r.requireString("callee_user_id"));
        if (callee == null || callee == caller) {
            throw new Refusal(Codes.NO_SUCH_USER, "找不到此用戶");
        }
        String callType = r.requireString("call_type");
        if (!callType.equals("call") && !callType.equals("call_video")) {
            throw Refusal.badParameter("call_type");
        }
        Store.UserRecord woman = "female".equals(caller.getString("gender")) && !"female".equals(callee.getString("gender")) ? caller : callee;
        Store.UserRecord man = woman == caller ? callee : caller;
        int rate = woman.getInt(callType.equals("call_video") ? "call_video_points_per_minute" : "call_points_per_minute");
        if ("male".equals(man.getString("gender")) && rate > 0 && man.getInt("points") <= 0) {
            throw new Refusal(Codes.POINTS_NOT_ENOUGH, "點數不足");
        }
        Store.CallRecord call = new Store.CallRecord(store.newCallId(), caller.id, callee.id, callType, store.clock.millis());
        call.pointsPerMinute = rate;
        store.calls.add(call);

        Map<String, String> push = push("new_call_notification", call);
        push.put("mute", callee.getLong("reject_calling_until") * 1000 > System.currentTimeMillis() ? "1" : "0");
        push.put("caller_user_id", caller.id);
        push.put("caller_nickname", caller.getString("nickname"));
        push.put("caller_profile_picture", caller.getString("profile_picture_thumbnail"));
        push.put("call_type", callType);
        push.put("points_per_minute", String.valueOf(rate));
        store.queuePush(callee.id, push);
        return callResult(call);
    }

    /**
     * POST form call_id (IncomingCallPresenter.onBusy: the callee accepts). Refused once the call
     * has ended (the caller cancelled first). Queues answer_call_notification to the caller, whose
     * CallService then makes the offer. Answers the CallResult as startCall does.
     */
    private JsonObject answerCall(Request r) throws Refusal {
        Store.CallRecord call = call(r);
        if (!call.calleeUserId.equals(r.userId)) {
            throw Refusal.badParameter("call_id");
        }
        if (call.status != null) {
            throw new Refusal(Codes.BAD_PARAMETERS, "通話已結束");
        }
        if (call.answeredAt == 0) {
            call.answeredAt = store.clock.millis();
            store.queuePush(call.callerUserId, push("answer_call_notification", call));
        }
        return callResult(call);
    }

    /**
     * POST form call_id (CallHeartbeatPresenter.onReject: the caller hangs up, or nobody answered
     * in 60 s). An unanswered call ends as "missed_call" and the callee gets
     * missed_call_notification (with caller_user_id and caller_nickname for MessageNotifier's
     * notice); an answered one ends as endCall ends it. Answers {}.
     */
    private JsonObject cancelCall(Request r) throws Refusal {
        Store.CallRecord call = call(r);
        if (!call.callerUserId.equals(r.userId)) {
            throw Refusal.badParameter("call_id");
        }
        if (call.status == null && call.answeredAt == 0) {
            Map<String, String> push = push("missed_call_notification", call);
            push.put("caller_user_id", call.callerUserId);
            push.put("caller_nickname", store.users.get(call.callerUserId).getString("nickname"));
            end(call, "missed_call", call.calleeUserId, push);
        } else if (call.status == null) {
            end(call, "answer_call", call.calleeUserId, push("end_call_notification", call));
        }
        return new JsonObject();
    }

    /**
     * POST form call_id (UserLookupPresenter.onReject: the callee declines while it rings). Ends
     * it as "reject_call"; the caller gets reject_call_notification. Answers {}.
     */
    private JsonObject rejectCall(Request r) throws Refusal {
        Store.CallRecord call = call(r);
        if (!call.calleeUserId.equals(r.userId)) {
            throw Refusal.badParameter("call_id");
        }
        if (call.status == null) {
            end(call, "reject_call", call.callerUserId, push("reject_call_notification", call));
        }
        return new JsonObject();
    }

    /** POST form call_id (TimedCallPresenter.onHangUp, on either side once the media is up). Answers {}. */
    private JsonObject callConnected(Request r) throws Refusal {
        Store.CallRecord call = party(r);
        if (call.connectedAt == 0) {
            call.connectedAt = store.clock.millis();
        }
        return new JsonObject();
    }

    /**
     * POST form call_id, points_insufficient "1"/"0" (the Offer, Incoming and Timed presenters'
     * onReject: either side hangs up, times out, fails, or the man's points ran out). The first
     * end of a call ends it ("answer_call" once answered, else "missed_call") and tells the other
     * side with end_call_notification; the other side's own endCall that follows changes nothing.
     * Answers {}.
     */
    private JsonObject endCall(Request r) throws Refusal {
        Store.CallRecord call = party(r);
        if (call.status == null) {
            call.pointsInsufficient = "1".equals(r.string("points_insufficient"));
            end(call, call.answeredAt > 0 ? "answer_call" : "missed_call", other(call, r.userId),
                    push("end_call_notification", call));
        }
        return new JsonObject();
    }

    /**
     * POST JSON {call_id, sdp, ice_candidates} (OfferPresenter.onIceCandidates: the local offer or
     * answer and the candidates gathered for it; ice_candidates is a JSON array as text, of
     * org.webrtc.IceCandidate's fields). Kept under the sender's role; the other side gets
     * call_sdp_ice_candidates_update_notification and fetches it. Answers {}.
     */
    private JsonObject updateSdpAndIceCandidates(Request r) throws Refusal {
        Store.CallRecord call = party(r);
        String sdp = r.requireString("sdp");
        String candidates = r.requireString("ice_candidates");
        try {
            JsonParser.parseString(candidates).getAsJsonArray();
        } catch (RuntimeException e) {
            throw Refusal.badParameter("ice_candidates");
        }
        JsonObject data = new JsonObject();
        data.addProperty("sdp", sdp);
        data.addProperty("ice_candidates", candidates);
        call.signalling.put(call.callerUserId.equals(r.userId) ? "caller" : "callee", data);
        if (call.status == null) {
            store.queuePush(other(call, r.userId), push("call_sdp_ice_candidates_update_notification", call));
        }
        return new JsonObject();
    }

    /**
     * GET ?call_id=…&call_role=caller|callee (OfferPresenter.onCallCreated asks for the other
     * side's role). Answers {sdp, ice_candidates} as that side sent them; refused before it has.
     */
    private JsonObject getSdpAndIceCandidates(Request r) throws Refusal {
        Store.CallRecord call = party(r);
        String role = r.requireString("call_role");
        if (!role.equals("caller") && !role.equals("callee")) {
            throw Refusal.badParameter("call_role");
        }
        JsonObject data = call.signalling.get(role);
        if (data == null) {
            throw new Refusal(Codes.BAD_PARAMETERS, "對方尚未送出連線資訊");
        }
        return data.deepCopy();
    }

    private Store.CallRecord call(Request r) throws Refusal {
        String id = r.requireString("call_id");
        for (Store.CallRecord call : store.calls) {
            if (call.id.equals(id)) {
                return call;
            }
        }
        throw Refusal.badParameter("call_id");
    }

    /** The call of call_id, which the caller of the request must be a side of. */
    private Store.CallRecord party(Request r) throws Refusal {
        Store.CallRecord call = call(r);
        if (!call.callerUserId.equals(r.userId) && !call.calleeUserId.equals(r.userId)) {
            throw Refusal.badParameter("call_id");
        }
        return call;
    }

    private static String other(Store.CallRecord call, String userId) {
        return call.callerUserId.equals(userId) ? call.calleeUserId : call.callerUserId;
    }

    private void end(Store.CallRecord call, String status, String tell, Map<String, String> push) {
        call.status = status;
        call.endedAt = store.clock.millis();
        store.queuePush(tell, push);
    }

    private static Map<String, String> push(String pushKey, Store.CallRecord call) {
        Map<String, String> push = new LinkedHashMap<>();
        push.put("push_key", pushKey);
        push.put("call_id", call.id);
        return push;
    }

    private static JsonObject callResult(Store.CallRecord call) {
        JsonObject info = new JsonObject();
        info.addProperty("call_id", call.id);
        info.add("ice_servers", new JsonArray());
        JsonObject out = new JsonObject();
        out.add("call_info", info);
        return out;
    }

    /**
     * GET ?count=…&now_page=… (CallLogViewModel asks for one page of 100 and collapses and filters
     * it itself). Answers a page of {call_history: [CallLog…], has_more}: the ended calls the caller
     * made or received, newest first, each under bean/CallLog.java's keys with the other party as
     * the friend (is_block: the caller blocks them).
     */
    private JsonObject getCallHistory(Request r) throws Refusal {
        List<Store.CallRecord> mine = new ArrayList<>();
        for (Store.CallRecord call : store.calls) {
            if (call.status != null && (call.callerUserId.equals(r.userId) || call.calleeUserId.equals(r.userId))) {
                mine.add(0, call);   // the later recorded first among equal start times
            }
        }
        mine.sort(Comparator.comparingLong((Store.CallRecord call) -> call.startedAt).reversed());
        List<JsonObject> logs = new ArrayList<>();
        for (Store.CallRecord call : mine) {
            Store.UserRecord friend = store.users.get(call.callerUserId.equals(r.userId) ? call.calleeUserId : call.callerUserId);
            JsonObject log = new JsonObject();
            log.addProperty("call_type", call.callType);
            log.addProperty("friend_user_id", friend.id);
            log.addProperty("friend_nickname", friend.getString("nickname"));
            log.addProperty("friend_profile_picture_thumbnail", friend.getString("profile_picture_thumbnail"));
            log.addProperty("caller_user_id", call.callerUserId);
            log.addProperty("callee_user_id", call.calleeUserId);
            log.addProperty("call_status", call.status);
            log.addProperty("timestamp", call.startedAt);
            log.addProperty("is_block", Store.of(store.blocks, r.userId).contains(friend.id));
            logs.add(log);
        }
        return r.page(logs, "call_history");
    }
}
