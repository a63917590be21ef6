/*
 * Fetches one page of one of four rankings from the user repository and publishes it to pages,
 * raising loading when the first page is requested. loadRank chooses the fetch by type, and each
 * private loader runs the same chain: computation scheduler, main-thread delivery, result into
 * pages, error into handleError. All requests share one CompositeDisposable that onCleared
 * disposes. Several pages can be in flight at once, and each result replaces the previous pages
 * value in the order the results arrive.
 */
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

    private val disposables = CompositeDisposable()
    private val _pages = SingleLiveEvent<ResultsPage<Rank>>()
    val pages: LiveData<ResultsPage<Rank>> get() = _pages
    private val _loading = SingleLiveEvent<Boolean>()
    val loading: LiveData<Boolean> get() = _loading


    override fun onCleared() {
        disposables.dispose()
    }


    /**
     * type picks the ranking: 0 sweet, 1 tipper, 2 gift, 3 unlock. Any other value throws on
     * the caller's thread, after loading may already be true.
     */
    fun loadRank(frequency: String, count: Int, pageIndex: Int, type: Int) {
        // Only page 0 raises loading, so requesting later pages does not show the loading view.
        if (pageIndex == 0) {
            //第一次加载的时候，显示loading视图
            _loading.value = true
        }
        // For example, loadRank(f, 20, 3, 1) leaves loading untouched and calls loadTipperRank(f,
        // 20, 3).
        when (type) {
            0 -> {
                loadSweetRank(frequency, count, pageIndex)
            }

            1 -> {
                loadTipperRank(frequency, count, pageIndex)
            }

            2 -> {
                loadGiftRank(frequency, count, pageIndex)
            }

            3 -> {
                loadUnlockRank(frequency, count, pageIndex)
            }

            else -> {
                throw IllegalStateException("未知的類型: $type")
            }
        }

    }

    /**
     * The four loaders differ only in the repository method they call; frequency, count and
     * pageIndex pass through unchanged.
     */
    private fun loadSweetRank(frequency: String, count: Int, pageIndex: Int) {
        disposables.add(
            userRepository.fetchSweetRank(frequency, count, pageIndex)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({ list -> _pages.value = list },
                    { throwable -> handleError(throwable) })
        )
    }

    private fun loadTipperRank(frequency: String, count: Int, pageIndex: Int) {
        disposables.add(
            userRepository.fetchTipperRank(frequency, count, pageIndex)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({ list -> _pages.value = list },
                    { throwable -> handleError(throwable) })
        )
    }

    private fun loadGiftRank(frequency: String, count: Int, pageIndex: Int) {
        disposables.add(
            userRepository.fetchGiftRank(frequency, count, pageIndex)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({ list -> _pages.value = list },
                    { throwable -> handleError(throwable) })
        )
    }

    /**
     * An error in any loader goes to handleError and leaves pages at its last value.
     */
    private fun loadUnlockRank(frequency: String, count: Int, pageIndex: Int) {
        disposables.add(
            userRepository.fetchUnlockRank(frequency, count, pageIndex)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({ list -> _pages.value = list },
                    { throwable -> handleError(throwable) })
        )
    }
}
