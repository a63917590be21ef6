/*
 * Toggles whether a user is blocked. The relation cache is asked to set the opposite of the
 * current block flag. Each value it emits is written back into the caller's Relation, and that
 * same object is emitted. When the stream completes, the user repository marks its user and feed
 * data stale.
 */
package com.prineto.project.talkwoo.domain.users;

import com.prineto.project.talkwoo.bean.Relation;
import com.prineto.project.talkwoo.domain.UseCase;

import app.scheduler.SchedulerProvider;
import app.relation.RelationCache;
import app.user.UserRepository;

import io.reactivex.Observable;

public class BlockUserUseCase extends UseCase<BlockUserUseCase.Params, Relation> {

    private final RelationCache relationRepository;
    private final UserRepository userRepository;

    public BlockUserUseCase(SchedulerProvider schedulerProvider,
                            RelationCache relationRepository,
                            UserRepository userRepository) {
        super(schedulerProvider);
        this.relationRepository = relationRepository;
        this.userRepository = userRepository;
    }

    @Override
    public Observable<Relation> call(Params params) {
        // Negating isBlock() makes every call a flip: a relation that is blocked sends false, and
        // one that is not sends true. Params.relation is changed in place, so the caller's object
        // holds the new flag as well.
        return relationRepository.setBlock(params.userId, !params.relation.isBlock())
                .map(block -> {
                    params.relation.updateBlock(block);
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
