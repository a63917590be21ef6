/* Replacement for Android Upload Service 4.x (not served here): what an upload's observer is told, always on the main thread. */
package net.gotev.uploadservice.observer.request

import android.content.Context
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse

interface RequestObserverDelegate {
    /** Bytes sent so far (at least once at 0% and once at 100%). */
    fun onProgress(context: Context, uploadInfo: UploadInfo)

    /** The server answered 2xx. */
    fun onSuccess(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse)

    /** The server answered another code (an UploadError carrying its answer), or the upload failed. */
    fun onError(context: Context, uploadInfo: UploadInfo, exception: Throwable)

    /** After onSuccess or onError. */
    fun onCompleted(context: Context, uploadInfo: UploadInfo)

    /** A lifecycle-bound observer comes back (STARTED) after an upload it accepts ended while it was stopped. */
    fun onCompletedWhileNotObserving()
}
