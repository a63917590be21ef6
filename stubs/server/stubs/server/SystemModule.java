// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * system_config/getSystemConfig (app/config/RemoteConfigSource), system_tracking/… (app/tracking/
 * TrackingRepository) and promote/getPromotes (app/lottery/LotteryRepository).
 */
final class SystemModule {

    static final int DEFAULT_CALL_POINTS_PER_MINUTE = 30;
    static final int DEFAULT_VIDEOCALL_POINTS_PER_MINUTE = 60;
    static final int DEFAULT_MESSAGE_POINTS_PER_TIME = 10;
    static final int REGISTER_FREE_POINTS = 100;
    /**
     * Config.Match: 0 hidden, 1 closed, 2 open (the random-match entrance on the board); open
     * until the operator sets another ({@link BackendServer#setFastPairStatus}).
     */
    static final int FAST_PAIR_STATUS = 2;

    private final BackendServer server;
    private final Store store;

    SystemModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("system_config/getSystemConfig", this::getSystemConfig);
        server.route("system_tracking/addActiveUserTracking", this::addActiveUserTracking);
        server.route("promote/getPromotes", this::getPromotes);
        server.route("system_tracking/addShareDeepLinkTracking", this::addShareDeepLinkTracking);
    }

    /**
     * GET, no token needed (StartFragment reads it before login). Answers {system_config: {…}}
     * with bean/Config.java's keys. phone_auth_way "custom" picks the app's own SMS login;
     * android_min_version_code 0 never asks for an update; fast_pair_metadata must be present
     * (Config.getMatchConfig dereferences it).
     */
    JsonObject getSystemConfig(Request r) {
        JsonObject c = new JsonObject();
        c.add("message_points_tiers", ints(5, 10, 15, 20, 30));
        c.add("content_points_tiers", ints(0, 10, 20, 50, 100));
        c.add("content_home_page_points_tiers", ints(10, 20, 50, 100, 200));
        c.add("content_video_points_tiers", ints(0, 20, 50, 100, 200));
        c.add("content_video_home_page_points_tiers", ints(20, 50, 100, 200, 300));
        c.add("call_points_tiers", ints(20, 30, 40, 50, 60));
        c.add("call_video_points_tiers", ints(40, 60, 80, 100, 120));
        c.addProperty("default_call_points_per_minute", DEFAULT_CALL_POINTS_PER_MINUTE);
        c.addProperty("default_videocall_points_per_minute", DEFAULT_VIDEOCALL_POINTS_PER_MINUTE);
        c.addProperty("register_free_points", REGISTER_FREE_POINTS);
        c.addProperty("android_min_version_code", 0);
        JsonObject match = new JsonObject();
        match.addProperty("description", "隨機配對，馬上找人聊天");
        c.add("fast_pair_metadata", match);
        c.addProperty("fast_pair_status", store.fastPairStatus);
        // BenefitFragment: cash = points × cashout_rate_ntd, at least min_cashout_points_ntd (NTD)
        c.addProperty("cashout_rate_ntd", 0.3);
        c.addProperty("min_cashout_points_ntd", 300);
        c.addProperty("phone_auth_way", "custom");
        c.addProperty("games_lobby_status", 0);
        c.addProperty("unlock_leaderboard", 1);
        c.addProperty("gift_leaderboard", 1);
        c.addProperty("daily_leaderboard", 1);
        JsonObject out = new JsonObject();
        out.add("system_config", c);
        return out;
    }

    /**
     * GET, no parameters (MainViewModel.saveLastOpenDate, once a day). Keeps a record of the user
     * being active that day; answers the bare envelope.
     */
    JsonObject addActiveUserTracking(Request r) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("type", "active_user");
        record.put("user_id", r.userId);
        record.put("date", LocalDate.now(ZoneId.of("Asia/Taipei")).toString());
        record.put("time", System.currentTimeMillis());
        store.trackingRecords.add(record);
        return new JsonObject();
    }

    /**
     * POST JSON {linker_user_id} (TrackingRepository.trackShareDeepLink, when a profile is shared:
     * UserProfileViewModel, and MyPageFragment.onShare through CallSettingsViewModel.cancelCall). Keeps a record of who shared whose profile; answers the bare envelope.
     */
    JsonObject addShareDeepLinkTracking(Request r) throws Refusal {
        String linked = r.requireString("linker_user_id");
        if (!store.users.containsKey(linked)) {
            throw new Refusal(Codes.NO_SUCH_USER, "找不到此用戶");
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("type", "share_deep_link");
        record.put("user_id", r.userId);
        record.put("linker_user_id", linked);
        record.put("time", System.currentTimeMillis());
        store.trackingRecords.add(record);
        return new JsonObject();
    }

    /**
     * GET ?promote_type=… (MainViewModel: "popup"; UserSearchViewModel: none, meaning all).
     * Answers {data_infos: [Promotion…]} (LotteryRepository.getPromotes reads data_infos), newest
     * first (MainViewModel shows the first popup; the board's banner pager opens on the first),
     * empty unless a test added some ({@link BackendServer#addPromotion}).
     */
    JsonObject getPromotes(Request r) {
        String type = r.string("promote_type");
        JsonArray list = new JsonArray();
        for (int i = store.promotions.size() - 1; i >= 0; i--) {
            JsonObject p = store.promotions.get(i);
            if (type == null || type.isEmpty()
                    || (p.has("promote_type") && type.equals(p.get("promote_type").getAsString()))) {
                list.add(p.deepCopy());
            }
        }
        JsonObject out = new JsonObject();
        out.add("data_infos", list);
        return out;
    }

    private static JsonArray ints(int... values) {
        JsonArray a = new JsonArray();
        for (int v : values) {
            a.add(v);
        }
        return a;
    }
}
