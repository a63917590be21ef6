/* Replacement for Android Upload Service 4.x (not served here): the state of an upload, as its observers see it. */
package net.gotev.uploadservice.data

class UploadInfo(
    val uploadId: String,
    val startTime: Long,
    /** Bytes of the request body sent so far. */
    val uploadedBytes: Long,
    /** The request body's length, or -1 while unknown. */
    val totalBytes: Long,
    val files: List<UploadFile>
) {
    val progressPercent: Int
        get() = if (totalBytes > 0) (uploadedBytes * 100 / totalBytes).toInt().coerceIn(0, 100) else 0

    override fun toString(): String = "UploadInfo($uploadId, $uploadedBytes/$totalBytes bytes)"
}
