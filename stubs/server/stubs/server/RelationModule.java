// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonObject;

/**
 * relation/…: app/relation/RelationRepository (updateRelation, setLike, setBlock, getRelation),
 * called by the profile, search, chat room and match screens. Follows feed the board's track feed
 * and the fan-club topics; blocks hide users from each other's feeds.
 */
final class RelationModule {

    private final BackendServer server;
    private final Store store;

    RelationModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("relation/updateRelation", this::updateRelation);
        server.route("relation/getRelation", this::getRelation);
    }

    /**
     * POST form friend_user_id with "like" and/or "block" as "1" or "0" (a field left out is left
     * unchanged). A follow counts in the follower's liking_count and the followed user's
     * fans_count. Answers the relation as getRelation does.
     */
    JsonObject updateRelation(Request r) throws Refusal {
        Store.UserRecord friend = friend(r);
        Boolean like = flag(r, "like");
        Boolean block = flag(r, "block");
        if (like != null && like != Store.of(store.likes, r.userId).contains(friend.id)) {
            if (like) {
                Store.of(store.likes, r.userId).add(friend.id);
            } else {
                Store.of(store.likes, r.userId).remove(friend.id);
            }
            server.self(r).addToInt("liking_count", like ? 1 : -1);
            friend.addToInt("fans_count", like ? 1 : -1);
        }
        if (block != null) {
            if (block) {
                Store.of(store.blocks, r.userId).add(friend.id);
            } else {
                Store.of(store.blocks, r.userId).remove(friend.id);
            }
        }
        return relation(r.userId, friend.id);
    }

    /** GET ?friend_user_id=… Answers {friend_user_id, is_like, is_block} (RelationRepository reads the two flags). */
    JsonObject getRelation(Request r) throws Refusal {
        return relation(r.userId, friend(r).id);
    }

    private Store.UserRecord friend(Request r) throws Refusal {
        String id = r.requireString("friend_user_id");
        Store.UserRecord friend = store.users.get(id);
        if (friend == null || id.equals(r.userId)) {
            throw new Refusal(Codes.NO_SUCH_USER, "找不到此用戶");
        }
        return friend;
    }

    private static Boolean flag(Request r, String key) throws Refusal {
        if (!r.has(key)) {
            return null;
        }
        String v = r.requireString(key);
        if (!v.equals("0") && !v.equals("1")) {
            throw Refusal.badParameter(key);
        }
        return v.equals("1");
    }

    private JsonObject relation(String userId, String friendId) {
        JsonObject out = new JsonObject();
        out.addProperty("friend_user_id", friendId);
        out.addProperty("is_like", Store.of(store.likes, userId).contains(friendId));
        out.addProperty("is_block", Store.of(store.blocks, userId).contains(friendId));
        return out;
    }
}
