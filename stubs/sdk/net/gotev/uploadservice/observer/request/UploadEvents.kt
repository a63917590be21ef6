/* Replacement for Android Upload Service 4.x (not served here): hands the upload threads' events to the observers, on the main thread. */
package net.gotev.uploadservice.observer.request

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse

internal class UploadEvent(
    val kind: Kind,
    val info: UploadInfo,
    val response: ServerResponse? = null,
    val error: Throwable? = null
) {
    enum class Kind { PROGRESS, SUCCESS, ERROR, COMPLETED }

    fun deliverTo(delegate: RequestObserverDelegate, context: Context) {
        when (kind) {
            Kind.PROGRESS -> delegate.onProgress(context, info)
            Kind.SUCCESS -> delegate.onSuccess(context, info, response!!)
            Kind.ERROR -> delegate.onError(context, info, error!!)
            Kind.COMPLETED -> delegate.onCompleted(context, info)
        }
    }
}

internal object UploadEvents {
    private val receivers = CopyOnWriteArrayList<(UploadEvent) -> Unit>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun add(receiver: (UploadEvent) -> Unit) {
        receivers.add(receiver)
    }

    fun remove(receiver: (UploadEvent) -> Unit) {
        receivers.remove(receiver)
    }

    fun clear() {
        receivers.clear()
    }

    /** From any thread; each receiver is called on the main thread. One receiver's exception doesn't stop the others. */
    fun post(event: UploadEvent) {
        mainHandler.post {
            var failure: RuntimeException? = null
            for (receiver in receivers) {
                try {
                    receiver(event)
                } catch (e: RuntimeException) {
                    if (failure == null) failure = e else failure.addSuppressed(e)
                }
            }
            if (failure != null) throw failure
        }
    }
}
