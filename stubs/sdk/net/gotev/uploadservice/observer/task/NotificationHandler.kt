/* Replacement for Android Upload Service 4.x (not served here): what UploadServiceConfig.notificationHandlerFactory makes. Kept as data: no notifications are shown here. */
package net.gotev.uploadservice.observer.task

import net.gotev.uploadservice.UploadService

open class NotificationHandler(val service: UploadService)
