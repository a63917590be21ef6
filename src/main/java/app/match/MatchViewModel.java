/*
 * Backs the match screen with three observable values: the match configuration, the current user,
 * and the relation to a target user. Each load subscribes to a use case or repository observable,
 * pushes its Resource into the matching LiveData, and adds the subscription to disposables, which
 * onCleared disposes. like depends on loadRelation having delivered a relation first, and its
 * result replaces that relation. updatePrivacy reports into userLive, the same target as
 * loadCurrentUser.
 */
package app.match;

import android.util.ArrayMap;

import androidx.lifecycle.MutableLiveData;

import com.prineto.project.talkwoo.bean.Config;
import com.prineto.project.talkwoo.bean.Relation;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.domain.LoadMatchConfigUseCase;
import com.prineto.project.talkwoo.domain.Resource;
import com.prineto.project.talkwoo.domain.users.GetRelationUseCase;
import com.prineto.project.talkwoo.domain.users.LikeUserUseCase;
import com.prineto.project.talkwoo.domain.users.UpdateUserInfoUseCase;
import com.prineto.project.talkwoo.util.SingleLiveEvent;

import androidx.lifecycle.ViewModel;

import app.config.ConfigRepository;
import app.di.Injection;
import app.relation.RelationCache;
import app.scheduler.SchedulerProvider;
import app.user.UserRepository;

import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;

public class MatchViewModel extends ViewModel {

  public final SingleLiveEvent<Resource<Config.Match>> matchConfigLive = new SingleLiveEvent<>();
  public final SingleLiveEvent<Resource<User>> userLive = new SingleLiveEvent<>();
  /**
   * Kept as plain MutableLiveData because like reads the current value back before toggling.
   */
  public final MutableLiveData<Resource<Relation>> relationLive = new MutableLiveData<>();

  public final LoadMatchConfigUseCase loadMatchConfig;
  public final UpdateUserInfoUseCase updateUserInfo;
  public final UserRepository userRepository = Injection.provideUserRepository();
  public final RelationCache relationRepository = Injection.provideRelationRepository();
  public final ConfigRepository matchRepository = Injection.provideSystemConfigRepository();
  public final LikeUserUseCase likeUser;
  public final GetRelationUseCase getRelation;

  public final SchedulerProvider schedulers = Injection.provideSchedulerProvider();
  public final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Field initializers run before this body, so the repositories and schedulers passed here are
   * already set.
   */
  public MatchViewModel() {
    loadMatchConfig = new LoadMatchConfigUseCase(schedulers, matchRepository);
    updateUserInfo = new UpdateUserInfoUseCase(schedulers, userRepository);
    likeUser = new LikeUserUseCase(schedulers, relationRepository, userRepository);
    getRelation = new GetRelationUseCase(schedulers, relationRepository);
  }

  @Override public void onCleared() {
    disposables.dispose();
  }

  public void like(String targetUid) {
    // A tap before the relation has loaded (or after its load failed) is dropped: there is no
    // like flag to toggle yet.
    Resource<Relation> current = relationLive.getValue();
    if (current == null || current.data == null) {
      return;
    }
    // The use case receives the current relation so it can derive the new state, and its emission
    // overwrites relationLive.
    disposables.add(likeUser.buildResourceObservable(new LikeUserUseCase.Params(targetUid, current.data)).subscribe(relationLive::setValue));
  }

  public void loadCurrentUser() {
    disposables.add(userRepository.getCurrentUser()
        .map(Resource::success)
        .onErrorReturn(Resource::error)
        .subscribeOn(schedulers.io())
        .observeOn(schedulers.mainThread())
        .subscribe(userLive::setValue)
    );
  }

  public void loadRelation(String targetUid) {
    disposables.add(getRelation.buildResourceObservable(targetUid).subscribe(relationLive::setValue));
  }

  public void loadMatchConfig() {
    // The config use case takes no input, so null is passed as its parameter.
    disposables.add(loadMatchConfig.buildResourceObservable(null).subscribe(matchConfigLive::setValue));
  }

  public void updatePrivacy() {
    // Both fields are reset to 0; the outcome is written to userLive, so observers of
    // loadCurrentUser also see the updated user or the error.
    Map<String, Object> options = new ArrayMap<>();
    options.put("is_private", 0);
    options.put("reject_calling_until", 0);
    disposables.add(updateUserInfo.buildResourceObservable(options).subscribe(userLive::setValue));
  }
}
