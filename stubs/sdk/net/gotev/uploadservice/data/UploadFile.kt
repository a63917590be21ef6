/* Replacement for Android Upload Service 4.x (not served here): one file of an upload. */
package net.gotev.uploadservice.data

class UploadFile(
    /** A file path, or a content:// address. */
    val path: String,
    /** The multipart part's name. */
    val parameterName: String,
    /** The file name sent with the part. */
    val fileName: String,
    val contentType: String
) {
    override fun toString(): String = "UploadFile($parameterName=$path)"
}
