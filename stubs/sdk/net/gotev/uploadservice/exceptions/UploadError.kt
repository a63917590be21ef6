/* Replacement for Android Upload Service 4.x (not served here): the error an observer gets when the server answers with a code other than 2xx. */
package net.gotev.uploadservice.exceptions

import net.gotev.uploadservice.network.ServerResponse

class UploadError(val serverResponse: ServerResponse) :
    Exception("Upload error: HTTP ${serverResponse.code}: ${serverResponse.bodyString}")
