/* Replacement for Android Upload Service 4.x (not served here): a multipart/form-data POST of files and form fields, sent over OkHttp on a background thread by startUpload(). */
package net.gotev.uploadservice.protocols.multipart

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import java.io.File
import java.util.UUID
import net.gotev.uploadservice.data.UploadFile
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.observer.request.RequestObserver
import net.gotev.uploadservice.observer.request.RequestObserverDelegate

class MultipartUploadRequest(private val context: Context, private val serverUrl: String) {
    private var uploadId: String = UUID.randomUUID().toString()
    private val files = ArrayList<UploadFile>()
    private val parameters = ArrayList<Pair<String, String>>()
    private var notificationConfig: ((Context, String) -> UploadNotificationConfig)? = null

    init {
        require(serverUrl.startsWith("http://") || serverUrl.startsWith("https://")) {
            "Specify an http:// or https:// server URL: $serverUrl"
        }
    }

    fun setUploadID(uploadID: String): MultipartUploadRequest {
        uploadId = uploadID
        return this
    }

    /** The file (a path, or a content:// address, typed by its resolver) is read when the upload runs; a missing one makes it fail. */
    fun addFileToUpload(filePath: String, parameterName: String): MultipartUploadRequest {
        val isContent = filePath.startsWith("content://")
        val fileName = if (isContent) {
            filePath.substringAfterLast('/').ifEmpty { parameterName }
        } else {
            File(filePath).name
        }
        val type = if (isContent) context.contentResolver.getType(Uri.parse(filePath)) else null
        files.add(UploadFile(filePath, parameterName, fileName, type ?: MimeTypes.guess(fileName)))
        return this
    }

    fun addParameter(paramName: String, paramValue: String): MultipartUploadRequest {
        parameters.add(paramName to paramValue)
        return this
    }

    /** Called by startUpload() with the context and the upload id; the answer is kept as data. */
    fun setNotificationConfig(config: (context: Context, uploadId: String) -> UploadNotificationConfig): MultipartUploadRequest {
        notificationConfig = config
        return this
    }

    /** Calls the delegate back for this request's upload (by its id) while the owner is at least STARTED. */
    fun subscribe(context: Context, lifecycleOwner: LifecycleOwner, delegate: RequestObserverDelegate): RequestObserver {
        return RequestObserver(context, lifecycleOwner, delegate) { it.uploadId == uploadId }
    }

    /**
     * Starts the upload on the upload thread and returns its id. An upload whose id is still
     * running is not started again.
     */
    fun startUpload(): String {
        val id = uploadId
        val notification = notificationConfig?.invoke(context, id)
        UploadTask.start(UploadTask(context.applicationContext ?: context, id, serverUrl, files.toList(), parameters.toList(), notification))
        return id
    }
}
