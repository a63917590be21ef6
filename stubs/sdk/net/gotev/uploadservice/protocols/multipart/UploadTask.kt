/* Replacement for Android Upload Service 4.x (not served here): runs one multipart upload and reports progress, the answer or the error, then completion, to the observers. */
package net.gotev.uploadservice.protocols.multipart

import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileNotFoundException
import java.net.URLConnection
import java.util.Collections
import java.util.Locale
import java.util.concurrent.Executors
import net.gotev.uploadservice.UploadServiceConfig
import net.gotev.uploadservice.data.UploadFile
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.exceptions.UploadError
import net.gotev.uploadservice.observer.request.UploadEvent
import net.gotev.uploadservice.observer.request.UploadEvent.Kind
import net.gotev.uploadservice.observer.request.UploadEvents
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio

/**
 * Builds the body from the form fields, then the files, counts bytes as OkHttp writes them, posts
 * PROGRESS on each change of whole percent, then SUCCESS or ERROR, and COMPLETED from the finally
 * block, all through UploadEvents to the main thread. The library runs its tasks inside a
 * foreground service on a thread pool, shows notifications and retries failed uploads. Here each
 * task runs once on a single daemon thread, so uploads wait one behind another, and the
 * notification config is not used.
 */
internal class UploadTask(
    private val context: Context,
    private val uploadId: String,
    private val serverUrl: String,
    private val files: List<UploadFile>,
    private val parameters: List<Pair<String, String>>,
    @Suppress("unused") val notificationConfig: UploadNotificationConfig?
) : Runnable {
    private val startTime = System.currentTimeMillis()
    private var uploadedBytes = 0L
    private var totalBytes = -1L
    private var lastPercent = -1

    private fun info() = UploadInfo(uploadId, startTime, uploadedBytes, totalBytes, files)

    private fun post(kind: Kind, response: net.gotev.uploadservice.network.ServerResponse? = null, error: Throwable? = null) {
        UploadEvents.post(UploadEvent(kind, info(), response, error))
    }

    private fun progress(written: Long) {
        uploadedBytes = written
        val percent = info().progressPercent
        if (percent != lastPercent) {
            lastPercent = percent
            post(Kind.PROGRESS)
        }
    }

    override fun run() {
        try {
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            for ((name, value) in parameters) builder.addFormDataPart(name, value)
            for (file in files) builder.addPart(partHeaders(file), fileBody(file))
            val body = builder.build()
            totalBytes = body.contentLength()
            progress(0)
            val request = Request.Builder().url(serverUrl).post(CountingBody(body) { progress(it) }).build()
            val response = UploadServiceConfig.httpStack.perform(request)
            if (totalBytes < 0) totalBytes = uploadedBytes
            progress(totalBytes)
            if (UploadServiceConfig.debug) Log.d(TAG, "$uploadId: HTTP ${response.code}")
            if (response.isSuccessful) post(Kind.SUCCESS, response) else post(Kind.ERROR, error = UploadError(response))
        } catch (e: Exception) {
            if (UploadServiceConfig.debug) Log.w(TAG, "$uploadId failed", e)
            post(Kind.ERROR, error = e)
        } finally {
            running.remove(uploadId)
            post(Kind.COMPLETED)
        }
    }

    private fun partHeaders(file: UploadFile): Headers {
        val disposition = "form-data; name=${quoted(file.parameterName)}; filename=${quoted(file.fileName)}"
        // the file name may be Chinese: sent as UTF-8, as browsers do
        return Headers.Builder().addUnsafeNonAscii("Content-Disposition", disposition).build()
    }

    private fun fileBody(file: UploadFile): RequestBody {
        val type = MediaType.parse(file.contentType)
        if (file.path.startsWith("content://")) {
            val uri = Uri.parse(file.path)
            // fail now, before anything is sent, if it can't be read
            context.contentResolver.openInputStream(uri)?.close() ?: throw FileNotFoundException(file.path)
            return object : RequestBody() {
                override fun contentType() = type
                override fun writeTo(sink: BufferedSink) {
                    val input = context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(file.path)
                    Okio.source(input).use { sink.writeAll(it) }
                }
            }
        }
        val f = File(file.path)
        if (!f.isFile || !f.canRead()) throw FileNotFoundException(file.path)
        return RequestBody.create(type, f)
    }

    private class CountingBody(private val delegate: RequestBody, private val onWritten: (Long) -> Unit) : RequestBody() {
        override fun contentType() = delegate.contentType()
        override fun contentLength() = delegate.contentLength()
        override fun writeTo(sink: BufferedSink) {
            var written = 0L
            val counting = Okio.buffer(object : ForwardingSink(sink) {
                override fun write(source: Buffer, byteCount: Long) {
                    super.write(source, byteCount)
                    written += byteCount
                    onWritten(written)
                }
            })
            delegate.writeTo(counting)
            counting.flush()
        }
    }

    companion object {
        private const val TAG = "UploadService"
        private val running: MutableSet<String> = Collections.synchronizedSet(HashSet())
        private val executor = Executors.newSingleThreadExecutor { r ->
            Thread(r, "upload-service").apply { isDaemon = true }
        }

        fun start(task: UploadTask) {
            if (!running.add(task.uploadId)) {
                Log.w(TAG, "upload ${task.uploadId} is already running: not started again")
                return
            }
            executor.execute(task)
        }

        private fun quoted(s: String): String =
            "\"" + s.replace("\n", "%0A").replace("\r", "%0D").replace("\"", "%22") + "\""
    }
}

internal object MimeTypes {
    private val known = mapOf(
        "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif",
        "webp" to "image/webp", "mp4" to "video/mp4", "3gp" to "video/3gpp", "mov" to "video/quicktime",
        "aac" to "audio/aac", "m4a" to "audio/mp4", "mp3" to "audio/mpeg", "wav" to "audio/wav"
    )

    /** From the file name's extension; application/octet-stream when unknown. */
    fun guess(fileName: String): String {
        val ext = fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)
        if (ext.isEmpty()) return "application/octet-stream"
        return known[ext]
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            ?: URLConnection.guessContentTypeFromName(fileName)
            ?: "application/octet-stream"
    }
}
