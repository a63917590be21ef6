/*
 * Carries the upload arguments ChatViewModel.uploadMedia posts once the points check passes.
 */
package app.media.ui

import com.prineto.project.talkwoo.bean.MediaStoreData
import java.io.File

data class UploadServiceData(
        val media: MediaStoreData,
        val points: Int,
        val messageText: String,
        val thumbnailFile: File
)
