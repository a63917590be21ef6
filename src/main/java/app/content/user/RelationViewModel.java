/*
 * Holds the relation between the current user and another user for the UI, and runs relation
 * actions against it. Each action builds an Rx observable from a use case and subscribes to it,
 * writing each emitted Resource into a LiveData. Every subscription goes into one
 * CompositeDisposable, which is disposed when the ViewModel is cleared. likeUser and blockUser
 * build their params from the current Relation, so getRelation must have set a value first.
 */
package app.content.user;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.prineto.project.talkwoo.bean.Relation;
import com.prineto.project.talkwoo.domain.Resource;
import com.prineto.project.talkwoo.domain.users.BlockUserUseCase;
import com.prineto.project.talkwoo.domain.users.GetRelationUseCase;
import com.prineto.project.talkwoo.domain.users.LikeUserUseCase;
import com.prineto.project.talkwoo.domain.users.ReportUserUseCase;
import com.prineto.project.talkwoo.util.SingleLiveEvent;

import app.di.Injection;
import app.relation.RelationCache;
import app.scheduler.SchedulerProvider;
import app.user.UserRepository;

import io.reactivex.disposables.CompositeDisposable;

public class RelationViewModel extends ViewModel {

    public final CompositeDisposable disposables = new CompositeDisposable();

    public final GetRelationUseCase getRelationUseCase;

    public final LikeUserUseCase likeUserUseCase;

    public final BlockUserUseCase blockUserUseCase;

    public final ReportUserUseCase reportUserUseCase;

    public final MutableLiveData<Resource<Relation>> relation = new MutableLiveData<>();

    public final SingleLiveEvent<Resource<Void>> reportResult = new SingleLiveEvent<>();

    /**
     * The three relation use cases get the same RelationCache instance, so like and block work on
     * the same cached relation that getRelation reads.
     */
    public RelationViewModel() {
        super();
        SchedulerProvider schedulerProvider = Injection.provideSchedulerProvider();
        RelationCache relationCache = Injection.provideRelationRepository();
        UserRepository userRepository = Injection.provideUserRepository();
        getRelationUseCase = new GetRelationUseCase(schedulerProvider, relationCache);
        likeUserUseCase = new LikeUserUseCase(schedulerProvider, relationCache, userRepository);
        blockUserUseCase = new BlockUserUseCase(schedulerProvider, relationCache, userRepository);
        reportUserUseCase = new ReportUserUseCase(schedulerProvider, userRepository);
    }

    public void getRelation(String userId) {
        // LiveData.setValue throws off the main thread, so this relies on the use case delivering
        // its results there.
        disposables.add(getRelationUseCase.buildResourceObservable(userId).subscribe(relation::setValue));
    }

    public void likeUser(String userId) {
        // If no relation has been loaded yet, the action is skipped without any feedback.
        if (relation.getValue() == null) {
            return;
        }

        Relation currentRelation = relation.getValue().data;
        disposables.add(likeUserUseCase.buildResourceObservable(new LikeUserUseCase.Params(userId, currentRelation))
                .subscribe(relation::setValue));
    }

    public void blockUser(String userId) {
        if (relation.getValue() == null) {
            return;
        }

        Relation currentRelation = relation.getValue().data;
        disposables.add(blockUserUseCase.buildResourceObservable(new BlockUserUseCase.Params(userId, currentRelation))
                .subscribe(relation::setValue));
    }

    public void reportUser(String userId, String report) {
        // Reporting needs no loaded relation, and its outcome goes to a separate one-shot event
        // rather than changing the relation state.
        disposables.add(reportUserUseCase.buildResourceObservable(new ReportUserUseCase.Params(userId, report))
                .subscribe(reportResult::setValue));
    }

    @Override
    public void onCleared() {
        // Cancels any use case subscriptions still running, so none can set LiveData after the
        // ViewModel is gone.
        disposables.dispose();
    }
}
