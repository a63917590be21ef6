/*
 * Fetches the configuration on each loadConfig call and hands it to observers of getConfigEvent.
 * The repository stream runs on the computation scheduler and delivers on the provider's
 * mainThread scheduler, and errors go to the inherited handleError. All subscriptions share one
 * CompositeDisposable, which is disposed when the view model is cleared.
 */
package app.config.viewmodel

import androidx.lifecycle.LiveData
import app.di.BaseViewModel
import app.di.Injection
import app.config.ConfigRepository
import app.scheduler.SchedulerProvider
import com.prineto.project.talkwoo.bean.Config
import com.prineto.project.talkwoo.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class ConfigViewModel(
    private val systemConfigRepository: ConfigRepository = Injection.provideSystemConfigRepository(),
    private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {
    private val disposables = CompositeDisposable()

    private val configEvent: SingleLiveEvent<Config> = SingleLiveEvent<Config>()
    fun getConfigEvent(): LiveData<Config> = configEvent

    fun loadConfig() {
        disposables.add(
            systemConfigRepository
                .getConfig()
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::postConfig, this::forwardError)
        )
    }

    private fun postConfig(config: Config) {
        // Assigning value directly relies on observeOn having moved this callback onto the
        // provider's mainThread scheduler.
        configEvent.value = config
    }

    private fun forwardError(error: Throwable) {
        handleError(error)
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
