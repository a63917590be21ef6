/*
 * Turns request failures into user-facing messages and state events for the ViewModels that extend
 * this class. handleError sorts a throwable by type. A ServerException goes to
 * handleServerException, which maps certain server codes to their own events. Network, HTTP,
 * timeout and unknown failures become a localized string plus a code, handed to postError.
 */
package app.di

import android.content.Context
import android.util.Pair
import androidx.lifecycle.ViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.prineto.project.talkwoo.App
import com.prineto.project.talkwoo.R
import com.prineto.project.talkwoo.errorhandle.ServerException
import com.prineto.project.talkwoo.util.SingleLiveEvent
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.jvm.JvmField
import retrofit2.HttpException

open class BaseViewModel : ViewModel() {
    // 需要监听的状态
    @JvmField
    val sessionExpired = SingleLiveEvent<Void>()        // 1002
    @JvmField
    val accountDeleted = SingleLiveEvent<Void>()        // 3005

    @JvmField
    val banReason = SingleLiveEvent<String?>()          // 1006 封禁信息
    @JvmField
    val errorMessage = SingleLiveEvent<String>()        // 错误提示

    /**
     * Wraps a failure as a ServerException without emitting anything, and its codes differ from
     * handleError's. A timeout becomes code 4 here but 998 there, and an HTTP 500 keeps 500, with
     * the error_http text formatted from it.
     */
    fun toServerException(throwable: Throwable?): ServerException {
        val context = App.getInstance().applicationContext
        return when (throwable) {
            is ServerException -> throwable
            is UnknownHostException -> ServerException(1, context.getString(R.string.no_network_error))
            is HttpException -> {
                val msg = if (throwable.code() == 403) {
                    context.getString(R.string.account_banned)
                } else {
                    context.getString(R.string.error_http, throwable.code())
                }
                ServerException(throwable.code(), msg)
            }
            is SocketTimeoutException -> ServerException(4, context.getString(R.string.error_timeout))
            else -> ServerException(0, context.getString(R.string.error_unknown, throwable?.message))
        }
    }

    /**
     * Must run on the main thread, because every branch ends in LiveData setValue; subscribers in
     * subclasses reach it after observeOn(mainThread).
     */
    fun handleError(throwable: Throwable?) {
        val context = App.getInstance().applicationContext
        when {
            throwable is ServerException -> handleServerException(context, throwable)
            throwable is UnknownHostException -> postError(context.getString(R.string.no_network_error), 997)
            throwable is HttpException -> {
                if (throwable.code() == 403) {
                    postError(context.getString(R.string.account_banned), throwable.code())
                } else {
                    postError(context.getString(R.string.error_http, throwable.code()), throwable.code())
                }
            }
            throwable is SocketTimeoutException -> postError(context.getString(R.string.error_timeout), 998)
            throwable == null -> postError(context.getString(R.string.error_unknown, "null"), 999)
            else -> postError(context.getString(R.string.error_unknown, throwable.message), 999)
        }
    }

    /**
     * Codes 1002, 1006 and 3005 raise their own events and skip both errorMessage and the bus,
     * while 1019 replaces the server reason with a local string.
     */
    fun handleServerException(context: Context, exception: ServerException) {
        when (exception.errorCode) {
            1002 -> sessionExpired.call()
            1006 -> banReason.setValue(exception.reason) // 动态封禁信息
            1019 -> {
                postError(context.getString(R.string.delete_account_login), exception.errorCode)
            }
            3005 -> accountDeleted.call()
            else -> postError(exception.reason, exception.errorCode)
        }
    }

    /**
     * Observers of errorMessage get only the text, while anything listening on the "error_event"
     * key receives the code paired with it.
     */
    fun postError(message: String, errorCode: Int) {
        errorMessage.setValue(message)
        LiveEventBus.get<Pair<Int, String>>("error_event")
            .postDelay(Pair(errorCode, message), 0L)
    }
}
