/*
 * Looks up the relation to a user by id and returns the relation cache's Observable unchanged; the
 * scheduler provider only goes to the UseCase base class.
 */
package com.prineto.project.talkwoo.domain.users;

import com.prineto.project.talkwoo.bean.Relation;
import com.prineto.project.talkwoo.domain.UseCase;

import app.scheduler.SchedulerProvider;
import app.relation.RelationCache;

import io.reactivex.Observable;

public class GetRelationUseCase extends UseCase<String, Relation> {

    private final RelationCache relationRepository;

    public GetRelationUseCase(SchedulerProvider schedulerProvider, RelationCache relationRepository) {
        super(schedulerProvider);
        this.relationRepository = relationRepository;
    }

    @Override
    public Observable<Relation> call(String userId) {
        return relationRepository.getRelation(userId);
    }
}
