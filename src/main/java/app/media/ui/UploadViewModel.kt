/*
 * Relays a message string and a file to observers, and gates sending an audio recording to a chat
 * room on the current user's points. uploadFile loads the current user off the main thread. Then,
 * on the main thread, it either fires insufficientPointsLiveData or hands the recording to
 * UploadHelper along with the application context, the caller's lifecycle owner and the upload
 * observer delegate. Its one CompositeDisposable is disposed in onCleared.
 */
package app.media.ui

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import app.di.BaseViewModel
import app.di.Injection
import app.scheduler.SchedulerProvider
import app.user.UserRepository
import com.prineto.project.talkwoo.App
import com.prineto.project.talkwoo.upload.UploadHelper
import com.prineto.project.talkwoo.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import net.gotev.uploadservice.observer.request.RequestObserverDelegate

class UploadViewModel(
    private val userRepository: UserRepository = Injection.provideUserRepository(),
    private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {

    private val disposables = CompositeDisposable()

    private val _messageLiveData = SingleLiveEvent<String>()
    private val _fileLiveData = SingleLiveEvent<File>()
    private val _insufficientPointsLiveData = SingleLiveEvent<Unit>()

    val messageLiveData: LiveData<String>
        get() = _messageLiveData
    val fileLiveData: LiveData<File>
        get() = _fileLiveData
    val insufficientPointsLiveData: LiveData<Unit>
        get() = _insufficientPointsLiveData

    override fun onCleared() {
        disposables.dispose()
    }

    /**
     * postMessage and postFile set values directly, so they must be called on the main thread.
     */
    fun postMessage(message: String) {
        _messageLiveData.value = message
    }

    fun postFile(file: File) {
        _fileLiveData.value = file
    }

    fun uploadFile(
            roomId: String,
            roomTitle: String,
            path: String,
            toId: String,
            callMark: Int,
            lifecycleOwner: LifecycleOwner,
            delegate: RequestObserverDelegate
    ) {
       disposables.add(userRepository.getCurrentUser()
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({ user ->
                    // Only male users pay points for sending audio.
                    if (user.gender == "male" && user.points < callMark) {
                        // Example: a male user with 10 points and callMark 20 gets this event and
                        // no upload, while a user whose gender is not exactly "male" uploads
                        // whatever the balance.
                        _insufficientPointsLiveData.call()
                        return@subscribe
                    }
                    // The application context lives as long as the app, so the helper never holds
                    // a screen's context.
                    val context: Context = App.getInstance().getApplicationContext()
                    UploadHelper.sendAudioToChatRoom(
                            context,
                            roomId,
                            roomTitle,
                            path,
                            toId,
                            callMark,
                            lifecycleOwner,
                            delegate
                    )
                }, { onUploadUserError(it) }))
    }

    private fun onUploadUserError(throwable: Throwable) {
        handleError(throwable)
    }

}
