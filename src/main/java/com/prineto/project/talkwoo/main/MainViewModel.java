/*
 * Holds the main screen's data work: config loading, FCM token registration combined with the
 * popup promotion fetch, daily active-user tracking and navigation requests. Each Rx chain runs on
 * the computation scheduler and posts to LiveData on the main thread, which MainActivity observes.
 * All subscriptions go into one CompositeDisposable that is disposed when the view model is
 * cleared.
 */
package com.prineto.project.talkwoo.main;

import android.util.ArrayMap;
import android.util.Pair;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.bean.Config;
import com.prineto.project.talkwoo.bean.Promotion;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.domain.Resource;
import com.prineto.project.talkwoo.util.SingleLiveEvent;

import app.di.BaseViewModel;
import app.di.Injection;
import app.config.ConfigRepository;
import app.lottery.LotteryRepository;
import app.tracking.TrackingApi;
import app.user.UserRepository;
import app.common.DateFormatter;
import app.common.PrefsHelper;
import app.scheduler.SchedulerProvider;

import io.reactivex.Observable;

import java.time.LocalDate;

import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;

public class MainViewModel extends BaseViewModel {

    public final ConfigRepository configRepository = Injection.provideSystemConfigRepository();
    public final UserRepository userRepository = Injection.provideUserRepository();
    public final LotteryRepository promotionRepository = Injection.providePromoteDataSource();
    public final SchedulerProvider schedulers = Injection.provideSchedulerProvider();
    /**
     * Collects every Rx subscription started here so that onCleared can cancel all of them at
     * once.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final TrackingApi appRepository = Injection.provideAnalytics();

    public MutableLiveData<Resource<User>> resourceLiveData = new MutableLiveData<>();
    public MutableLiveData<Config> configLiveData = new MutableLiveData<>();
    public SingleLiveEvent<Promotion> promotionLiveData = new SingleLiveEvent<>();
    public SingleLiveEvent<Integer> navigationLiveData = new SingleLiveEvent<>();

    /**
     * Errors are swallowed, so a failed load leaves configLiveData unchanged and no version check
     * runs.
     */
    public void loadConfig() {
        disposables.add(configRepository.getConfig()
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(configLiveData::setValue, throwable -> {
                }));
    }

    public void registerFcmToken() {
        // Returns once any user result, success or error, has been posted. Registration and the
        // promotion fetch therefore run on each resume only until the first result arrives.
        if (resourceLiveData.getValue() != null) return;

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                // Emits the token that was fetched once into the Rx chain, so the update request
                // runs on the computation scheduler.
                Observable<String> observable = Observable.create(emitter -> emitter.onNext(task.getResult()));
                disposables.add(observable.flatMap(s -> {
                    Map<String, Object> body = new ArrayMap<>();
                    body.put("fcm_token", s);
                    body.put("is_on_call", String.valueOf(0));
                    body.put("device_model", DateFormatter.getDeviceModel());
                    body.put("login_time", Long.toString(System.currentTimeMillis()));

                    return userRepository.updateUser(body);
                })
                        .map(Resource::success)
                        .onErrorReturn(Resource::error)
                        .zipWith(promotionRepository
                                        .getPromotes("popup"),
                                Pair::create)
                        .subscribeOn(schedulers.computation())
                        .observeOn(schedulers.mainThread())
                        .subscribe(pair -> {
                            if (!pair.second.isEmpty()) {
                                promotionLiveData.setValue(pair.second.get(0));
                            }
                            resourceLiveData.setValue(pair.first);
                        }, e -> handleError(e)));
            }
        });
    }

    public void navigateTo(@IdRes int destination) {
        navigationLiveData.setValue(destination);
    }

    public void saveLastOpenDate() {
        // The date is saved only when tracking succeeds; failures are ignored, so the activity
        // retries on a later resume.
        disposables.add(appRepository.trackActiveUser()
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(object -> PrefsHelper.put(App.getInstance().getApplicationContext(),
                        "last_open_date", LocalDate.now().toString()), throwable -> {
                }));
    }

    @Override
    public void onCleared() {
        // Disposing also cancels requests still in flight, so no LiveData is set after the view
        // model is cleared.
        disposables.dispose();
    }
}
