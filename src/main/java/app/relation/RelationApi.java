/*
 * Relation operations between users: guard lookups, like and block state, and paged lists of fans,
 * likings and blocked users. RelationRepository talks to the network, and RelationCache wraps
 * another implementation.
 */
package app.relation;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.Guard;
import com.prineto.project.talkwoo.bean.GuardResult;
import com.prineto.project.talkwoo.bean.Relation;
import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.User;

import io.reactivex.Observable;

public interface RelationApi {

    Observable<GuardResult> getPastGuards(String userId, int page, int count);

    Observable<Relation> getRelation(String userId);

    Observable<Guard> getCurrentGuard(String userId);

    Observable<Boolean> setBlock(String userId, boolean isBlock);

    Observable<Boolean> setLike(String userId, boolean isLike);

    /**
     * The parameters here come count first, then page, which is the reverse of getPastGuards.
     */
    Observable<ResultsPage<User>> getFans(int count, int page);

    /**
     * In RelationRepository, a block or like value of -1 leaves that field out of the request.
     */
    @Deprecated
    Observable<JsonObject> updateRelation(String userId, int block, int like);

    Observable<ResultsPage<User>> getLikings(int count, int page);

    Observable<ResultsPage<User>> getBlockedUsers(int count, int page);

}
