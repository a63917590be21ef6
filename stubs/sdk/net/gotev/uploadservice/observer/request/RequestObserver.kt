/* Replacement for Android Upload Service 4.x (not served here): an observer of the uploads its filter accepts, called back on the main thread while its lifecycle owner is at least STARTED, and dropped when the owner is destroyed. */
package net.gotev.uploadservice.observer.request

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import net.gotev.uploadservice.data.UploadInfo

/** Make it on the main thread (it observes the owner's lifecycle). */
class RequestObserver @JvmOverloads constructor(
    private val context: Context,
    lifecycleOwner: LifecycleOwner,
    private val delegate: RequestObserverDelegate,
    private val shouldAcceptEventsFrom: (UploadInfo) -> Boolean = { true }
) {
    private val lifecycle = lifecycleOwner.lifecycle
    private var missedCompletion = false

    private val receiver: (UploadEvent) -> Unit = { event -> receive(event) }

    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> if (missedCompletion) {
                missedCompletion = false
                delegate.onCompletedWhileNotObserving()
            }
            Lifecycle.Event.ON_DESTROY -> unregister()
            else -> {}
        }
    }

    init {
        if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
            UploadEvents.add(receiver)
            lifecycle.addObserver(lifecycleObserver)
        }
    }

    private fun receive(event: UploadEvent) {
        if (!shouldAcceptEventsFrom(event.info)) return
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            event.deliverTo(delegate, context)
        } else if (event.kind == UploadEvent.Kind.COMPLETED) {
            missedCompletion = true
        }
    }

    /** Stops the callbacks (done by itself when the owner is destroyed). */
    fun unregister() {
        UploadEvents.remove(receiver)
        lifecycle.removeObserver(lifecycleObserver)
    }
}
