/* Replacement for Android Upload Service 4.x (not served here): what an upload's HTTP request goes through. */
package net.gotev.uploadservice.network

import java.io.IOException
import okhttp3.Request

interface HttpStack {
    /** Sends the request and reads the whole answer, whatever its status code. */
    @Throws(IOException::class)
    fun perform(request: Request): ServerResponse
}
