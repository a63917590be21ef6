/*
 * Backs a settings screen: it shows the current user, toggles profile privacy, and runs two logout
 * paths through the account repository. observeUser starts in init. Every request runs on the
 * computation scheduler, reports on the main thread and joins one CompositeDisposable disposed in
 * onCleared. logout submits a reason and, on success, clears the user cache and stored search
 * suggestions before firing logoutEvent. requestRemoteLogout clears only the suggestions and hands
 * the server's JSON to logoutResult.
 */
package app.settings.viewmodel

import android.provider.SearchRecentSuggestions
import androidx.lifecycle.LiveData
import app.account.AccountRepository
import app.di.BaseViewModel
import app.di.Injection
import app.scheduler.SchedulerProvider
import app.user.UserRepository
import com.google.gson.JsonObject
import com.prineto.project.talkwoo.App
import com.prineto.project.talkwoo.bean.BaseResponse
import com.prineto.project.talkwoo.bean.User
import com.prineto.project.talkwoo.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable
import com.orhanobut.logger.Logger

class SettingsViewModel(
    private val userRepository: UserRepository = Injection.provideUserRepository(),
    private val accountRepository: AccountRepository = Injection.provideAccountRepository(App.getInstance()),
    private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {
    private val disposables = CompositeDisposable()
    private val user = SingleLiveEvent<User>()
    private val updatedUser = SingleLiveEvent<User>()
    private val logoutResult = SingleLiveEvent<JsonObject>()
    private val logoutEvent = SingleLiveEvent<Unit>()

    init {
        observeUser()
    }

    fun getLogoutEvent(): LiveData<Unit> {
        return logoutEvent
    }

    fun getLogoutResult(): SingleLiveEvent<JsonObject> {
        return logoutResult
    }

    fun getUpdatedUser(): LiveData<User> {
        return updatedUser
    }

    fun getUser(): LiveData<User> {
        return user
    }

    fun onPrivacyUpdated(user: User) {
        updatedUser.value = user
    }

    fun onPrivacyUpdateError(throwable: Throwable) {
        handleError(throwable)
    }

    fun logout(reason: String) {
        // The reason travels as a one-field JSON object; for example, logout("moving") sends
        // {"reason":"moving"}.
        val reasonObj = JsonObject()
        reasonObj.addProperty("reason", reason)
        disposables.add(
            accountRepository.submitAccount(reasonObj)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::onLogoutSuccess, this::onLogoutError)
        )
    }

    fun onLogoutSuccess(response: BaseResponse) {
        // clearCache runs before logoutEvent is fired, so anything reacting to the event runs
        // after the cache is cleared.
        userRepository.clearCache()
        // Drop the stored recent search queries
        val searchRecentSuggestions = SearchRecentSuggestions(
            App.getInstance().applicationContext,
            "com.prineto.project.talkwoo.search.suggestion.SimpleSearchSuggestionsProvider",
            1
        )
        // clearHistory removes every saved query held by that suggestions provider, not only the
        // ones from this screen.
        searchRecentSuggestions.clearHistory()

        // logoutEvent carries Unit, so call() signals that logout finished without passing any
        // data.
        logoutEvent.call()
    }

    fun onLogoutError(throwable: Throwable) {
        handleError(throwable)
    }

    fun onUserLoaded(user: User) {
        this.user.value = user
    }

    fun onUserLoadError(throwable: Throwable) {
        handleError(throwable)
    }

    fun requestRemoteLogout() {
        disposables.add(
            accountRepository.logout()
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::onRemoteLogoutSuccess, this::onRemoteLogoutError)
        )
    }

    /**
     * Unlike onLogoutSuccess, this path clears the search history but leaves the user cache alone,
     * and it passes the server response on through logoutResult.
     */
    fun onRemoteLogoutSuccess(response: JsonObject) {
        val searchRecentSuggestions = SearchRecentSuggestions(
            App.getInstance().applicationContext,
            "com.prineto.project.talkwoo.search.suggestion.SimpleSearchSuggestionsProvider",
            1
        )
        searchRecentSuggestions.clearHistory()
        Logger.i("遠端成功登出")
        logoutResult.value = response
    }

    fun onRemoteLogoutError(throwable: Throwable) {
        Logger.d(throwable.message)
        handleError(throwable)
    }

    fun observeUser() {
        disposables.add(
            userRepository.getCurrentUser()
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::onUserLoaded, this::onUserLoadError)
        )
    }

    fun updatePrivacy(isPrivate: Boolean) {
        // Privacy goes to the server as 1 or 0: updatePrivacy(true) sends {is_private=1}, and
        // false sends {is_private=0}.
        val data = mapOf("is_private" to if (isPrivate) 1 else 0)
        disposables.add(
            userRepository.updateUser(data)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::onPrivacyUpdated, this::onPrivacyUpdateError)
        )
    }

    /**
     * Disposing drops any pending logout, privacy or user request, so their callbacks do not touch
     * LiveData after the ViewModel is cleared.
     */
    override fun onCleared() {
        disposables.dispose()
    }
}
