package app.viewmodel.home

import androidx.lifecycle.LiveData
import app.di.BaseViewModel
import app.di.Injection
import app.scheduler.SchedulerProvider
import app.user.UserRepository
import com.prineto.project.talkwoo.bean.Rank
import com.prineto.project.talkwoo.bean.ResultsPage
import com.prineto.project.talkwoo.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class RankViewModel(
    private val userRepository: UserRepository = Injection.provideUserRepository(),
    private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {

    /**
     * Holds every rank request so onCleared can cancel those still running; a result that arrives
     * later is dropped instead of being written to a cleared model.
     */
    private val disposables = CompositeDisposable()
    private val _pages = SingleLiveEvent<ResultsPage<Rank>>()
    val pages: LiveData<ResultsPage<Rank>> get() = _pages
    private val _loading = SingleLiveEvent<Boolean>()
    val loading: LiveData<Boolean> get() = _loading


    override fun onCleared() {
        disposables.dispose()
    }


    /**
     * type picks the ranking: 0 daily, 1 weekly, 2 monthly, 3 yearly. Any other value throws on
     * the caller's thread, after loading may already be true.
     */
    fun loadRank(frequency: String, count: Int, pageIndex: Int, type: Int) {
        if (pageIndex == 0) {
            //第一次加载的时候，显示loading视图
            _loading.value = true
        }
        when (type) {
            0 -> {
                loadDaily(frequency, count, pageIndex)
            }

            1 -> {
                loadWeekly(frequency, count, pageIndex)
            }

            2 -> {
                loadMonthly(frequency, count, pageIndex)
            }

            3 -> {
                loadYearly(frequency, count, pageIndex)
            }

            else -> {
                throw IllegalStateException("未知的類型: $type")
            }
        }

    }

    /**
     * Work runs on the computation scheduler, but the result is written on the main thread, which
     * LiveData's value setter requires.
     */
    private fun loadDaily(period: String, count: Int, pageIndex: Int) {
        disposables.add(
            userRepository.fetchRankFour(period, count, pageIndex)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({ list -> _pages.value = list },
                    { throwable -> handleError(throwable) })
        )
    }

    private fun loadWeekly(period: String, count: Int, pageIndex: Int) {
        disposables.add(
            userRepository.fetchRankThree(period, count, pageIndex)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({ list -> _pages.value = list },
                    { throwable -> handleError(throwable) })
        )
    }

    private fun loadMonthly(period: String, count: Int, pageIndex: Int) {
        disposables.add(
            userRepository.fetchRankTwo(period, count, pageIndex)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({ list -> _pages.value = list },
                    { throwable -> handleError(throwable) })
        )
    }

    private fun loadYearly(period: String, count: Int, pageIndex: Int) {
        disposables.add(
            userRepository.fetchRankOne(period, count, pageIndex)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({ list -> _pages.value = list },
                    { throwable -> handleError(throwable) })
        )
    }
}
