// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The random match (match/MatchService, app/match/PubNubCallSignaling). An app waits for a
 * partner only by subscribing on PubNub to "girlchat_pair_male" (gender_int 1) or
 * "girlchat_pair_female", beside its own "girlchat_call_&lt;user_id&gt;"; there is no REST call for
 * it. While the operator's switch is open (fast_pair_status 2), the server pairs the man and the
 * woman present longest on those channels ({@link PubNubRelay#present}), each once per stay there,
 * and publishes the pairing as the publisher "af_pair" on each one's call channel:
 * {result "0000", params {user_id, nickname, profile_picture_thumbnail (the other's), is_initiator
 * (the man: he makes the offer), call_id, pc_config {ice_servers: none, this server runs no
 * STUN/TURN}}}. The peers then publish their offer, answer, candidates and end_call on each other's
 * call channel themselves. The match is kept in {@link Store#calls} as a "pair" call from the man
 * to the woman, answered at the pairing (no ringing); call/endCall ends it.
 */
final class MatchModule {

    static final String PUBLISHER = "af_pair";
    static final String MEN = "girlchat_pair_male";
    static final String WOMEN = "girlchat_pair_female";

    private final BackendServer server;
    private final Store store;
    /** user_id → the start of the stay on its pair channel in which it was paired. */
    private final Map<String, Long> pairedStay = new HashMap<>();

    MatchModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** After CallModule: call/endCall of a call that is no match goes on to its earlier handler. */
    void register() {
        BackendServer.Handler earlier = server.handler("call/endCall");
        server.route("call/endCall", r -> endMatch(r, earlier));
        server.pubNub.onPoll(this::pairWaiting);
    }

    /** On each poll of a pair channel: pairs the waiting men and women, longest waiting first. */
    private void pairWaiting(Set<String> polled) {
        if (!polled.contains(MEN) && !polled.contains(WOMEN)) {
            return;
        }
        Map<String, JsonObject> pairings = new HashMap<>();   // call channel → pairing
        synchronized (store) {
            if (store.fastPairStatus != 2) {
                return;
            }
            Iterator<Map.Entry<String, Long>> men = waiting(MEN).iterator();
            Iterator<Map.Entry<String, Long>> women = waiting(WOMEN).iterator();
            while (men.hasNext() && women.hasNext()) {
                Map.Entry<String, Long> manStay = men.next();
                Map.Entry<String, Long> womanStay = women.next();
                String man = manStay.getKey();
                String woman = womanStay.getKey();
                pairedStay.put(man, manStay.getValue());
                pairedStay.put(woman, womanStay.getValue());
                long now = System.currentTimeMillis();
                Store.CallRecord call = new Store.CallRecord(store.newCallId(), man, woman, "pair", now);
                call.answeredAt = now;
                store.calls.add(call);
                pairings.put("girlchat_call_" + man, pairing(call.id, woman, true));
                pairings.put("girlchat_call_" + woman, pairing(call.id, man, false));
            }
        }
        pairings.forEach((channel, pairing) -> server.pubNub.publish(channel, pairing, PUBLISHER));
    }

    /** The users present on the channel and not yet paired in this stay there, with its start. */
    private List<Map.Entry<String, Long>> waiting(String channel) {
        List<Map.Entry<String, Long>> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : server.pubNub.present(channel).entrySet()) {
            if (store.users.containsKey(e.getKey()) && !e.getValue().equals(pairedStay.get(e.getKey()))) {
                out.add(e);
            }
        }
        return out;
    }

    private JsonObject pairing(String callId, String peerId, boolean initiator) {
        Store.UserRecord peer = store.users.get(peerId);
        JsonObject pcConfig = new JsonObject();
        pcConfig.add("ice_servers", new JsonArray());
        JsonObject params = new JsonObject();
        params.addProperty("user_id", peer.id);
        params.addProperty("nickname", orEmpty(peer.getString("nickname")));
        params.addProperty("profile_picture_thumbnail", orEmpty(peer.getString("profile_picture_thumbnail")));
        params.addProperty("is_initiator", initiator);
        params.addProperty("call_id", callId);
        params.add("pc_config", pcConfig);
        JsonObject pairing = new JsonObject();
        pairing.addProperty("result", Codes.OK);
        pairing.add("params", params);
        return pairing;
    }

    /**
     * POST form {call_id, points_insufficient} (CallViewModel.deleteMatch, both peers when a
     * connected match ends; points_insufficient not sent). Ends the match the caller took part in
     * (answer_call); a second end changes nothing. Answers nothing beside the result.
     */
    private JsonObject endMatch(Request r, BackendServer.Handler earlier) throws Refusal {
        String callId = r.requireString("call_id");
        for (Store.CallRecord call : store.calls) {
            if (call.id.equals(callId) && call.callType.equals("pair")) {
                if (!call.callerUserId.equals(r.userId) && !call.calleeUserId.equals(r.userId)) {
                    throw Refusal.badParameter("call_id");
                }
                if (call.status == null) {
                    call.endedAt = System.currentTimeMillis();
                    call.status = "answer_call";
                }
                return null;
            }
        }
        if (earlier == null) {
            throw Refusal.badParameter("call_id");
        }
        return earlier.handle(r);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
