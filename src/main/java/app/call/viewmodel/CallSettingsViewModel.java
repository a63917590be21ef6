/*
 * Holds the call settings screen's state: loadUser fetches the current user into the user
 * LiveData, or its failure into error, while setCallVideo and rejectCallingUntil each send a
 * one-key update map to the user repository. Every request runs on the computation scheduler,
 * delivers on the main thread and is added to one CompositeDisposable, which onCleared disposes so
 * pending work stops when the ViewModel goes away. cancelCall passes the given id to the tracking
 * API's trackShareDeepLink and ignores the result.
 */
package app.call.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.prineto.project.talkwoo.bean.User;

import androidx.lifecycle.ViewModel;

import app.di.Injection;
import app.scheduler.SchedulerProvider;
import app.tracking.TrackingApi;
import app.user.UserRepository;

import java.util.Collections;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;

public class CallSettingsViewModel extends ViewModel {

    public final UserRepository repository;

    public final TrackingApi callRepository;

    public final SchedulerProvider schedulers;

    public CompositeDisposable disposables;

    public final MutableLiveData<User> user = new MutableLiveData<>();

    public final MutableLiveData<Throwable> error = new MutableLiveData<>();

    public CallSettingsViewModel() {
        this.repository = Injection.provideUserRepository();
        this.callRepository = Injection.provideAnalytics();
        this.schedulers = Injection.provideSchedulerProvider();
        disposables = new CompositeDisposable();
    }

    public void setCallVideo(boolean isCallVideo) {
        // The flag goes out as a number, not a boolean: true sends is_call_video = 1 and false
        // sends 0.
        int value = isCallVideo ? 1 : 0;
        Map<String, Object> updates = Collections.singletonMap("is_call_video", value);
        updateCallSettings(updates);
    }

    public void rejectCallingUntil(long reject_calling_until) {
        // The long is stored unchanged; no unit conversion happens here.
        Map<String, Object> updates = Collections.singletonMap("reject_calling_until", reject_calling_until);
        updateCallSettings(updates);
    }

    public void loadUser() {
        disposables.add(repository.getCurrentUser()
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(
                        user::setValue,
                        error::setValue
                ));
    }

    public void cancelCall(String thirdPartyId) {
        // Emitted items are dropped by ignoreElements, and with no error consumer a failure goes
        // to RxJava's global error hook.
        disposables.add(callRepository.trackShareDeepLink(thirdPartyId)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .ignoreElements()
                .subscribe());
    }

    /**
     * Shared by setCallVideo and rejectCallingUntil; nothing here writes the update's result to
     * user or error.
     */
    public final void updateCallSettings(Map<String, Object> updates) {
        disposables.add(repository.updateUser(updates)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .ignoreElements()
                .subscribe());
    }


    @Override
    public void onCleared() {
        disposables.dispose();
    }
}
