/*
 * Holds guard data for one userId: the current guard, past guards fetched 30 per page, and bidding
 * with points. The currentGuard and guards LiveData are created lazily by their getters, which
 * also start the first load. Their load callbacks write into those fields, so the getters must run
 * before loadCurrentGuard or loadGuardPage is called directly. Bid outcomes are routed by result
 * code into guardState or errorEvent, and every subscription is disposed in onCleared.
 */
package app.guard;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.prineto.project.talkwoo.bean.BiddingResult;
import com.prineto.project.talkwoo.bean.Guard;
import com.prineto.project.talkwoo.bean.GuardResult;
import com.prineto.project.talkwoo.domain.Resource;
import com.prineto.project.talkwoo.util.SingleLiveEvent;

import com.orhanobut.logger.Logger;

import app.points.PointsWrapper;
import app.relation.RelationCache;
import app.scheduler.SchedulerProvider;
import app.user.UserRepository;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class GuardViewModel extends ViewModel {

    public final UserRepository userRepository;
    public final RelationCache guardRepository;
    public final PointsWrapper shopRepository;
    public final SchedulerProvider schedulers;
    public CompositeDisposable disposables;

    public MutableLiveData<List<Guard>> guards;
    public MutableLiveData<Guard> currentGuard;
    public SingleLiveEvent<Resource<Guard>> guardState;
    public SingleLiveEvent<Boolean> hasMoreEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<Resource<Guard>> errorEvent = new SingleLiveEvent<>();
    public int page;
    public String userId;

    public GuardViewModel(
            String userId,
            UserRepository userRepository,
            RelationCache guardRepository,
            PointsWrapper shopRepository,
            SchedulerProvider schedulers) {
        this.userId = userId;
        this.userRepository = userRepository;
        this.guardRepository = guardRepository;
        this.shopRepository = shopRepository;
        this.schedulers = schedulers;
        disposables = new CompositeDisposable();
    }

    /**
     * Created on first access; unlike the other getters, it starts no load.
     */
    public SingleLiveEvent<Resource<Guard>> getGuardState() {
        if (guardState == null) {
            guardState = new SingleLiveEvent<>();
        }
        return guardState;
    }

    /**
     * Only the first call creates the LiveData and starts a load; later calls return the same
     * instance without reloading.
     */
    public MutableLiveData<Guard> getCurrentGuard() {
        if (currentGuard == null) {
            currentGuard = new MutableLiveData<>();
            loadCurrentGuard();
        }

        return currentGuard;
    }

    /**
     * The first call resets page to 0 and loads page 0. loadNextPage then advances from there.
     */
    public MutableLiveData<List<Guard>> getGuards() {
        if (guards == null) {
            guards = new MutableLiveData<>();
            page = 0;
            loadGuardPage(page);
        }
        return guards;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        disposables.dispose();
    }

    /**
     * firstElement yields a value, nothing, or an error. A value goes to onGuardLoaded, an empty
     * result clears currentGuard through onGuardLoadComplete, and an error is only logged.
     */
    public void loadCurrentGuard() {
        disposables.add(guardRepository.getCurrentGuard(userId).firstElement()
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(this::onGuardLoaded, throwable -> Logger.d(throwable.getMessage()),
                        this::onGuardLoadComplete));
    }

    /**
     * Each page replaces the list held by guards rather than appending to it. Errors are only
     * logged.
     */
    public void loadGuardPage(int page) {
        disposables.add(guardRepository.getPastGuards(userId, 30, page)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(this::onGuardsPageLoaded, throwable -> Logger.d(throwable.getMessage())));
    }

    /**
     * Pre-increment advances the stored page first, so from page 0 this loads page 1 and page
     * stays at 1.
     */
    public void loadNextPage() {
        loadGuardPage(++page);
    }

    /**
     * Reached only when the Maybe completes with no guard. Publishes null so observers see that no
     * guard is current.
     */
    private void onGuardLoadComplete() throws Exception {
        currentGuard.setValue(null);
    }

    private void onGuardLoaded(Guard guard) throws Exception {
        currentGuard.setValue(guard);
    }

    /**
     * guards is set before hasMoreEvent, so the page is in place when the more-pages flag arrives.
     */
    private void onGuardsPageLoaded(final GuardResult guardResult) throws Exception {
        guards.setValue(guardResult.getGuards());
        hasMoreEvent.setValue(guardResult.hasMore());
    }

    /**
     * firstOrError takes only the first result. An empty source arrives at onBidError as an error.
     */
    public void bid(int points) {

        disposables.add(shopRepository.fetchBiddingResult(userId, points).firstOrError()
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(result -> handleBiddingResult(result), error -> onBidError(error)));
    }

    /**
     * The throwable's message becomes the Resource message, with no guard attached.
     */
    private void onBidError(Throwable error) throws Exception {
        errorEvent.setValue(Resource.error(error.getMessage(), null));
    }

    private void handleBiddingResult(BiddingResult result) throws Exception {

        // Codes other than 0000, 1002 and 1013 are ignored. For 0000 and 1013, the previous
        // current guard, if any, is put first in the past-guards list before the outcome is
        // published; before page 0 has loaded there is no list yet, and page 0 brings it.
        switch (result.getResult()) {
            case "0000":
                // These getters create the LiveData and start a load if they weren't called yet.
                // In that case getValue is null and the insert is skipped. The insert changes the
                // list in place and sets no new value, so observers aren't notified by this step
                // alone.
                if (getCurrentGuard().getValue() != null && getGuards().getValue() != null) {
                    getGuards().getValue().add(0, getCurrentGuard().getValue());
                }

                // The new guard from the result is published before markUserStale is called.
                getGuardState().setValue(Resource.success(result.getGuard()));
                userRepository.markUserStale();
                break;
            case "1002":
                // 1002 carries no guard, while 1013 below carries the result's guard as data.
                errorEvent.setValue(Resource.error("1002", null));
                break;
            case "1013":
                if (getCurrentGuard().getValue() != null && getGuards().getValue() != null) {
                    getGuards().getValue().add(0, getCurrentGuard().getValue());
                }
                errorEvent.setValue(Resource.error("1013", result.getGuard()));
                break;
        }
    }

    /**
     * Only loads started after this call use the new id; subscriptions already running keep the
     * old one.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
