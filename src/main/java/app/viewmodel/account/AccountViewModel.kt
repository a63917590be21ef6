/*
 * Handles phone-code login, token login, session-topic subscription and config loading, and
 * publishes the results through LiveData fields. Each request builds an Rx chain that runs on the
 * computation scheduler and delivers on the main thread, so the LiveData writes inside the
 * callbacks happen on the main thread as LiveData requires. All subscriptions go into one
 * CompositeDisposable, which onCleared disposes, cancelling any request still running. After
 * either login path succeeds, it saves the JWT through the account repository and then calls
 * subscribeToTopics.
 */
package app.viewmodel.account

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.account.AccountRepository
import app.config.ConfigRepository
import app.di.BaseViewModel
import app.di.Injection
import app.scheduler.SchedulerProvider
import app.user.UserRepository
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import com.prineto.project.talkwoo.App
import com.prineto.project.talkwoo.R
import com.prineto.project.talkwoo.bean.BaseResponse
import com.prineto.project.talkwoo.bean.Config
import com.prineto.project.talkwoo.bean.User
import com.prineto.project.talkwoo.errorhandle.ServerException
import com.prineto.project.talkwoo.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable
import java.util.function.Consumer

/**
 * 1.負責登入和key保持
 * 2.负责本地用戶數據
 */

class AccountViewModel(
    private val accountRepository: AccountRepository = Injection.provideAccountRepository(App.getInstance()),
    private val userRepository: UserRepository = Injection.provideUserRepository(),
    private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {

    private val systemConfigRepository: ConfigRepository = Injection.provideSystemConfigRepository()
    private val disposables = CompositeDisposable()

    private val _loggedIn = SingleLiveEvent<Boolean>()
    private val _currentUser = SingleLiveEvent<User>()
    private val _topicSubscribedEvent = SingleLiveEvent<Unit>()

    /**
     * Only login writes this field, while loginWithToken writes _currentUser, so observers of
     * userLiveData and currentUser each see just one of the two login paths.
     */
    private val userInfo = MutableLiveData<User>()
    val currentUser: LiveData<User> get() = _currentUser
    val userLiveData: MutableLiveData<User> get() = userInfo
    val loggedIn: LiveData<Boolean> get() = _loggedIn
    val topicSubscribedEvent: LiveData<Unit> get() = _topicSubscribedEvent


    val config = SingleLiveEvent<Config>()

    override fun onCleared() {
        disposables.dispose()
    }


    /**
     * Inflates dialog_text_btn and shows it with the given text as the message, and a click on the
     * layout's dialog_text_btn_view dismisses it; the listener is attached after show() because it
     * needs the dialog that show() returns.
     */
    fun showTextDialog(ctx: Context, view: String?) {
        val builder = MaterialAlertDialogBuilder(ctx, R.style.RoundShapeTheme)
        val dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_text_btn, null, false)
        val dialogTextView = dialogView.findViewById<TextView>(R.id.dialog_text_btn_view)
        //创建dialog
        val dialog = builder.setView(dialogView)
            .setMessage(view)
            .show()
        dialogTextView.setOnClickListener { dialog.dismiss() }
    }


    /**
     * Each session key emitted by the user repository becomes a messaging topic subscription. The
     * topic event fires only when that stream completes, and an error skips it and goes to
     * handleError and the log.
     */
    private fun subscribeToTopics() {
        val firebaseMessaging = FirebaseMessaging.getInstance()
        disposables.add(
            userRepository.getSessionKey()
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    { sessionKey ->
                        firebaseMessaging.subscribeToTopic(sessionKey)
                    },
                    { throwable ->
                        handleError(throwable)
                        Logger.d(throwable.message)
                    },
                    {
                        _topicSubscribedEvent.call()
                    }
                )
        )
    }

    /**
     * failConsumer receives the error converted by toServerException as it passes through
     * doOnError, and successConsumer receives the response on the main thread.
     */
    fun sendRequest(
        phone: String?,
        successConsumer: Consumer<BaseResponse>,
        failConsumer: Consumer<ServerException>
    ) {
        disposables.add(
            accountRepository.sendPhoneCode(phone)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .doOnError { throwable: Throwable -> failConsumer.accept(toServerException(throwable)) }
                .subscribe { response ->
                    successConsumer.accept(response)
                }
        )
    }

    /**
     * On success, the JWT is passed to saveJwt before userLiveData and loggedIn are set, and the
     * topic subscription starts last.
     */
    fun login(phone: String?, code: String?, failConsumer: Consumer<ServerException>) {
        disposables.add(
            accountRepository.verifyPhoneCode(phone, code)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .doOnError { throwable: Throwable -> failConsumer.accept(toServerException(throwable)) }
                .subscribe { authentication ->

                    accountRepository.saveJwt(authentication.jwt)
                    userInfo.value = authentication.user
                    _loggedIn.value = true
                    subscribeToTopics()
                }
        )
    }


    //自动登录
    fun loginWithToken(token: String) {
        // loggedIn turns true before the request is sent. The completion callback below sets it
        // back to false, and an error leaves it true.
        _loggedIn.value = true
        disposables.add(
            accountRepository.firebaseLogin(token)
                .map { jsonObject ->
                    parseAuthentication(jsonObject)
                }
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    { authentication ->
                        accountRepository.saveJwt(authentication["jwt"] as String)
                        _currentUser.value = authentication["user"] as User
                        subscribeToTopics()
                    },
                    { throwable ->
                        handleError(throwable)
                    },
                    { _loggedIn.value = false }
                )
        )
    }


    /**
     * Reads the jwt string and the user_info object, which Gson maps to User. For example,
     * {"jwt":"t1","user_info":{…}} gives a map with "jwt" to "t1" and "user" to a User. If jwt is
     * absent, get returns null and asString throws.
     */
    private fun parseAuthentication(jsonObject: JsonObject): Map<String, Any> = mapOf(
        "jwt" to jsonObject.get("jwt").asString,
        "user" to Gson().fromJson(jsonObject.getAsJsonObject("user_info"), User::class.java)
    )


    /**
     * Each loaded Config goes into config, and failConsumer receives the converted error before it
     * reaches the subscriber.
     */
    fun loadConfig(failConsumer: Consumer<ServerException>) {
        val configObservable = systemConfigRepository.getConfig()
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .doOnError { throwable: Throwable -> failConsumer.accept(toServerException(throwable)) }

        disposables.add(configObservable.subscribe { config: Config ->
            this.config.value = config
        })
    }


}
