/*
 * Loads the current user for a payout screen, keeping it only when its payout details are flagged
 * for review, and sends edited payout fields through the user repository. Each Rx chain works on
 * the computation scheduler and delivers on the main thread, where callbacks write the LiveData
 * the screen observes. One CompositeDisposable holds every subscription until onCleared.
 */
package app.payout.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.di.BaseViewModel
import app.di.Injection
import app.scheduler.SchedulerProvider
import app.user.UserRepository
import com.prineto.project.talkwoo.bean.User
import com.prineto.project.talkwoo.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable
import com.orhanobut.logger.Logger

class PayoutViewModel(
    private val userRepository: UserRepository = Injection.provideUserRepository(),
    private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {
    private val disposables = CompositeDisposable()
    private val user = MutableLiveData<User>()
    private val updatedUser = SingleLiveEvent<User>()
    private val loading = SingleLiveEvent<Boolean>()

    /**
     * Subscribes at construction, so the user arrives without the screen having to ask for it.
     */
    init {
        observeUser()
    }

    fun getUser(): LiveData<User> {
        return user
    }

    fun getLoading(): LiveData<Boolean> {
        return loading
    }

    fun getUpdatedUser(): LiveData<User> {
        return updatedUser
    }

    fun observeUser() {
        // Users failing needsPayoutReview are filtered out, so user never receives them.
        disposables.add(
            userRepository.getCurrentUser()
                .filter { needsPayoutReview(it) }
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::onUserLoaded, this::onUserLoadError)
        )
    }

    /**
     * Flag 1 with time 0 gives true, flag 0 with time 0 gives false, and flag 0 with any nonzero
     * time gives true.
     */
    fun needsPayoutReview(user: User): Boolean {
        return user.payout_info_need_review == 1
            || user.payout_info_review_time != 0L
    }

    fun onUserLoaded(user: User) {
        this.user.value = user
    }

    fun onUserLoadError(throwable: Throwable) {
        Logger.d(throwable.message)
        handleError(throwable)
    }

    fun submitPayoutInfo(data: Map<String, Any>) {
        // Raised before subscribing; only onUserUpdateError or onUserUpdateComplete lower it
        // again.
        loading.value = true
        disposables.add(
            userRepository.updateUser(data)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    this::onUserUpdated, this::onUserUpdateError, this::onUserUpdateComplete
                )
        )
    }

    fun onUserUpdated(user: User) {
        updatedUser.value = user
    }

    fun onUserUpdateError(throwable: Throwable) {
        handleError(throwable)
        loading.value = false
    }

    fun onUserUpdateComplete() {
        loading.value = false
    }

    /**
     * Disposing ends pending loads and submits, so no callback writes LiveData after clearing.
     */
    override fun onCleared() {
        disposables.dispose()
    }
}
