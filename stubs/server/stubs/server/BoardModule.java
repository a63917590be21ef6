// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * board/{sort}: app/net/api/BoardApi through UserRepository.fetchUserPage, for the board's three
 * tabs (BoardPageFragment's tags). getNewFeed and getOnlineFeed list the other gender (the online
 * tab's empty texts: a woman finds no men online, a man no women), newest account first, without
 * private users. getTrackFeed, the users the caller follows (the tab reloads on syncLiking after a
 * follow), is relation/getLikings' list: RelationListModule answers it. Users who block each other
 * never see each other.
 */
final class BoardModule {

    /** How long after a user's last request the online feed still counts them as online. */
    static final long ONLINE_WINDOW_MS = 10 * 60 * 1000;

    private final BackendServer server;
    private final Store store;

    BoardModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("board/getNewFeed", r -> feed(r, false));
        server.route("board/getOnlineFeed", r -> feed(r, true));
    }

    /** GET ?count=…&now_page=… Answers a page of {user_infos: [User…], has_more}. */
    private JsonObject feed(Request r, boolean onlineOnly) throws Refusal {
        String gender = server.self(r).getString("gender");
        long now = System.currentTimeMillis();
        List<JsonObject> users = new ArrayList<>();
        for (Store.UserRecord u : store.users.values()) {
            String g = u.getString("gender");
            if (g == null || g.equals(gender) || u.id.equals(r.userId) || u.getInt("is_private") == 1
                    || store.blockedBetween(r.userId, u.id) || (onlineOnly && now - u.lastSeenAt > ONLINE_WINDOW_MS)) {
                continue;
            }
            users.add(UserFields.view(u, false));
        }
        Collections.reverse(users);
        return r.page(users, "user_infos");
    }
}
