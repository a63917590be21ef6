/*
 * Sends profile changes to the user repository and reports progress and the updated user.
 * updateUser raises loading and lowers it again before posting the new user or, on failure, before
 * handleError runs.
 */
package app.viewmodel.profile

import androidx.lifecycle.LiveData
import app.di.BaseViewModel
import app.di.Injection
import app.scheduler.SchedulerProvider
import app.user.UserRepository
import com.prineto.project.talkwoo.bean.User
import com.prineto.project.talkwoo.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class UserInfoViewModel(
    private val userRepository: UserRepository = Injection.provideUserRepository(),
    private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {

    private val disposables = CompositeDisposable()
    private val _user = SingleLiveEvent<User>()
    private val _loading = SingleLiveEvent<Boolean>()

    val user: LiveData<User>
        get() = _user
    val loading: LiveData<Boolean>
        get() = _loading

    fun updateUser(data: Map<String, Any>) {
        _loading.value = true
        // doOnError sits after observeOn, so it resets loading on the main thread; onLoadFailed
        // itself leaves loading alone.
        disposables.add(userRepository.updateUser(data)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .doOnError { _loading.value = false }
                .subscribe(::onUserLoaded, ::onLoadFailed))
    }

    override fun onCleared() {
        disposables.dispose()
    }

    private fun onUserLoaded(loadedUser: User) {
        // Loading is cleared before the user is posted, so an observer of user already sees
        // loading as false.
        _loading.value = false
        _user.value = loadedUser
    }

    private fun onLoadFailed(throwable: Throwable) {
        handleError(throwable)
    }
}
