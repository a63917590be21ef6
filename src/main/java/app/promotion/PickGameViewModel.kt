/*
 * Drives a promotion pick game through LotteryApi. fetchEventPoints reads an event's lottery-times
 * count into points, and requestPickGame asks for a prize draw and publishes the response. Both
 * outputs are one-shot SingleLiveEvents. Calls run on the computation scheduler, deliver on the
 * main thread and share a CompositeDisposable that is disposed in onCleared, and errors go to
 * handleError.
 */
package app.promotion

import androidx.lifecycle.LiveData

import com.prineto.project.talkwoo.bean.PickGameResponse
import com.prineto.project.talkwoo.util.SingleLiveEvent

import app.di.BaseViewModel
import app.di.Injection
import app.lottery.LotteryApi
import app.scheduler.SchedulerProvider
import app.user.UserRepository

import io.reactivex.disposables.CompositeDisposable

class PickGameViewModel(
        val promotionDataSource: LotteryApi = Injection.providePromoteDataSource(),
        val userRepository : UserRepository = Injection.provideUserRepository(),
        val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {
    private val disposables = CompositeDisposable()
    private val _points = SingleLiveEvent<Int>()
    val points : LiveData<Int>
    get() = _points

    private var _pickGame = SingleLiveEvent<PickGameResponse>()
    val pickGame : LiveData<PickGameResponse>
    get() = _pickGame

    fun fetchEventPoints(eventId : String){
        disposables.add(promotionDataSource.getLotteryTimes(eventId)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({
                    // The integer from getLotteryTimes is published unchanged.
                    _points.value = it
                }, {
                    handleError(it)
                }))
    }

    fun requestPickGame(eventId: String) {
        disposables.add(promotionDataSource.drawPrize(eventId)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({
                    _pickGame.value = it
                    // This runs only after a successful draw, once the response has been set, so
                    // observers get the result first; a failed draw leaves the user untouched.
                    userRepository.markUserStale()
                }, {
                    handleError(it)
                }))
    }

    override fun onCleared() {
        disposables.dispose()
    }

}
