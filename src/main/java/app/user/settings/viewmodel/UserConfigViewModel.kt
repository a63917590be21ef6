/*
 * Loads the current user together with the system config and applies user-setting changes for a
 * settings screen. loadUserConfig zips both repository results into one Pair, so observers receive
 * them together. Later updateSetting results replace only the User half of that Pair. Every chain
 * runs on the io scheduler, delivers on the main thread and sends failures to handleError, and all
 * chains are held in one CompositeDisposable that is disposed in onCleared.
 */
package app.user.settings.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prineto.project.talkwoo.bean.Config
import com.prineto.project.talkwoo.bean.User
import com.prineto.project.talkwoo.util.SingleLiveEvent
import app.di.BaseViewModel
import app.di.Injection
import app.config.ConfigRepository
import app.user.UserRepository
import app.scheduler.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

class UserConfigViewModel(private val userRepository: UserRepository = Injection.provideUserRepository(),
                          private val systemConfigRepository: ConfigRepository = Injection.provideSystemConfigRepository(),
                          private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()) : BaseViewModel() {
    private val disposables = CompositeDisposable()
    private val payoutApplied = SingleLiveEvent<Unit>()
    private val userAndConfig = MutableLiveData<Pair<User, Config>>()
    fun getUserAndConfig(): LiveData<Pair<User, Config>> {
        return userAndConfig
    }

    fun getPayoutApplied(): LiveData<Unit> {
        return payoutApplied
    }

    fun loadUserConfig() {
        userRepository.markUserStale()
        // zipWith waits for both sources before building the Pair. If either source fails, the
        // Pair is never built and onUserConfigLoadError receives the error.
        disposables.add(userRepository.getCurrentUser()
                .zipWith(systemConfigRepository.getConfig(), { user, config ->
                    Pair(user, config)
                })
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(::onUserConfigLoaded, ::onUserConfigLoadError))
    }

    private fun onUserConfigLoaded(data: Pair<User, Config>) {
        userAndConfig.value = data
    }

    private fun onUserConfigLoadError(e: Throwable) {
        handleError(e)
    }

    fun applyPayout() {
        // The flag is sent as the string "1", while updateSetting sends Int values. The returned
        // User is not stored; only payoutApplied fires.
        val map = mapOf("is_payout_apply" to "1")
        disposables.add(userRepository.updateUser(map)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(::onPayoutApplied, ::onPayoutError))
    }

    private fun onPayoutApplied(user: User) {
        payoutApplied.call()
    }

    private fun onPayoutError(e: Throwable) {
        handleError(e)
    }

    fun updateSetting(type: String, value: Int) {
        // Builds a one-entry map from the caller's key, for example updateSetting("x", 1) sends
        // {"x": 1} to updateUser.
        val map = mapOf(type to value)
        disposables.add(userRepository.updateUser(map)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(::onUserUpdated, ::onUserUpdateError))
    }

    private fun onUserUpdated(user: User) {
        // If loadUserConfig has not delivered yet, the value is null and the updated user is
        // dropped. Otherwise the config is kept and only the user is swapped, so (oldUser, cfg)
        // becomes (newUser, cfg).
        userAndConfig.value = userAndConfig.value?.copy(first = user)
    }

    private fun onUserUpdateError(e: Throwable) {
        handleError(e)
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
