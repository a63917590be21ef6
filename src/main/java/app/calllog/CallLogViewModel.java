/*
 * Loads up to 100 call logs, merges runs of consecutive logs that needCollapse, stamps each kept
 * log with how many logs it stands for, and publishes the list as a Resource. Merging happens in a
 * distinctUntilChanged predicate that keeps the callCounts list in step with the kept logs, and
 * zipWith then pairs the nth kept log with the nth counter. loadCallLogs emits a loading Resource,
 * then runs the stream on the computation scheduler and delivers the outcome on the main thread.
 * Subscriptions live in disposables until onCleared.
 */
package app.calllog;

import androidx.lifecycle.ViewModel;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.prineto.project.talkwoo.bean.CallLog;
import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.domain.Resource;
import com.prineto.project.talkwoo.util.SingleLiveEvent;

import app.call2.CallRepository;
import app.di.Injection;
import app.scheduler.SchedulerProvider;

import io.reactivex.Observable;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.disposables.CompositeDisposable;

public class CallLogViewModel extends ViewModel {

    public final CallRepository callLogRepository;
    public final SchedulerProvider schedulers;
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final SingleLiveEvent<Resource<List<CallLog>>> callLogs = new SingleLiveEvent<>();

    /**
     * Mutates and returns the same instance, copying the counter's value as it stands when the zip
     * calls this.
     */
    public static CallLog applyCallCount(CallLog callLog, AtomicInteger count) throws Exception {
        callLog.setCount(count.intValue());
        return callLog;
    }

    public CallLogViewModel(CallRepository callLogRepository, SchedulerProvider schedulers) {
        this.callLogRepository = callLogRepository;
        this.schedulers = schedulers;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        disposables.dispose();
    }

    public void loadCallLogs(boolean allStatus) {
        // Set synchronously, so observers see loading before any background work starts.
        callLogs.setValue(Resource.loading(null));
        // The logType filter runs after merging, so a kept log's count includes merged logs of any
        // type. toList gathers everything into one emission, and onErrorReturn turns a failure
        // into an error Resource rather than an onError.
        disposables.add(streamCallLogs().filter(callLog -> allStatus || callLog.getLogType() == 2)
                .toList()
                .toObservable()
                .map(Resource::success)
                .onErrorReturn(Resource::error)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(callLogs::setValue));
    }

    // Collapses consecutive logs that belong together and attaches how many were merged.
    public final Observable<CallLog> streamCallLogs() {
        // Shared between the doOnNext, the merge predicate and the zip: one counter per kept log,
        // in emission order.
        LinkedList<AtomicInteger> callCounts = new LinkedList<>();
        return callLogRepository.getCallLogs(100, 0)
                .doOnNext(callLogResultsPage -> {
                    // An empty page adds no counter, so no counter is left without a log to pair
                    // with.
                    if (!callLogResultsPage.getData().isEmpty()) callCounts.add(new AtomicInteger(1));
                })
                .concatMapIterable(ResultsPage::getData)
                .distinctUntilChanged((callLog, callLog2) -> {
                    // The predicate compares each log with the one just before it. True drops the
                    // later log and bumps the current run's counter. For logs A, B, C where
                    // A.needCollapse(B) holds and B.needCollapse(C) does not, B is dropped and A's
                    // counter reaches 2. C is kept with a new counter of 1.
                    if (callLog.needCollapse(callLog2)) {
                        callCounts.getLast().incrementAndGet();
                        return true;
                    }
                    // A log that doesn't merge starts a new run, so its counter is appended before
                    // the zip pairs it.
                    callCounts.add(new AtomicInteger(1));
                    return false;
                })
                .zipWith(Observable.fromIterable(callCounts), CallLogCountZipper.INSTANCE);
    }

    /**
     * Takes its repository and schedulers from Injection when the factory is built, and passes the
     * same pair to each ViewModel it creates.
     */
    public static class Factory implements ViewModelProvider.Factory {

        public final CallRepository callLogRepository = Injection.provideCallRepository();
        public final SchedulerProvider schedulers = Injection.provideSchedulerProvider();

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Accepts CallLogViewModel or any supertype of it; the unchecked cast below relies on
            // this check.
            if (!modelClass.isAssignableFrom(CallLogViewModel.class)) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }

            return (T) new CallLogViewModel(callLogRepository, schedulers);
        }
    }
}
