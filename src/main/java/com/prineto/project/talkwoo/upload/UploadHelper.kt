/*
 * Builds and starts multipart uploads through the gotev upload service for three cases: a chat
 * file with a thumbnail, a voice clip sent to a chat room, and a profile content file with a
 * thumbnail. Each public method derives an upload ID, picks an endpoint under UPLOAD_HOST, adds
 * file parts and form fields, attaches a notification config from getNotificationConfig, and
 * starts the request. The two chat methods first register the ID and a title with
 * UploadResultHandler. They also subscribe the caller's delegate to the request, tied to the given
 * lifecycle owner. Errors while building or starting a request are logged and not rethrown.
 */
package com.prineto.project.talkwoo.upload

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import app.common.MediaFileUtil
import app.upload.UploadResultHandler
import com.prineto.project.talkwoo.util.LogUtil
import java.io.IOException
import java.util.Locale
import java.util.UUID
import kotlin.jvm.JvmStatic
import net.gotev.uploadservice.UploadServiceConfig
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.data.UploadNotificationStatusConfig
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import net.gotev.uploadservice.observer.task.NotificationHandler
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest

object UploadHelper {

    // A setting (system property app.upload.url) points the uploads at another server.
    private val UPLOAD_HOST = System.getProperty("app.upload.url", "https://api.messenger.example/")

    /**
     * 傳送聊天室內容檔案
     */
    @JvmStatic
    fun sendContentToChatRoom(
        context: Context,
        roomId: String,
        uploadTitle: String?,
        originUri: Uri?,
        thumbnailUri: Uri?,
        toId: String,
        messageBody: String,
        messagePointsPerTime: Int,
        pointConsumption: Int,
        lifecycleOwner: LifecycleOwner,
        delegate: RequestObserverDelegate
    ) {
        // The ID is the room ID, an underscore and a random UUID, so each call gets a distinct ID;
        // roomId "42" gives "42_" followed by the UUID, and an empty roomId gives an ID starting
        // with "_".
        val uploadId = String.format(
            Locale.getDefault(),
            "%s_%s",
            roomId,
            UUID.randomUUID()
        )

        // The title is recorded under the ID before the request is built, so the entry already
        // exists when any upload event for that ID can arrive.
        UploadResultHandler.putPendingUpload(uploadId, uploadTitle)

        try {
            // An empty roomId selects the mass-message endpoint; any other value posts to the
            // single-room endpoint.
            val url = if (TextUtils.isEmpty(roomId))
                "${UPLOAD_HOST}v1/chat/addMassMessage"
            else
                "${UPLOAD_HOST}v1/chat/addMessage"

            // The original file goes in the "file" part and the thumbnail in "thumbnail_file",
            // both read from paths resolved from the URIs, while the numeric fields are sent as
            // decimal strings.
            val request = MultipartUploadRequest(context, url)
                .setUploadID(uploadId)
                .addFileToUpload(
                    MediaFileUtil.getFilePath(originUri),
                    "file"
                )
                .addFileToUpload(
                    MediaFileUtil.getFilePath(thumbnailUri),
                    "thumbnail_file"
                )
                .addParameter("room_id", roomId)
                .addParameter("receiver_user_id", toId)
                .addParameter("message_model", "content")
                .addParameter("message_body", messageBody)
                .addParameter(
                    "message_points_per_time",
                    messagePointsPerTime.toString()
                )
                .addParameter("points", pointConsumption.toString())
                .setNotificationConfig { _, _ ->
                    getNotificationConfig(
                        "傳送檔案"
                    )
                }
            // The delegate is subscribed before the upload is started, so it is attached when the
            // service begins emitting events, and the subscription follows lifecycleOwner.
            request.subscribe(context, lifecycleOwner, delegate)
            request.startUpload()
        } catch (e: Exception) {
            // Only the exception message is logged; the caller gets no signal that the upload
            // failed to start.
            LogUtil.e(e.message)
        }
    }

    /**
     * 上傳個人檔案到 profile
     */
    @JvmStatic
    fun uploadContentToProfile(
        context: Context,
        originUri: Uri,
        thumbnailUri: Uri,
        contentTitle: String,
        points: String
    ) {
        val mimeType: String = MediaFileUtil.getMimeType(
            context,
            originUri
        )

        // The ID depends only on the MIME type: "image/jpeg" gives the image ID, while "video/mp4"
        // or any other type gives the video ID. Unlike the chat methods, no pending entry is
        // registered and no observer is subscribed.
        val uploadId = if (mimeType.startsWith("image/"))
            "add_image_content_upload_id"
        else
            "add_video_content_upload_id"

        try {
            MultipartUploadRequest(
                context,
                "${UPLOAD_HOST}v1/content/addLockMultipartContent"
            )
                .setUploadID(uploadId)
                .addFileToUpload(
                    MediaFileUtil.getFilePath(originUri),
                    "file"
                )
                .addFileToUpload(
                    MediaFileUtil.getFilePath(thumbnailUri),
                    "thumbnail_file"
                )
                .addParameter("content_title", contentTitle)
                .addParameter("content_points", points)
                .setNotificationConfig { _, _ ->
                    getNotificationConfig(
                        "上傳檔案"
                    )
                }
                .startUpload()
        } catch (e: Exception) {
            LogUtil.e(e.message)
        }
    }


    /**
     * Replaces UploadServiceConfig's global notification handler factory on every call, then
     * builds a config on the library's default channel with the ringtone off and one status for
     * each stage in progress, success, error, cancelled order, each using action as its message.
     * The default channel must be set before any upload reaches this, or the non-null assertion
     * throws.
     */
    private fun getNotificationConfig(action: String): UploadNotificationConfig {
        UploadServiceConfig.notificationHandlerFactory =
            { service ->
                NotificationHandler(
                    service
                )
            }

        return UploadNotificationConfig(
            UploadServiceConfig.defaultNotificationChannel!!,
            false,
            UploadNotificationStatusConfig(
                "上傳中",
                action
            ),
            UploadNotificationStatusConfig(
                "成功",
                action
            ),
            UploadNotificationStatusConfig(
                "發生錯誤",
                action
            ),
            UploadNotificationStatusConfig("取消",
                action
            )
        )
    }

    /**
     * 傳送聊天室音訊
     */
    fun sendAudioToChatRoom(
        context: Context,
        roomId: String,
        roomTitle: String,
        path: String,
        toId: String,
        messagePointsPerTime: Int,
        lifecycleOwner: LifecycleOwner,
        delegate: RequestObserverDelegate
    ) {
        val uploadId = String.format(
            Locale.getDefault(),
            "%s_%s",
            roomId,
            UUID.randomUUID()
        )

        UploadResultHandler.putPendingUpload(uploadId, roomTitle)

        // The duration is read from the audio file's metadata, in milliseconds, and the retriever
        // is released before the request is built.
        val mediaMetadataRetriever = MediaMetadataRetriever()
        mediaMetadataRetriever.setDataSource(path)
        val durationMillis =
            mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                .toInt()
        // release is wrapped because it can throw IOException; that is rethrown unchecked, so it
        // escapes the method instead of being logged like upload errors.
        try {
            mediaMetadataRetriever.release()
        } catch (throwables: IOException) {
            throw RuntimeException(throwables)
        }

        try {
            val url = if (TextUtils.isEmpty(roomId))
                "${UPLOAD_HOST}v1/chat/addMassMessage"
            else
                "${UPLOAD_HOST}v1/chat/addMessage"

            // Voice uploads carry one file part taken straight from path, with no thumbnail;
            // seconds uses integer division, so 4500 ms is sent as "4" and a clip under one second
            // as "0".
            val request = MultipartUploadRequest(context, url)
                .setUploadID(uploadId)
                .addFileToUpload(
                    path,
                    "file"
                )
                .addParameter("room_id", roomId)
                .addParameter("receiver_user_id", toId)
                .addParameter(
                    "seconds",
                    (durationMillis / 1000).toString()
                )
                .addParameter("message_model", "content")
                .addParameter("message_body", "已傳送語音訊息")
                .addParameter(
                    "message_points_per_time",
                    messagePointsPerTime.toString()
                )
                .setNotificationConfig { _, _ ->
                    getNotificationConfig(
                        "傳送語音"
                    )
                }
            request.subscribe(context, lifecycleOwner, delegate)
            request.startUpload()
        } catch (e: Exception) {
            // This catch covers only building and starting the request; the metadata reading above
            // runs outside it.
            LogUtil.e(e.message)
        }
    }
}
