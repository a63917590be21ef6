/*
 * Fetches the current user and sends profile edits through a repository, running each request on
 * the computation scheduler and handling results on the main thread. The user fetch starts from
 * init. Each edit method raises loading, then passes a field map to updateProfile. Success fires
 * completed, the end of the stream lowers loading, and a failure lowers loading before going to
 * the inherited handleError.
 */
package app.util

import androidx.lifecycle.LiveData
import app.di.BaseViewModel
import app.di.Injection
import app.scheduler.SchedulerProvider
import app.user.UserRepository
import com.prineto.project.talkwoo.bean.User
import com.prineto.project.talkwoo.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class UserViewModel(
        private val userRepository: UserRepository = Injection.provideUserRepository(),
        private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {

    private val disposables = CompositeDisposable()

    private val user = SingleLiveEvent<User>()
    private val loading = SingleLiveEvent<Boolean>()
    private val completed = SingleLiveEvent<Unit>()

    init {
        loadUser()
    }

    fun observeUser(): LiveData<User> = user

    fun observeLoading(): LiveData<Boolean> = loading

    fun observeCompleted(): LiveData<Unit> = completed

    /**
     * Each call adds one more subscription, and a pending fetch is dropped if updateProfile clears
     * the container before it finishes.
     */
    fun loadUser() {
        disposables.add(userRepository.getCurrentUser()
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        { onUserLoaded(it) },
                        { onUserError(it) }
                ))
    }

    private fun onUserLoaded(user: User) {
        this.user.setValue(user)
    }

    private fun onUserError(throwable: Throwable) {
        handleError(throwable)
    }

    fun updateGreeting(greeting: String, intro: String, isDisplayPoints: Int) {
        // loading is raised before the request starts; onUpdateComplete or onUpdateError lowers it.
        loading.value = true
        updateProfile(mapOf("greeting" to greeting, "intro" to intro, "display_points_enabled" to isDisplayPoints))
    }

    fun updatePhoto(photoBase64: String, thumbnailBase64: String) {
        loading.value = true
        updateProfile(mapOf("profile_picture_data" to photoBase64, "profile_picture_thumbnail_data" to thumbnailBase64))
    }

    /**
     * clear() disposes every held subscription, including an unfinished loadUser or an earlier
     * update, but unlike dispose() it leaves the container usable for the add that follows.
     * Calling this directly does not raise loading.
     */
    fun updateProfile(params: Map<String, Any>) {
        disposables.clear() // 取消之前的更新
        disposables.add(userRepository.updateUser(params)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        { onUpdateSuccess(it) },
                        { onUpdateError(it) },
                        { onUpdateComplete() }
                ))
    }

    /**
     * Leaves loading alone. With a stream that emits and then completes, completed fires first and
     * onUpdateComplete lowers loading afterwards.
     */
    private fun onUpdateSuccess(user: User) {
        completed.call()
    }

    private fun onUpdateError(throwable: Throwable) {
        loading.value = false
        handleError(throwable)
    }

    private fun onUpdateComplete() {
        loading.value = false
    }

    fun updateIntroVoice(audioBase64: String) {
        loading.value = true
        updateProfile(mapOf("intro_voice_data" to audioBase64))
    }

    /**
     * After dispose(), the container disposes any later add at once, so no request outlives the
     * ViewModel.
     */
    override fun onCleared() {
        disposables.dispose()
    }
}
