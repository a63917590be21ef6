/* Replacement for Android Upload Service 4.x (not served here): the server's answer to an upload. */
package net.gotev.uploadservice.network

import java.nio.charset.StandardCharsets

class ServerResponse(
    val code: Int,
    val body: ByteArray,
    val headers: Map<String, String>
) {
    /** The body as UTF-8 text. */
    val bodyString: String
        get() = String(body, StandardCharsets.UTF_8)

    /** Whether the code is 2xx. */
    val isSuccessful: Boolean
        get() = code in 200..299

    override fun toString(): String = "ServerResponse(code=$code, body=$bodyString)"
}
