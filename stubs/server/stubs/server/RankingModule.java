// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * ranking/getSweet, getTipper, getGift, getUnlock: app/net/api/RankingApi through RankRepository,
 * for RankActivity's tabs (RankFragment: 甜心榜, 帥帥榜, then 禮物榜 and 解鎖榜 when system_config's
 * gift_leaderboard / unlock_leaderboard are 1). Each board is counted from the point records
 * ({@link Store#pointTransactions}, written by {@link PointModule#record}) of the period asked for.
 * Which gender each board shows follows RankPagerFragment.updateItemClickEnabled, which lets a man
 * open the rows of the sweet, gift and unlock boards and a woman those of the tipper board:
 * <ul>
 *   <li>getSweet: women, by the points they earned from men: their gains of the earning types
 *       (redeem_call_points, and any gift or unlock type);</li>
 *   <li>getTipper: men, by the points they spent (every record that took points from them);</li>
 *   <li>getGift: women, by their gains of the gift types (a type naming "gift");</li>
 *   <li>getUnlock: women, by their gains of the unlock types (a type naming "unlock": the points
 *       paid to open their messages and contents).</li>
 * </ul>
 * Points a user was given or bought (register_free_points, purchases) earn no place.
 */
final class RankingModule {

    /** The periods of RankPagerFragment's radio buttons (日榜, 週榜, 月榜), in Taiwan's calendar. */
    static final ZoneId ZONE = ZoneId.of("Asia/Taipei");

    private final BackendServer server;
    private final Store store;

    RankingModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("ranking/getSweet", r -> board(r, "female", t -> gain(t) && (isGift(t) || isUnlock(t)
                || "redeem_call_points".equals(t.get("type")))));
        server.route("ranking/getTipper", r -> board(r, "male", t -> points(t) < 0));
        server.route("ranking/getGift", r -> board(r, "female", t -> gain(t) && isGift(t)));
        server.route("ranking/getUnlock", r -> board(r, "female", t -> gain(t) && isUnlock(t)));
    }

    /**
     * GET ?frequency=daily|weekly|monthly&count=…&now_page=… (today, this week from Monday, this
     * month from the 1st). Answers a page of {data_infos: [{top_points, user_info}…], has_more}
     * (bean/Rank.java): the users of that gender with points in the period, most first; of two
     * with the same points, the one who reached them first.
     */
    private JsonObject board(Request r, String gender, Predicate<Map<String, Object>> counts) throws Refusal {
        long from = periodStart(r.requireString("frequency"));
        Map<String, int[]> totals = new LinkedHashMap<>();
        Map<String, Long> reachedAt = new LinkedHashMap<>();
        for (Map<String, Object> t : store.pointTransactions) {
            long time = (Long) t.get("time");
            String userId = (String) t.get("user_id");
            Store.UserRecord u = store.users.get(userId);
            if (time < from || time > store.clock.millis() || u == null || !gender.equals(u.getString("gender"))
                    || !counts.test(t)) {
                continue;
            }
            totals.computeIfAbsent(userId, k -> new int[1])[0] += Math.abs(points(t));
            reachedAt.put(userId, time);
        }
        List<String> ranked = new ArrayList<>(totals.keySet());
        ranked.sort(Comparator.<String>comparingInt(id -> -totals.get(id)[0]).thenComparingLong(reachedAt::get));
        List<JsonObject> rows = new ArrayList<>();
        for (String id : ranked) {
            JsonObject row = new JsonObject();
            row.addProperty("top_points", totals.get(id)[0]);
            row.add("user_info", UserFields.view(store.users.get(id), false));
            rows.add(row);
        }
        return r.page(rows, "data_infos");
    }

    /** The first millisecond of the period that contains the store's now. */
    private long periodStart(String frequency) throws Refusal {
        LocalDate today = Instant.ofEpochMilli(store.clock.millis()).atZone(ZONE).toLocalDate();
        LocalDate first;
        switch (frequency) {
            case "daily":
                first = today;
                break;
            case "weekly":
                first = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
                break;
            case "monthly":
                first = today.withDayOfMonth(1);
                break;
            default:
                throw Refusal.badParameter("frequency");
        }
        return first.atStartOfDay(ZONE).toInstant().toEpochMilli();
    }

    private static int points(Map<String, Object> t) {
        return (Integer) t.get("points");
    }

    private static boolean gain(Map<String, Object> t) {
        return points(t) > 0;
    }

    private static boolean isGift(Map<String, Object> t) {
        return ((String) t.get("type")).toLowerCase(Locale.ROOT).contains("gift");
    }

    private static boolean isUnlock(Map<String, Object> t) {
        return ((String) t.get("type")).toLowerCase(Locale.ROOT).contains("unlock");
    }
}
