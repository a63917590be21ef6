/* Replacement for Android Upload Service 4.x (not served here): the type that the notification handler factory takes. Uploads run on a background thread, not in a service, so none is ever made. */
package net.gotev.uploadservice

class UploadService internal constructor()
