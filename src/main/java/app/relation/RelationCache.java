/*
 * Singleton decorator over another RelationApi that forwards every call and adds side effects to
 * the calls that change likes or blocks. Liking or unliking a user subscribes to or unsubscribes
 * from that user's Firebase Messaging topic, named by appending _fansclub to the user id. The
 * deprecated updateRelation also notifies AppManager when a block value was given. The source is
 * fixed by the first getInstance call, and later arguments are ignored.
 */
package app.relation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Preconditions;
import com.prineto.project.talkwoo.bean.Guard;
import com.prineto.project.talkwoo.bean.GuardResult;
import com.prineto.project.talkwoo.bean.Relation;
import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.User;

import app.client.android.core.AppManager;

import io.reactivex.Observable;

public class RelationCache implements RelationApi {

    @Nullable
    public static RelationCache instance;

    @NonNull
    public final RelationApi source;

    public RelationCache(@NonNull RelationApi source) {
        this.source = $Gson$Preconditions.checkNotNull(source);
    }

    public static RelationCache getInstance(@NonNull RelationApi source) {
        if (instance == null)
            instance = new RelationCache(source);
        return instance;
    }

    @Override
    public Observable<GuardResult> getPastGuards(String userId, int page, int count) {
        return source.getPastGuards(userId, page, count);
    }

    @Override
    public Observable<Relation> getRelation(String userId) {
        return source.getRelation(userId);
    }

    @Override
    public Observable<Guard> getCurrentGuard(String userId) {
        return source.getCurrentGuard(userId);
    }

    @Override
    public Observable<Boolean> setBlock(String userId, boolean isBlock) {
        // Passes straight through, so unlike updateRelation it does not notify AppManager.
        return source.setBlock(userId, isBlock);
    }

    @Override
    public Observable<Boolean> setLike(String userId, boolean isLike) {
        // The topic change runs only once the source completes, so a failed or never-ending
        // request leaves the subscription untouched. For example, setLike("42", true) subscribes
        // to 42_fansclub.
        return source.setLike(userId, isLike)
                .doOnComplete(() -> {
                    // push topic of the user's fan club
                    String topic = userId + "_fansclub";
                    if (isLike) {
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    } else {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }
                });

    }

    @Override
    public Observable<ResultsPage<User>> getFans(int count, int page) {
        return source.getFans(count, page);
    }

    @Override
    public Observable<JsonObject> updateRelation(String userId, int block, int like) {
        return source.updateRelation(userId, block, like)
                .doOnNext(s -> {
                    String topic = userId + "_fansclub";
                    if (like == 1) {
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    } else if (like == 0) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }
                    if (block != -1)
                        AppManager.getInstance().onBlockListChanged();
                });
    }

    @Override
    public Observable<ResultsPage<User>> getLikings(int count, int page) {
        return source.getLikings(count, page);
    }

    @Override
    public Observable<ResultsPage<User>> getBlockedUsers(int count, int page) {
        return source.getBlockedUsers(count, page);
    }

}
