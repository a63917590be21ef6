/*
 * Loads the jackpot pool and game results from GameService on the computation scheduler and
 * delivers them on the main thread, passing errors to the inherited handleError. A game result is
 * also stored as the jackpot pool, which compiles only because GameResult is a GameJackpotPool.
 * After a game result is published, markUserStale is called on the user repository.
 */
package app.jackpot;

import androidx.lifecycle.MutableLiveData;

import com.prineto.project.talkwoo.bean.GameJackpotPool;
import com.prineto.project.talkwoo.bean.GameResult;
import com.prineto.project.talkwoo.util.SingleLiveEvent;

import app.di.BaseViewModel;
import app.di.Injection;
import app.game.GameService;
import app.scheduler.SchedulerProvider;
import app.user.UserRepository;

import io.reactivex.disposables.CompositeDisposable;

public class JackpotViewModel extends BaseViewModel {

    public final GameService jackpotRepository = Injection.provideGameService();
    public final UserRepository userRepository = Injection.provideUserRepository();
    public final SchedulerProvider schedulers = Injection.provideSchedulerProvider();
    public final CompositeDisposable disposables = new CompositeDisposable();

    public final MutableLiveData<GameJackpotPool> jackpotPool = new MutableLiveData<>();

    public final SingleLiveEvent<GameResult> gameResult = new SingleLiveEvent<>();

    @Override
    public void onCleared() {
        disposables.dispose();
    }

    public void loadJackpotPool() {
        disposables.add(jackpotRepository.getJackpot()
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(jackpotPool::setValue, this::handleError));
    }

    public void loadGameResult() {
        disposables.add(jackpotRepository.getGameResults()
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(result -> publishResult(result), this::handleError));
    }

    /**
     * jackpotPool is updated before the gameResult event fires, so observers of the event already
     * see the refreshed pool.
     */
    private void publishResult(final GameResult result) throws Exception {
        jackpotPool.setValue(result);
        gameResult.setValue(result);
        userRepository.markUserStale();
    }
}
