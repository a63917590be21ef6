// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * call/…: app/net/api/CallApi through data/call/CallRemoteDataSource. For now the call history
 * (CallLogViewModel, the home screen's call tab) of the calls in {@link Store#calls}; the calls
 * themselves come with a later issue (until then {@link BackendServer#recordCall} stands in).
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
