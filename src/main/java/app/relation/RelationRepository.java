/*
 * Network implementation of RelationApi. Guard, relation and like or block calls go to
 * app.net.api.RelationApi, written out in full because this package's interface has the same
 * simple name. updateRelation and the three paged lists go through the account API's relation
 * module instead. Each method builds its request afresh and maps the raw response to the type the
 * interface promises, and the list methods differ only in the function name they pass to
 * fetchUsers.
 */
package app.relation;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.Guard;
import com.prineto.project.talkwoo.bean.GuardResult;
import com.prineto.project.talkwoo.bean.Relation;
import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.User;

import app.common.JsonUtil;
import app.session.network.ApiClient;
import app.net.api.AccountApi;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class RelationRepository implements RelationApi {

    @Nullable
    public static RelationRepository instance;

    public static RelationRepository getInstance() {
        if (instance == null)
            instance = new RelationRepository();
        return instance;
    }

    @Override
    public Observable<GuardResult> getPastGuards(String userId, int page, int count) {
        return ApiClient.getInstance()
                .createService(app.net.api.RelationApi.class)
                .getGuardians(userId, "past", page, count);
    }

    @Override
    public Observable<Relation> getRelation(String userId) {
        // Both is_like and is_block must be present, because a missing field throws inside map and
        // ends the Observable with an error.
        return ApiClient.getInstance()
                .createService(app.net.api.RelationApi.class)
                .getRelation(userId)
                .map(json -> new Relation(
                        json.get("is_like").getAsBoolean(),
                        json.get("is_block").getAsBoolean()));
    }

    @Override
    public Observable<Guard> getCurrentGuard(String userId) {
        // Asks for the "new" guard list with no paging. When there is no current guard, the result
        // completes without emitting, so subscribers get an empty stream rather than a null.
        return ApiClient.getInstance()
                .createService(app.net.api.RelationApi.class)
                .getGuardians(userId, "new", null, null)
                .flatMap(guardResult -> {
                    if (guardResult.getCurrentGuard() == null)
                        return Observable.empty();
                    return Observable.just(guardResult.getCurrentGuard());
                });
    }

    @Override
    public Observable<Boolean> setBlock(String userId, boolean isBlock) {
        // The flag is sent as "1" or "0", and the emitted value is the requested state rather than
        // anything read from the response.
        return ApiClient.getInstance()
                .createService(app.net.api.RelationApi.class)
                .updateBlockRelation(userId, isBlock ? "1" : "0")
                .map(s -> isBlock);
    }

    @Override
    public Observable<Boolean> setLike(String userId, boolean isLike) {
        return ApiClient.getInstance()
                .createService(app.net.api.RelationApi.class)
                .updateLikeRelation(userId, isLike ? "1" : "0")
                .map(s -> isLike);
    }

    @Override
    public Observable<ResultsPage<User>> getFans(int count, int page) {
        return fetchUsers("getFans", count, page);
    }

    @Override
    public Observable<JsonObject> updateRelation(String userId, int block, int like) {
        // A value of -1 for block or like leaves that key out. For example, updateRelation("7",
        // -1, 1) sends only friend_user_id=7 and like=1.
        Map<String, String> params = new HashMap<>();
        params.put("friend_user_id", userId);
        if (block != -1)
            params.put("block", Integer.toString(block));
        if (like != -1)
            params.put("like", Integer.toString(like));

        return ApiClient.getInstance()
                .createService(AccountApi.class)
                .postModuleForm("relation", "updateRelation", params);

    }

    @Override
    public Observable<ResultsPage<User>> getLikings(int count, int page) {
        return fetchUsers("getLikings", count, page);
    }

    @Override
    public Observable<ResultsPage<User>> getBlockedUsers(int count, int page) {
        return fetchUsers("getBlockedUsers", count, page);
    }


    public final Observable<ResultsPage<User>> fetchUsers(String fn, int count, int page) {
        // For example, getFans(20, 2) sends count=20 and now_page=2 to relation/getFans. The
        // response is turned back into a string so that parseResultsPage can read it.
        Map<String, String> params = new HashMap<>();
        params.put("count", Integer.toString(count));
        params.put("now_page", Integer.toString(page));

        return ApiClient.getInstance()
                .createService(AccountApi.class)
                .getModuleQuery("relation", fn, params)
                .map(json -> JsonUtil.parseResultsPage(json.toString(), User.class));
    }

}
