/*
 * Holds the current user's interest tags and the user returned after updating them. Creating the
 * view model immediately starts loading tags from the current user. updateInterestTags sends only
 * the interest_tags field and publishes the returned user through userInfo. Both streams run on
 * the computation scheduler, deliver on the mainThread scheduler and report errors through the
 * inherited handleError. onCleared disposes their shared CompositeDisposable.
 */
package app.user.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.di.BaseViewModel
import app.di.Injection
import app.user.UserRepository
import app.scheduler.SchedulerProvider
import com.prineto.project.talkwoo.bean.User
import com.orhanobut.logger.Logger
import io.reactivex.disposables.CompositeDisposable

class UserViewModel(
    private val userRepository: UserRepository = Injection.provideUserRepository(),
    private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {
    private val disposables = CompositeDisposable()

    private val interestTags: MutableLiveData<List<String>> = MutableLiveData<List<String>>()
    private val user: MutableLiveData<User> = MutableLiveData<User>()

    /**
     * The tags request is already in flight before the constructor returns; calling
     * loadInterestTags again adds a second subscription.
     */
    init {
        loadInterestTags()
    }

    val tags: LiveData<List<String>> get() = interestTags
    val userInfo: LiveData<User> get() = user

    fun loadInterestTags() {
        disposables.add(
            userRepository
                .getCurrentUser()
                .map { user -> user.interest_tags }
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::postInterestTags, this::forwardTagsError)
        )
    }

    private fun postInterestTags(tags: List<String>) {
        interestTags.value = tags
    }

    private fun forwardTagsError(error: Throwable) {
        handleError(error)
    }

    override fun onCleared() {
        disposables.dispose()
    }

    fun updateInterestTags(tags: List<String>) {
        val fields = mapOf("interest_tags" to tags)
        disposables.add(
            userRepository
                .updateUser(fields)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::postUser, this::forwardUserError)
        )
    }

    /**
     * Logger.d sees the new tags before observers of userInfo are notified.
     */
    private fun postUser(user: User) {
        Logger.d(user.interest_tags)
        this.user.value = user
    }

    private fun forwardUserError(error: Throwable) {
        handleError(error)
    }
}
