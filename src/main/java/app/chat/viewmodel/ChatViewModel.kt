/*
 * Drives a chat screen's data. Each public method starts an RxJava chain that runs repository work
 * on the io scheduler, switches to the main thread, and then either writes the result into a
 * LiveData field or passes the error to handleError from BaseViewModel. All subscriptions go into
 * one CompositeDisposable, so onCleared can cancel any that are still running. Rooms are fetched
 * 30 per page, the chosen room is published through selectedRoom, and the user and message rate
 * both come from the user repository.
 */
package app.chat.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prineto.project.talkwoo.bean.ChatRoom
import com.prineto.project.talkwoo.bean.ResultsPage
import com.prineto.project.talkwoo.bean.User
import com.prineto.project.talkwoo.domain.Resource
import com.prineto.project.talkwoo.util.SingleLiveEvent
import app.di.BaseViewModel
import app.di.Injection
import io.reactivex.disposables.CompositeDisposable

class ChatViewModel : BaseViewModel() {
    private val userRepository = Injection.provideUserRepository()
    private val chatRepository = Injection.provideChatRepository()
    private val schedulerProvider = Injection.provideSchedulerProvider()
    /**
     * onCleared calls clear() on this container, which cancels pending chains but, unlike
     * dispose(), leaves it able to accept new ones.
     */
    private val disposables = CompositeDisposable()
    private val user = SingleLiveEvent<User>()
    @JvmField
    val rooms = SingleLiveEvent<Resource<ResultsPage<ChatRoom>>>()
    @JvmField
    val selectedRoom = SingleLiveEvent<ChatRoom>()
    @JvmField
    val messageRate = MutableLiveData<Int>()

    private fun onUserLoaded(user: User) {
        this.user.value = user
    }

    private fun onUserLoadError(e: Throwable) {
        handleError(e)
    }

    /**
     * The chain starts with Resource.loading(null) and then the success page. For page 0 both pass
     * the filter. For page 2 the loading item is dropped and only the success page arrives, so
     * observers see the loading state once per list rather than on every later page load.
     */
    fun loadRooms(page: Int) {
        disposables.add(chatRepository.getChatRooms(30, page)
                .map { data ->
                    Resource.success(data)
                }
                .startWith(Resource.loading(null))
                // Only the first page emits the loading state
                .filter { resource ->
                    !(resource.isLoading() && page != 0)
                }
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(::onRoomsLoaded, ::onRoomsLoadError))
    }

    private fun onRoomsLoaded(resource: Resource<ResultsPage<ChatRoom>>) {
        rooms.value = resource
    }

    private fun onRoomsLoadError(e: Throwable) {
        handleError(e)
    }

    fun enterRoom(chatRoom: ChatRoom) {
        // The response is discarded. selectedRoom changes only after leaveRoom succeeds, so a
        // failed delete leaves the previous selection.
        disposables.add(chatRepository.leaveRoom(chatRoom.id)
                .map { data ->
                    Resource.success(chatRoom)
                }
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({ roomInfo ->
                    onRoomEntered(chatRoom, roomInfo)
                }, ::onRoomEnterError))
    }

    /**
     * roomInfo is unused; the room passed to enterRoom is the value that gets published.
     */
    private fun onRoomEntered(chatRoom: ChatRoom, roomInfo: Resource<ChatRoom>) {
        selectedRoom.value = chatRoom
    }

    private fun onRoomEnterError(e: Throwable) {
        handleError(e)
    }

    fun loadMessageRate() {
        disposables.add(userRepository.getCurrentUser()
                .map { user ->
                    user.messageRate
                }
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({ rate -> onMessageRateLoaded(rate) }, ::onMessageRateError))
    }

    /**
     * postValue queues the write to the main thread, so observers see the rate after this call
     * returns, not immediately as with the direct value assignments in the other callbacks.
     */
    private fun onMessageRateLoaded(rate: Int) {
        messageRate.postValue(rate)
    }

    private fun onMessageRateError(e: Throwable) {
        handleError(e)
    }

    fun getUser(): LiveData<User> {
        return user
    }

    override fun onCleared() {
        disposables.clear()
    }

    /**
     * markUserStale is called before getCurrentUser, so the fetch follows it. The loaded user
     * reaches getUser observers through onUserLoaded.
     */
    fun refreshUser() {
        userRepository.markUserStale()
        disposables.add(userRepository.getCurrentUser()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(::onUserLoaded, ::onUserLoadError))
    }
}
