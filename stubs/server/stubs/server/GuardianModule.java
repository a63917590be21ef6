// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Guardians: relation/guardians (app/net/api/RelationApi.getGuardians through RelationRepository,
 * read by GuardViewModel for GuardFragment and for the guard avatar of the profile and the chat
 * room) and point_transaction/biddingAngel (PointTransactionApi through PointsRepository, from
 * GuardViewModel.bid). A user (the "angel") has at most one current guardian: the last winning
 * bidder, for {@link #GUARD_DAYS} days from the bid. Every earlier guardianship, outbid or run
 * out, is a past one.
 */
final class GuardianModule {

    /** How long a won bid keeps its bidder the guardian (the stub's choice; GuardFragment counts it down). */
    static final int GUARD_DAYS = 7;

    /** One guardianship of an angel; times in epoch seconds (bean/Guard's guardian_until). */
    static final class Guardianship {
        final String guardianUserId;
        final int bidPoints;
        long until;

        Guardianship(String guardianUserId, int bidPoints, long until) {
            this.guardianUserId = guardianUserId;
            this.bidPoints = bidPoints;
            this.until = until;
        }
    }

    private final BackendServer server;
    private final Store store;

    GuardianModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("relation/guardians", this::guardians);
        server.route("point_transaction/biddingAngel", this::biddingAngel);
    }

    /**
     * GET ?user_id=…&guardian_type=new|past[&count=…&now_page=…]. Answers {data: …} as
     * bean/GuardResult reads it: "new" gives {guardian_info} (left out when there is no current
     * guardian, which RelationRepository.getCurrentGuard turns into an empty stream); "past" a page
     * of {past_guardian_infos: [Guard…], has_more}, the latest ended first.
     */
    JsonObject guardians(Request r) throws Refusal {
        Store.UserRecord angel = user(r.requireString("user_id"));
        String type = r.requireString("guardian_type");
        JsonObject data;
        if (type.equals("new")) {
            data = new JsonObject();
            Guardianship current = current(store, angel.id);
            if (current != null) {
                data.add("guardian_info", view(store, current));
            }
        } else if (type.equals("past")) {
            List<JsonObject> past = new ArrayList<>();
            List<Guardianship> all = all(store, angel.id);
            Guardianship current = current(store, angel.id);
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i) != current) {
                    past.add(view(store, all.get(i)));
                }
            }
            data = r.page(past, "past_guardian_infos");
        } else {
            throw Refusal.badParameter("guardian_type");
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    /**
     * POST form angel_user_id, bidding_amount. The bid must be higher than the current guardian's
     * (any positive bid when there is none): else {@link Codes#BID_TOO_LOW} with the current
     * guardian in guardian_info (GuardFragment makes it current and suggests its bid + 100). Then
     * the bidder must have the points: else {@link Codes#POINTS_NOT_ENOUGH} (the quick top-up).
     * A won bid takes the points from the bidder (a "bidding_angel" point record; the angel earns
     * nothing: TransactionAdapter shows a guardian record under the angel's name, i.e. as the
     * bidder's), ends the current guardianship now and starts the bidder's. Answers {points: the
     * bidder's balance, guardian_info: the new guardian} (bean/BiddingResult).
     */
    JsonObject biddingAngel(Request r) throws Refusal {
        Store.UserRecord angel = user(r.requireString("angel_user_id"));
        if (angel.id.equals(r.userId)) {
            throw new Refusal(Codes.NO_SUCH_USER, "找不到此用戶");
        }
        int bid = r.requireInt("bidding_amount");
        if (bid <= 0) {
            throw Refusal.badParameter("bidding_amount");
        }
        Guardianship current = current(store, angel.id);
        if (current != null && bid <= current.bidPoints) {
            Refusal low = new Refusal(Codes.BID_TOO_LOW, "出價需高於目前守護者的 " + current.bidPoints + " 點");
            low.payload = new JsonObject();
            low.payload.add("guardian_info", view(store, current));
            throw low;
        }
        Store.UserRecord bidder = server.self(r);
        if (bidder.getInt("points") < bid) {
            throw new Refusal(Codes.POINTS_NOT_ENOUGH, "點數不足");
        }

        bidder.addToInt("points", -bid);
        bidder.addToInt("sent_points", bid);
        PointModule.record(store, bidder.id, "bidding_angel", -bid, null);
        store.pointTransactions.get(store.pointTransactions.size() - 1).put("angel_user_id", angel.id);
        long now = store.clock.millis() / 1000;
        if (current != null) {
            current.until = now;
        }
        Guardianship won = new Guardianship(bidder.id, bid, now + GUARD_DAYS * 24L * 3600);
        all(store, angel.id).add(won);

        JsonObject out = new JsonObject();
        out.addProperty("points", bidder.getInt("points"));
        out.add("guardian_info", view(store, won));
        return out;
    }

    /** The angel's current guardianship (the last one, if it has not run out), or null. */
    static Guardianship current(Store store, String angelId) {
        List<Guardianship> all = all(store, angelId);
        Guardianship last = all.isEmpty() ? null : all.get(all.size() - 1);
        return last != null && last.until > store.clock.millis() / 1000 ? last : null;
    }

    /** The angel's guardianships, oldest first. */
    static List<Guardianship> all(Store store, String angelId) {
        return store.guardianships.computeIfAbsent(angelId, k -> new ArrayList<>());
    }

    /** bean/Guard: the guardian's id, nickname and thumbnail as they are now, the bid and the end. */
    static JsonObject view(Store store, Guardianship g) {
        Store.UserRecord guardian = store.users.get(g.guardianUserId);
        JsonObject out = new JsonObject();
        out.addProperty("guardian_user_id", g.guardianUserId);
        out.addProperty("guardian_nickname", guardian.getString("nickname"));
        out.addProperty("guardian_profile_picture_thumbnail", guardian.getString("profile_picture_thumbnail"));
        out.addProperty("bid_points", g.bidPoints);
        out.addProperty("guardian_until", g.until);
        return out;
    }

    /** user_info's guardian_info (bean/User.guard): the current guardian, left out when none. */
    static void addGuardianInfo(Store store, Store.UserRecord angel, JsonObject userInfo) {
        Guardianship current = current(store, angel.id);
        if (current != null) {
            userInfo.add("guardian_info", view(store, current));
        }
    }

    private Store.UserRecord user(String id) throws Refusal {
        Store.UserRecord u = store.users.get(id);
        if (u == null) {
            throw new Refusal(Codes.NO_SUCH_USER, "找不到此用戶");
        }
        return u;
    }
}
