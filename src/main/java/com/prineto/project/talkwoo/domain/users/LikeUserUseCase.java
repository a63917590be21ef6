/*
 * Toggles whether a user is liked. The relation cache is asked to set the opposite of the current
 * like flag. Each emitted value is written back into the caller's Relation, and that same object
 * is emitted. When the stream completes, the user repository marks its user and feed data stale.
 */
package com.prineto.project.talkwoo.domain.users;

import com.prineto.project.talkwoo.bean.Relation;
import com.prineto.project.talkwoo.domain.UseCase;

import app.scheduler.SchedulerProvider;
import app.relation.RelationCache;
import app.user.UserRepository;

import io.reactivex.Observable;

public class LikeUserUseCase extends UseCase<LikeUserUseCase.Params, Relation> {

    private final RelationCache relationRepository;
    private final UserRepository userRepository;

    public LikeUserUseCase(SchedulerProvider schedulerProvider,
                           RelationCache relationRepository,
                           UserRepository userRepository) {
        super(schedulerProvider);
        this.relationRepository = relationRepository;
        this.userRepository = userRepository;
    }

    @Override
    public Observable<Relation> call(Params params) {
        // Negating isLike() makes every call a flip: a liked relation sends false, and an unliked
        // one sends true. The Relation in Params is changed in place, so the caller sees the new
        // flag.
        return relationRepository.setLike(params.userId, !params.relation.isLike())
                .map(like -> {
                    params.relation.updateLike(like);
                    return params.relation;
                }).doOnComplete(() -> {
                    userRepository.markUserStale();
                    userRepository.markFeedStale();
                });
    }

    public static class Params {
        public final String userId;
        public final Relation relation;

        public Params(String userId, Relation relation) {
            this.userId = userId;
            this.relation = relation;
        }
    }

}
