/*
 * Holds the state of one call screen: elapsed seconds, a count value, a one-shot result, and the
 * requests that charge or credit diamonds for the call. startCall bills with whatever
 * elapsedSeconds holds when it is called, and setElapsed only updates it while something
 * subscribes to durationTicks. Network work is subscribed on the io scheduler. onCleared disposes
 * the disposables and cancels the timer.
 */
package app.match;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.prineto.project.talkwoo.util.SingleLiveEvent;

import androidx.lifecycle.ViewModel;

import app.call2.CallRepository;
import app.di.Injection;
import app.points.PointsWrapper;
import app.scheduler.SchedulerProvider;
import app.user.UserRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;

public class CallViewModel extends ViewModel {

  @Deprecated public Observable<Long> durationTicks;
  public Timer timer;

  public final UserRepository userRepository = Injection.provideUserRepository();
  public final CallRepository callRepository = Injection.provideCallRepository();
  public final PointsWrapper pointsRepository = Injection.providePointTransactionRepository();
  public final SchedulerProvider schedulers = Injection.provideSchedulerProvider();
  public final CompositeDisposable disposables = new CompositeDisposable();
  public final MutableLiveData<Long> durationSeconds = new MutableLiveData<>();
  public final MutableLiveData<Integer> countLive = new MutableLiveData<>();
  public final SingleLiveEvent<Integer> resultEvent = new SingleLiveEvent<>();

  public Long elapsedSeconds = 0L;

  private ObservableSource createCallObservable(int diamonds, String gender, String callId,
      String callType, Long seconds) throws Exception {
    // Cost is per minute, prorated by seconds and truncated: 90 s at 20 per minute gives 90*20/60
    // = 30, and 45 s at 10 per minute gives 7.5, which becomes 7.
    int totalDiamonds = (int) (seconds.floatValue() * diamonds / 60f);
    // gender must not be null; "female" redeems the diamonds and any other value sends them.
    if (gender.equals("female")) {
      return pointsRepository.redeemCallPoints(callId, callType, totalDiamonds, seconds.intValue(),
          diamonds);
    } else {
      return pointsRepository.sendCallPoints(callId, callType, totalDiamonds, seconds.intValue(),
          diamonds);
    }
  }

  private void setElapsed(Long t) throws Exception {
    elapsedSeconds = t;
  }

  public void setCount(int count) {
    countLive.setValue(count);
  }

  public void deleteMatch(String callId) {
    // Passing null clears the call status; the repository is released only after that update
    // completes.
    callRepository.updateCallStatus(callId, null)
        .subscribeOn(schedulers.io())
        .doOnComplete(callRepository::release)
        .subscribe();
  }

  public void startCall(String gender, String callId, String callType, int diamonds) {
    // just() captures elapsedSeconds at this moment, so ticks that arrive later are not billed;
    // the user is marked stale only after the points request completes.
    Observable.just(elapsedSeconds)
        .flatMap(s -> createCallObservable(diamonds, gender, callId, callType, s))
        .subscribeOn(schedulers.io())
        .doOnComplete(userRepository::markUserStale)
        .subscribe();
  }

  @Deprecated public void startTimer(long duration) {
    Log.d("CallFeature", "最大通話時長: " + duration + " 秒");
    // interval emits 0, 1, 2, ... and take(duration + 1) stops after duration, so 60 yields 61
    // ticks ending at 60; nothing runs until durationTicks is subscribed.
    durationTicks = Observable.interval(0, 1, TimeUnit.SECONDS)
        .take(duration + 1)
        .share()
        .doOnNext(this::setElapsed);
  }

  public void setResult(int result) {
    resultEvent.setValue(result);
  }

  public void setOnCall(boolean onCall) {
    // The flag is sent as the string "1" or "0", not as a boolean.
    Map<String, Object> options = Collections.singletonMap("is_on_call", String.valueOf(onCall ? 1 : 0));
    userRepository.updateUser(options).subscribeOn(schedulers.io()).subscribe();
  }

  @Override public void onCleared() {
    disposables.dispose();
    // Nulling the timer after cancelling lets a later null check see that no timer is active.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }
}
