/*
 * Fetches pages of point transaction records by type through PointsWrapper and delivers each page
 * as a one-shot SingleLiveEvent. Paging is driven by the caller: type, limit and page go straight
 * to fetchRecords. Each call adds a new subscription to the shared CompositeDisposable. Work runs
 * on the computation scheduler, results arrive on the main thread, and onCleared disposes
 * everything still pending.
 */
package app.point.transaction

import androidx.lifecycle.LiveData

import com.prineto.project.talkwoo.bean.ResultsPage
import com.prineto.project.talkwoo.bean.transaction.Record
import com.prineto.project.talkwoo.util.SingleLiveEvent

import app.di.BaseViewModel
import app.di.Injection
import app.points.PointsWrapper
import app.scheduler.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

class PointTransactionViewModel(
    val pointTransactionRepository: PointsWrapper = Injection.providePointTransactionRepository(),
    val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {
    private val disposables = CompositeDisposable()

    private val _transactions = SingleLiveEvent<ResultsPage<Record>>()
    val transactions: LiveData<ResultsPage<Record>>
        get() = _transactions

    private val _loading = SingleLiveEvent<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading

    fun loadTransactions(type: String, limit: Int, page: Int) {
        // Only the first page shows the loading indicator
        if(page == 0) _loading.value = true

        // Requests issued for several pages in a row run independently, so their results may
        // arrive in any order.
        disposables.add(pointTransactionRepository.fetchRecords(type, limit, page)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({
                    // Each page replaces the previous value, so combining pages is left to the
                    // observer.
                    _transactions.value = it
                }, {
                    handleError(it)
                }))
    }

    override fun onCleared() {
        disposables.dispose()
    }

}
