// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * user/searchUser: UserRemoteDataSource.searchUsers, for SearchActivity (the board's search
 * entrance, hint "輸入暱稱搜尋"). Like the board's feeds it lists the other gender, without the
 * users who block each other.
 */
final class SearchModule {

    private final BackendServer server;
    private final Store store;

    SearchModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("user/searchUser", this::searchUser);
    }

    /**
     * POST JSON {keyword, now_page, count}. A user matches when the nickname holds the keyword
     * (any case) or the user_id is the keyword. Answers a page of {data_infos: [{user_info,
     * is_like}…], has_more} (bean/Search.java; is_like 1 when the caller follows that user),
     * newest account first.
     */
    JsonObject searchUser(Request r) throws Refusal {
        String keyword = r.requireString("keyword").trim().toLowerCase(Locale.ROOT);
        String gender = server.self(r).getString("gender");
        List<JsonObject> found = new ArrayList<>();
        for (Store.UserRecord u : store.users.values()) {
            String g = u.getString("gender");
            String nickname = u.getString("nickname");
            boolean matches = u.id.equals(keyword)
                    || (nickname != null && nickname.toLowerCase(Locale.ROOT).contains(keyword));
            if (!matches || g == null || g.equals(gender) || u.id.equals(r.userId)
                    || store.blockedBetween(r.userId, u.id)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.add("user_info", UserFields.view(u, false));
            row.addProperty("is_like", Store.of(store.likes, r.userId).contains(u.id) ? 1 : 0);
            found.add(row);
        }
        Collections.reverse(found);
        return r.page(found, "data_infos");
    }
}
