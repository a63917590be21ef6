/*
 * Loads a user and spends points to unlock a message, running repository calls on the computation
 * scheduler and publishing results on the main thread. Every subscription goes into one
 * CompositeDisposable, and errors from either flow go to the inherited handleError.
 */
package app.viewmodel.userpoints

import io.reactivex.disposables.CompositeDisposable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.di.BaseViewModel
import app.di.Injection
import app.scheduler.SchedulerProvider
import app.points.PointsWrapper
import app.user.UserRepository
import com.prineto.project.talkwoo.bean.User
import com.prineto.project.talkwoo.util.SingleLiveEvent

class UserPointsViewModel(val userRepository: UserRepository=Injection.provideUserRepository(),
                                                    val pointTransactionRepository: PointsWrapper=Injection.providePointTransactionRepository(),
                          val schedulerProvider: SchedulerProvider=Injection.provideSchedulerProvider()):BaseViewModel() {
    val disposables= CompositeDisposable()
    private val _userLiveData= MutableLiveData<User>()
    val userLiveData:LiveData<User> get() = _userLiveData
    /**
     * Unlock results are posted as one-shot events; pointsLiveData exposes the same object
     * read-only.
     */
    val pointsEvent=SingleLiveEvent<Int>()
    val pointsLiveData:LiveData<Int> get() = pointsEvent

    fun loadUser(userId:String){
        disposables.add(userRepository.getUser(userId,false)
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe(
                {user:User->
                    _userLiveData.value=user
                },
                {error:Throwable->
                    handleError(error)
                }
            )
        )
    }

    /**
     * Inside the success lambda, points is the value emitted by unlockMessage, shadowing the
     * parameter of the same name.
     */
    fun sendPointsMessage(messageId:String,points:Int){
        disposables.add(pointTransactionRepository.unlockMessage(messageId,points)
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe(
                {points->
                    pointsEvent.value=points
                },
                {error:Throwable->
                    handleError(error)
                },
                {
                    // Runs only on completion, so a failed unlock leaves the user not marked
                    // stale.
                    userRepository.markUserStale()
                }
            )
        )
    }
}
