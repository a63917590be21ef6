/*
 * Drives a chat screen: it loads a user and a room's message history, sends text, gift and mass
 * messages, checks points before media uploads and looks up per-minute call rates. Each public
 * action builds an RxJava chain on the injected repositories that runs on the computation
 * scheduler, switches to the main thread and ends in a private handler that writes one of the
 * private event holders exposed as read-only LiveData. Text and gift sends zip the current user
 * with the send result into a ChatRoom and share giftDisposables. Errors go to BaseViewModel's
 * handleError, and onCleared disposes every subscription.
 */
package app.media.ui

import androidx.lifecycle.LiveData
import app.di.BaseViewModel
import app.di.Injection
import app.chat.ChatRepository
import app.scheduler.SchedulerProvider
import app.user.UserRepository
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import com.prineto.project.talkwoo.bean.ChatRoom
import com.prineto.project.talkwoo.bean.MediaStoreData
import com.prineto.project.talkwoo.bean.Message
import com.prineto.project.talkwoo.bean.User
import com.prineto.project.talkwoo.errorhandle.ServerException
import com.prineto.project.talkwoo.util.SingleLiveEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import java.io.File
import java.util.Collections

class ChatViewModel(
    private val chatRepository: ChatRepository = Injection.provideChatRepository(),
        private val userRepository: UserRepository = Injection.provideUserRepository(),
        private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {

    /**
     * Holds every subscription except text and gift sends, and only grows until onCleared disposes
     * it.
     */
    private val disposables = CompositeDisposable()
    /**
     * Holds at most one text or gift send, since sendText and sendGift clear it before adding
     * their own.
     */
    private val giftDisposables = CompositeDisposable()
    private val _userLiveData = SingleLiveEvent<User>()
    private val _messagesLiveData = SingleLiveEvent<List<Message>>()
    private val _roomLiveData = SingleLiveEvent<ChatRoom>()
    private val _newRoomLiveData = SingleLiveEvent<ChatRoom>()
    private val _messageTextLiveData = SingleLiveEvent<String>()
    private val _pointsLiveData = SingleLiveEvent<Pair<String, Int>>()
    private val _uploadLiveData = SingleLiveEvent<UploadServiceData>()

    val userLiveData: LiveData<User>
        get() = _userLiveData
    val messagesLiveData: LiveData<List<Message>>
        get() = _messagesLiveData
    val roomLiveData: LiveData<ChatRoom>
        get() = _roomLiveData
    val newRoomLiveData: LiveData<ChatRoom>
        get() = _newRoomLiveData
    val messageTextLiveData: LiveData<String>
        get() = _messageTextLiveData
    val pointsLiveData: LiveData<Pair<String, Int>>
        get() = _pointsLiveData
    val uploadLiveData: LiveData<UploadServiceData>
        get() = _uploadLiveData

    override fun onCleared() {
        // Disposing rather than clearing means any later add is disposed at once, which fits a
        // finished ViewModel.
        disposables.dispose()
        giftDisposables.dispose()
    }

    fun loadUser(userId: String) {
        // The observeOn(mainThread) step in this and every other chain lets the handlers assign
        // LiveData.value, which must happen on the main thread.
        disposables.add(userRepository.getUser(userId, true)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(::onUserLoaded, ::onUserError))
    }

    private fun onUserLoaded(user: User) {
        _userLiveData.value = user
    }

    private fun onUserError(throwable: Throwable) {
        handleError(throwable)
    }

    fun loadMessages(roomId: String) {
        // Collections.reverse flips each emitted list in place before the switch to the main
        // thread, so [m1, m2, m3] arrives as [m3, m2, m1]; an unmodifiable list would throw here
        // and reach onMessagesError.
        disposables.add(chatRepository.getMessageHistory(roomId)
                .doOnNext { Collections.reverse(it) }
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(::onMessagesLoaded, ::onMessagesError))
    }

    private fun onMessagesLoaded(messages: List<Message>) {
        _messagesLiveData.value = messages
    }

    private fun onMessagesError(throwable: Throwable) {
        handleError(throwable)
    }

    fun sendText(messageText: String, messageRate: Int, roomId: String, userId: String) {
        // Clearing first disposes any text or gift send still pending, so its result never reaches
        // the handlers after this send starts.
        giftDisposables.clear()
        val singleSender = selfUserObservable()

        // zip pairs the current user with the sent message into one ChatRoom; an error from either
        // source goes to onTextError, and onTextComplete runs only if the chain completes without
        // error.
        giftDisposables.add(Observable.zip(
                singleSender,
                textObservable(messageText, messageRate, roomId, userId),
                BiFunction { sender: User, message: Message -> buildTextRoom(sender, message) }
        ).subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(::onTextRoom, { onTextError(messageText, it) }, ::onTextComplete))
    }

    fun createGiftObservable(messageText: String, giftId: String, roomId: String,
                             userId: String): Observable<Message>
        = chatRepository.sendMessage(roomId, userId, messageText, giftId)

    fun selfUserObservable(): Observable<User> = userRepository.getCurrentUser()

    fun textObservable(messageText: String, messageRate: Int, roomId: String, userId: String): Observable<Message> = chatRepository.sendMediaMessage(roomId, userId, messageText, messageRate)

    /**
     * Same flow as sendText, but a failure only calls handleError and does not post the text back.
     */
    fun sendGift(messageText: String, giftId: String, roomId: String, userId: String) {
        giftDisposables.clear()
        val singleSender = selfUserObservable()

        giftDisposables.add(Observable.zip(
                singleSender,
                createGiftObservable(messageText, giftId, roomId, userId),
                BiFunction {
                    sender: User, message: Message -> buildGiftRoom(sender, message)
                }
        ).subscribeOn(schedulerProvider.computation())
        .observeOn(schedulerProvider.mainThread())
                .subscribe(::onGiftRoom, ::onGiftError, ::onGiftComplete))
    }

    fun enterRoom(roomId: String) {
        disposables.add(chatRepository.getRoomInfo(roomId)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(::onRoomEntered, ::logError))
    }

    // The response body is not used.
    private fun onRoomEntered(jsonObject: JsonObject) {
    }

    private fun logError(throwable: Throwable) {
        Logger.d(throwable.message)
    }

    /**
     * Posting the unsent text back after the error keeps it available to observers of
     * messageTextLiveData.
     */
    private fun onTextError(message: String, throwable: Throwable) {
        handleError(throwable)
        _messageTextLiveData.value = message
    }

    private fun onTextRoom(room: ChatRoom) {
        _roomLiveData.value =
                room
    }

    /**
     * Not reached for a failed send, so markUserStale is called only after a successful one.
     */
    private fun onTextComplete() {
        userRepository.markUserStale()
    }

    fun massTextObservable(messageText: String,
                           messageRate: Int): Observable<Message> = chatRepository.getMessage(messageText, messageRate)

    /**
     * Unlike sendText and sendGift, it adds to disposables without clearing, so several mass sends
     * can run at once, and its room goes to newRoomLiveData instead of roomLiveData.
     */
    fun sendMassText(messageText: String, messageRate: Int) {
        val singleSender = selfUserObservable()

        disposables.add(Observable.zip(
                singleSender,
                massTextObservable(messageText, messageRate),
                BiFunction { sender: User, message: Message ->
                    buildMassRoom(sender, message)
                }
        ).subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(::onMassRoom, { onMassError(messageText, it) }, ::onMassComplete))
    }

    private fun onMassRoom(room: ChatRoom) {
        _newRoomLiveData.value = room
    }

    private fun onMassError(message: String, throwable: Throwable) {
        handleError(throwable)
        _messageTextLiveData.value = message
    }

    private fun onMassComplete() {
        userRepository.markUserStale()
    }

    private fun onGiftError(throwable: Throwable) {
        handleError(throwable)
    }

    private fun onGiftComplete() {
        userRepository.markUserStale()
    }

    /**
     * Passes the message's roomId, the sender's nickname, the message and a one-member list with
     * the sender's id and thumbnail; buildTextRoom and buildGiftRoom build the same shape.
     */
    private fun buildMassRoom(sender: User, message: Message): ChatRoom = ChatRoom(
            message.roomId,
            sender.nickname,
            message,
            listOf(ChatRoom.Member(sender.id, sender.profile_picture_thumbnail))
    )

    private fun buildTextRoom(sender: User, message: Message): ChatRoom = ChatRoom(
            message.roomId,
            sender.nickname,
            message,
            listOf(ChatRoom.Member(
                    sender.id,
                    sender.profile_picture_thumbnail
            ))
    )

    private fun buildGiftRoom(sender: User, message: Message): ChatRoom = ChatRoom(
            message.roomId,
            sender.nickname,
            message,
            listOf(ChatRoom.Member(
                    sender.id,
                    sender.profile_picture_thumbnail
            ))
    )

    private fun onGiftRoom(room: ChatRoom) {
        _roomLiveData.value =
                room
    }

    /**
     * Only checks the balance; observers of uploadLiveData receive the arguments bundled
     * unchanged.
     */
    fun uploadMedia(minPoints: Int, media: MediaStoreData, points: Int,
                    messageText: String, thumbnailFile: File) {
        disposables.add(userRepository.getCurrentUser()
                .map { user -> user.points}
                .doOnNext { userPoints ->
                    if (userPoints < minPoints)
                    {
                        // Throwing inside doOnNext turns the emission into an error, so
                        // onUploadError runs instead; with minPoints 50, a balance of 49 fails and
                        // 50 passes.
                        throw ServerException(1002, "點數不足")
                    }
                }
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({
                    // The points posted here come from the argument, not from the balance read
                    // above.
                    _uploadLiveData.value = UploadServiceData(
                            media, points, messageText, thumbnailFile
                    )
                }, { onUploadError(it) }))
    }

    private fun onUploadError(throwable: Throwable) {
        handleError(throwable)
    }

    /**
     * "call" selects call_points_per_minute and "call_video" selects call_video_points_per_minute;
     * any other string throws inside map, which RxJava delivers to onCallPointsError.
     */
    fun checkCallPoints(callType: String, userId: String) {
        disposables.add(userRepository.getUser(userId, true).map { user ->
            ( when(callType) {
                "call" -> user.call_points_per_minute
                "call_video" -> user.call_video_points_per_minute
                else -> throw RuntimeException("Unknown Call Type")
            })
        }
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({ postCallPoints(callType, it) }, ::onCallPointsError)
        )
    }

    private fun postCallPoints(callType: String, messagePoints: Int) {
        // Pairing the type with its rate tells the observer which type the rate belongs to, e.g.
        // ("call_video", 30).
        _pointsLiveData.value = Pair(callType, messagePoints)
    }

    private fun onCallPointsError(throwable: Throwable) {
        handleError(throwable)
    }

}
