// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * gift/getGifts: GiftRemoteDataSource through GiftGroupCache and GiftViewModel, for the gift picker
 * of the chat room (GiftFragment) and of a call; point_transaction/sendGift: PointsRepository
 * .fetchPoints through GiftViewModel.sendGift (WebRtcCallActivity, a gift during a call). A gift
 * in a chat room goes through chat/addMessage instead ({@link ChatModule}). The catalogue is the
 * operator's data, seeded in the Store from {@link #GIFTS}.
 */
final class GiftModule {

    /** The operator's gift catalogue: type name, gift_id, gift_name, gift_points. */
    static final String[][] GIFTS = {
            {"熱門", "gift_rose", "玫瑰", "10"},
            {"熱門", "gift_heart", "愛心", "30"},
            {"熱門", "gift_kiss", "飛吻", "50"},
            {"熱門", "gift_cake", "蛋糕", "100"},
            {"豪華", "gift_ring", "鑽戒", "500"},
            {"豪華", "gift_car", "跑車", "1000"},
            {"豪華", "gift_castle", "城堡", "3000"},
    };

    private final BackendServer server;
    private final Store store;

    GiftModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("gift/getGifts", r -> getGifts());
        server.route("point_transaction/sendGift", this::sendGift);
    }

    /** The catalogue as bean/GiftGroup reads it: [{type_name, gift_infos: [bean/Gift…]}…]. */
    static List<JsonObject> catalogue() {
        Map<String, JsonObject> types = new LinkedHashMap<>();
        for (String[] g : GIFTS) {
            JsonObject type = types.computeIfAbsent(g[0], name -> {
                JsonObject t = new JsonObject();
                t.addProperty("type_name", name);
                t.add("gift_infos", new JsonArray());
                return t;
            });
            JsonObject gift = new JsonObject();
            gift.addProperty("gift_id", g[1]);
            gift.addProperty("gift_name", g[2]);
            gift.addProperty("gift_points", Integer.parseInt(g[3]));
            JsonArray rgba = new JsonArray();
            for (int c : new int[] {255, 228, 236, 255}) {
                rgba.add(c);
            }
            gift.add("background_rgba", rgba);
            type.getAsJsonArray("gift_infos").add(gift);
        }
        return new ArrayList<>(types.values());
    }

    /** GET. Answers {gift_types: [...]}. */
    private JsonObject getGifts() {
        JsonArray types = new JsonArray();
        for (JsonObject t : store.giftTypes) {
            types.add(t.deepCopy());
        }
        JsonObject out = new JsonObject();
        out.add("gift_types", types);
        return out;
    }

    /** The gift of the catalogue with that id; a refusal when there is none. */
    JsonObject gift(String giftId) throws Refusal {
        for (JsonObject t : store.giftTypes) {
            for (com.google.gson.JsonElement g : t.getAsJsonArray("gift_infos")) {
                if (g.getAsJsonObject().get("gift_id").getAsString().equals(giftId)) {
                    return g.getAsJsonObject().deepCopy();
                }
            }
        }
        throw Refusal.badParameter("gift_id");
    }

    /**
     * POST form {receiver_user_id, gift_id, gift_amount (the app sends the gift's points)}. The
     * sender pays the catalogue's price and the receiver gets it ({@link ChatModule#movePoints});
     * too few points: {@link Codes#POINTS_NOT_ENOUGH}. Answers {points}: the sender's balance.
     */
    private JsonObject sendGift(Request r) throws Refusal {
        Store.UserRecord receiver = store.users.get(r.requireString("receiver_user_id"));
        if (receiver == null || receiver.id.equals(r.userId)) {
            throw new Refusal(Codes.NO_SUCH_USER, "找不到此用戶");
        }
        JsonObject gift = gift(r.requireString("gift_id"));
        Store.UserRecord sender = server.self(r);
        ChatModule.movePoints(store, sender, receiver, gift.get("gift_points").getAsInt(), "gift", gift.get("gift_id").getAsString());
        sender.addToInt("sent_gift_count", 1);
        receiver.addToInt("gift_count", 1);
        JsonObject out = new JsonObject();
        out.addProperty("points", sender.getInt("points"));
        return out;
    }
}
