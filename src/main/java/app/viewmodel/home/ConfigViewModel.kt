/*
 * Loads the system config once when the view model is built and keeps the latest value in config
 * for observers. loadConfig can be called again to refresh it, and onCleared cancels any request
 * still running.
 */
package app.viewmodel.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config.ConfigRepository
import app.di.BaseViewModel
import app.di.Injection
import app.scheduler.SchedulerProvider
import com.prineto.project.talkwoo.bean.Config
import io.reactivex.disposables.CompositeDisposable

class ConfigViewModel(
    private val systemConfigRepository: ConfigRepository = Injection.provideSystemConfigRepository(),
    private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {


    private val disposables = CompositeDisposable()
    private val _config = MutableLiveData<Config>()
    val config: LiveData<Config> get() = _config

    init {
        loadConfig()
    }

    override fun onCleared() {
        disposables.dispose()
    }


    /**
     * Fetches on the computation scheduler and writes on the main thread; an error goes to
     * handleError and leaves the previous config in place.
     */
    fun loadConfig() {
        disposables.add(
            systemConfigRepository.getConfig()
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    { value ->
                        _config.value = value
                    },
                    { throwable ->
                        handleError(throwable)
                    }
                )
        )

    }
}
