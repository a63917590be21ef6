/* Replacement for Android Upload Service 4.x (not served here): an observer of every upload, for the life of the application; called back on the main thread with the application as the Context. */
package net.gotev.uploadservice.observer.request

import android.app.Application

class GlobalRequestObserver(application: Application, delegate: RequestObserverDelegate) {
    init {
        UploadEvents.add { event -> event.deliverTo(delegate, application) }
    }
}
