/*
 * Loads promotions into promotions and runs paged user searches, 30 users per page, into
 * userSearchResults. Work runs on the computation scheduler and results are delivered on the main
 * thread. Errors from either load go to the inherited handleError rather than into an error
 * Resource, and onCleared disposes every subscription.
 */
package app.usersearch;

import androidx.lifecycle.MutableLiveData;

import com.prineto.project.talkwoo.bean.Promotion;
import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.domain.Resource;
import com.prineto.project.talkwoo.util.SingleLiveEvent;

import app.di.BaseViewModel;
import app.di.Injection;
import app.lottery.LotteryRepository;
import app.scheduler.SchedulerProvider;
import app.user.UserRepository;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class UserSearchViewModel extends BaseViewModel {

    public final UserRepository userRepository = Injection.provideUserRepository();
    public final LotteryRepository promotionRepository = Injection.providePromoteDataSource();
    public final SchedulerProvider schedulers = Injection.provideSchedulerProvider();
    public final CompositeDisposable disposables = new CompositeDisposable();

    public final SingleLiveEvent<Resource<ResultsPage<User>>> userSearchResults = new SingleLiveEvent<>();
    public final MutableLiveData<List<Promotion>> promotions = new MutableLiveData<>();

    @Override
    public void onCleared() {
        disposables.dispose();
    }

    public void loadPromotions() {
        // Requests promotions with a null argument. Each list that arrives replaces the current
        // value.
        disposables.add(promotionRepository.getPromotes(null)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(promotions::setValue, this::handleError));
    }

    /**
     * Only page 0 emits the loading Resource; the filter drops it for later pages, so appending
     * pages shows no loading state. For page 2, observers see only the success Resource.
     */
    public void searchUsers(String keyword, int page) {
        disposables.add(userRepository.fetchUserPage(keyword, 30, page)
                .map(Resource::success)
                .startWith(Resource.loading(null))
                .filter(userSearchResultResource -> !userSearchResultResource.isLoading() || page == 0)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(userSearchResults::setValue, this::handleError));
    }
}
