/* Replacement for Android Upload Service 4.x (not served here): multipart uploads over OkHttp, observers called back on the main thread. The settings. */
package net.gotev.uploadservice

import android.app.Application
import net.gotev.uploadservice.network.HttpStack
import net.gotev.uploadservice.observer.request.UploadEvents
import net.gotev.uploadservice.observer.task.NotificationHandler
import net.gotev.uploadservice.okhttp.OkHttpStack
import okhttp3.OkHttpClient

object UploadServiceConfig {
    @Volatile
    private var stack: HttpStack? = null

    @Volatile
    internal var application: Application? = null
        private set

    @Volatile
    internal var debug = false
        private set

    /** The default notification channel given to [initialize]; null before it. */
    @JvmStatic
    @Volatile
    var defaultNotificationChannel: String? = null
        private set

    /** Kept as data: no notifications are shown here. */
    @JvmStatic
    @Volatile
    var notificationHandlerFactory: (UploadService) -> NotificationHandler = { NotificationHandler(it) }

    /** What uploads go through; an OkHttpStack over a default OkHttpClient until one is set. */
    @JvmStatic
    var httpStack: HttpStack
        get() = stack ?: synchronized(this) { stack ?: OkHttpStack(OkHttpClient()).also { stack = it } }
        set(value) {
            stack = value
        }

    /**
     * A new Application stands for a new process (as under Robolectric, one per test): the observers
     * registered under an earlier one are dropped.
     */
    @JvmStatic
    fun initialize(context: Application, defaultNotificationChannel: String, debug: Boolean) {
        if (application != null && application !== context) UploadEvents.clear()
        application = context
        this.defaultNotificationChannel = defaultNotificationChannel
        this.debug = debug
    }
}
