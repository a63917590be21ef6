// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * relation/getLikings, getFans, getBlockedUsers: app/relation/RelationRepository.fetchUsers through
 * RelationListViewModel.loadByTab, for my page's lists (RelationFragment: 關注, 粉絲, 封鎖名單; the
 * follows and blocks tabs reload on syncLiking after a change on a profile). Read from the
 * relations {@link RelationModule} keeps ({@link Store#likes}, {@link Store#blocks}).
 */
final class RelationListModule {

    private final BackendServer server;
    private final Store store;

    RelationListModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("relation/getLikings", this::getLikings);
        server.route("board/getTrackFeed", this::getLikings);   // the board's track feed: the same list
        server.route("relation/getFans", this::getFans);
        server.route("relation/getBlockedUsers", this::getBlockedUsers);
    }

    /**
     * GET ?count=…&now_page=… Answers a page of {user_infos: [User…], has_more}: the users the
     * caller follows, latest follow first, as the track feed lists them (without users either of
     * the two blocks).
     */
    JsonObject getLikings(Request r) throws Refusal {
        List<JsonObject> users = new ArrayList<>();
        for (String id : Store.of(store.likes, r.userId)) {
            if (!store.blockedBetween(r.userId, id)) {
                users.add(UserFields.view(store.users.get(id), false));
            }
        }
        Collections.reverse(users);
        return r.page(users, "user_infos");
    }

    /**
     * GET ?count=…&now_page=… Answers a page of {user_infos, has_more}: the users who follow the
     * caller (newest account first; the store keeps no time of a follow), without users either of
     * the two blocks.
     */
    JsonObject getFans(Request r) throws Refusal {
        List<JsonObject> users = new ArrayList<>();
        for (Store.UserRecord u : store.users.values()) {
            if (Store.of(store.likes, u.id).contains(r.userId) && !store.blockedBetween(r.userId, u.id)) {
                users.add(UserFields.view(u, false));
            }
        }
        Collections.reverse(users);
        return r.page(users, "user_infos");
    }

    /** GET ?count=…&now_page=… Answers a page of {user_infos, has_more}: the users the caller blocks, latest first. */
    JsonObject getBlockedUsers(Request r) throws Refusal {
        List<JsonObject> users = new ArrayList<>();
        for (String id : Store.of(store.blocks, r.userId)) {
            users.add(UserFields.view(store.users.get(id), false));
        }
        Collections.reverse(users);
        return r.page(users, "user_infos");
    }
}
