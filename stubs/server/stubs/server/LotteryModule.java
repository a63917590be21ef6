// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * promote/getLotteryTimes and promote/randomLotteryPrizes: app/lottery/LotteryRepository, for
 * PickGameViewModel (the lucky bag, PickGameActivity, opened from the board's float button for a
 * man when promote/getPromotes lists a promotion of type "lottery").
 *
 * <p>The lottery is the promotion's own: beside bean/Promotion.java's keys the stored promotion
 * carries the lottery bean's (bean/PickGameResponse.java) keys as an operator sets them:
 * {@code lottery_times}, the chances every user has in that promotion, and {@code prizes}, the
 * prizes a draw picks from, each {prize_id, prize_name, points_metadata: {points}} (a prize named
 * "銘謝惠顧" is the no-prize draw; PickGameActivity.showPrize reads points_metadata of any other).
 * Chances left = lottery_times − the user's draws in that promotion; a draw picks one of the
 * prizes, each equally likely, spends one chance and credits its points.
 */
final class LotteryModule {

    /** PickGameActivity's own name for the no-prize draw. */
    static final String NO_PRIZE_NAME = "銘謝惠顧";

    private final BackendServer server;
    private final Store store;

    LotteryModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("promote/getLotteryTimes", this::getLotteryTimes);
        server.route("promote/randomLotteryPrizes", this::randomLotteryPrizes);
    }

    /** GET ?promote_id=… Answers {lottery_times}: the caller's chances left in that promotion. */
    JsonObject getLotteryTimes(Request r) throws Refusal {
        JsonObject promotion = lottery(r.requireString("promote_id"));
        JsonObject out = new JsonObject();
        out.addProperty("lottery_times", chancesLeft(promotion, r.userId));
        return out;
    }

    /**
     * GET ?promote_id=… With no chance left: refused ({@link Codes#BAD_PARAMETERS}; PickGameActivity
     * toasts the reason). Otherwise answers {lottery_times: the chances left after this draw,
     * prizes: [the prize drawn]} (PickGameActivity shows prizes[0]); its points go to the user's
     * points and the point records.
     */
    JsonObject randomLotteryPrizes(Request r) throws Refusal {
        String promoteId = r.requireString("promote_id");
        JsonObject promotion = lottery(promoteId);
        if (chancesLeft(promotion, r.userId) <= 0) {
            throw new Refusal(Codes.BAD_PARAMETERS, "本活動的抽獎次數已用完");
        }
        JsonArray prizes = promotion.getAsJsonArray("prizes");
        JsonObject prize = prizes.get(store.random.nextInt(prizes.size())).getAsJsonObject();
        store.lotteryDraws.computeIfAbsent(promoteId, k -> new HashMap<>()).merge(r.userId, 1, Integer::sum);

        int points = prize.has("points_metadata")
                ? prize.getAsJsonObject("points_metadata").get("points").getAsInt() : 0;
        if (points != 0) {
            server.self(r).addToInt("points", points);
            PointModule.record(store, r.userId, "lottery_prize", points, null);
        }

        JsonArray drawn = new JsonArray();
        drawn.add(prize.deepCopy());
        JsonObject out = new JsonObject();
        out.addProperty("lottery_times", chancesLeft(promotion, r.userId));
        out.add("prizes", drawn);
        return out;
    }

    /** The stored promotion of type "lottery" with that id, with at least one prize. */
    private JsonObject lottery(String promoteId) throws Refusal {
        for (JsonObject p : store.promotions) {
            if (promoteId.equals(string(p, "promote_id")) && "lottery".equals(string(p, "promote_type"))
                    && p.has("prizes") && p.getAsJsonArray("prizes").size() > 0) {
                return p;
            }
        }
        throw Refusal.badParameter("promote_id");
    }

    private int chancesLeft(JsonObject promotion, String userId) {
        int times = promotion.has("lottery_times") ? promotion.get("lottery_times").getAsInt() : 0;
        Map<String, Integer> draws = store.lotteryDraws.getOrDefault(string(promotion, "promote_id"), Map.of());
        return Math.max(times - draws.getOrDefault(userId, 0), 0);
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
