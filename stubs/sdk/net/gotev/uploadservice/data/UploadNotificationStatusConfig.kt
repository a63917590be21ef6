/* Replacement for Android Upload Service 4.x (not served here): the text of an upload notification in one state. Kept as data: no notifications are shown here. */
package net.gotev.uploadservice.data

data class UploadNotificationStatusConfig(val title: String, val message: String)
