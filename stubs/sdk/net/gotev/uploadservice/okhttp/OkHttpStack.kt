/* Replacement for Android Upload Service 4.x (not served here): uploads go through the given OkHttpClient, with its interceptors and timeouts. */
package net.gotev.uploadservice.okhttp

import net.gotev.uploadservice.network.HttpStack
import net.gotev.uploadservice.network.ServerResponse
import okhttp3.OkHttpClient
import okhttp3.Request

class OkHttpStack(private val client: OkHttpClient) : HttpStack {
    override fun perform(request: Request): ServerResponse {
        client.newCall(request).execute().use { response ->
            val headers = LinkedHashMap<String, String>()
            val raw = response.headers()
            for (i in 0 until raw.size()) {
                val name = raw.name(i)
                headers[name] = headers[name]?.let { it + ", " + raw.value(i) } ?: raw.value(i)
            }
            val body = response.body()?.bytes() ?: ByteArray(0)
            return ServerResponse(response.code(), body, headers)
        }
    }
}
