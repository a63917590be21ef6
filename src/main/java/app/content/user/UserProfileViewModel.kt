/*
 * Backs a user profile screen. It loads the profile as a Resource, the per-minute points price for
 * a call type and the current user's admin flag, and it sends the repository's block, unblock and
 * share-link tracking requests. Every request adds its subscription to one CompositeDisposable
 * that onCleared disposes, and failures go to handleError. One-shot outcomes use SingleLiveEvent,
 * while the profile and the points price are kept in MutableLiveData so they hold their latest
 * value.
 */
package app.content.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.prineto.project.talkwoo.bean.User
import com.prineto.project.talkwoo.domain.Resource
import com.prineto.project.talkwoo.domain.users.GetUserInfoUseCase
import com.prineto.project.talkwoo.util.SingleLiveEvent

import app.di.BaseViewModel
import app.di.Injection
import app.scheduler.SchedulerProvider
import app.tracking.TrackingApi
import app.user.UserRepository

import io.reactivex.disposables.CompositeDisposable

class UserProfileViewModel(
    val userRepository: UserRepository = Injection.provideUserRepository(),
    val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider(),
    val systemTrackingDataSource: TrackingApi = Injection.provideAnalytics()
) : BaseViewModel() {
    private val disposables = CompositeDisposable()
    /**
     * loadUserInfo sets no schedulers of its own, so the threads it runs on depend on this use
     * case, which is built from the same scheduler provider and repository.
     */
    private val userInfoUseCase = GetUserInfoUseCase(schedulerProvider, userRepository)

    private val _admin = SingleLiveEvent<Boolean>()
    val admin: LiveData<Boolean>
        get() = _admin

    private val _userResource = MutableLiveData<Resource<User>>()
    val userResource: LiveData<Resource<User>>
        get() = _userResource

    private val _unblockCompleted = SingleLiveEvent<Unit>()
    val unblockCompleted: LiveData<Unit>
        get() = _unblockCompleted

    private val _blockCompleted = SingleLiveEvent<Unit>()
    val blockCompleted: LiveData<Unit>
        get() = _blockCompleted

    private val _callPoints = MutableLiveData<Pair<String, Int>>()
    val callPoints: LiveData<Pair<String, Int>>
        get() = _callPoints

    fun loadUserInfo(userId: String) {
        disposables.add(userInfoUseCase.buildResourceObservable(userId)
            .subscribe({
                _userResource.value = it
            }, {
                handleError(it)
            }))
    }

    fun loadCallPoints(userId: String, callType: String) {
        disposables.add(userRepository.getUser(userId, true)
            .map { u ->
                when (callType) {
                    "call" -> u.call_points_per_minute
                    "call_video" -> u.call_video_points_per_minute
                    else -> throw RuntimeException("Unknown Call Type")
                }
            }
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({
                // Pairing the price with its call type lets the observer tell which kind of call
                // the value belongs to.
                _callPoints.value = Pair(callType, it)
            }, {
                handleError(it)
            }))
    }

    fun trackUser(userId: String) {
        // This is fire-and-forget: no result or error callback is attached, and no LiveData is
        // updated.
        disposables.add(systemTrackingDataSource.trackShareDeepLink(userId)
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe())
    }

    fun blockUser(userId: String) {
        disposables.add(userRepository.unblockUser(userId)
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .ignoreElements()
            .subscribe({
                // call() sends a Unit event that carries no data.
                _blockCompleted.call()
            }, {
                handleError(it)
            }))
    }

    fun unblockUser(userId: String) {
        disposables.add(userRepository.blockUser(userId)
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .ignoreElements()
            .subscribe({
                _unblockCompleted.call()
            }, {
                handleError(it)
            }))
    }

    fun checkAdmin() {
        disposables.add(userRepository.getCurrentUser()
            .map {
                it.isAdmin
            }
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({
                // The flag comes from the current user's isAdmin field and is sent as a one-shot
                // event.
                _admin.value = it
            }, {
                handleError(it)
            }))
    }

    override fun onCleared() {
        disposables.dispose()
    }

}
