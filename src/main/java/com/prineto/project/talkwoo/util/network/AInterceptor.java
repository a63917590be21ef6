/*
 * Logs each HTTP exchange through LogUtil at a chosen detail level, and adds a close-connection
 * header before passing the request on. intercept reads the level once, logs the request line,
 * then headers and body as that level allows, proceeds down the chain, and logs status, timing,
 * headers and body of the response. Bodies are skipped when isContentEncoded finds a non-identity
 * encoding or isPrintable judges them binary. Printable bodies that parse as a JSON object are
 * re-printed through the pretty-printing gson, and other bodies are printed as raw text.
 */
package com.prineto.project.talkwoo.util.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prineto.project.talkwoo.util.LogUtil;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

/**
 * An OkHttp interceptor which logs request and response information.
 * Every request is sent with a {@code Connection: close} header.
 */
public final class AInterceptor implements Interceptor {
    /**
     * Fallback charset when a body has no content type or its content type names no charset.
     */
    public static final Charset charset = StandardCharsets.UTF_8;

    /**
     * Only used to re-format bodies that parse as a JSON object; arrays and plain text are logged
     * as they came.
     */
    public final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    public enum Level {
        /** No logs. */
        NONE,
        /** Logs request and response lines. */
        BASIC,
        /** Logs request and response lines and their respective headers. */
        HEADERS,
        /** Logs request and response lines and their respective headers and bodies (if present). */
        BODY
    }


    /**
     * Inspects at most the first 64 bytes and up to 16 code points, copying them so the caller's
     * buffer stays unread and can still be read in full later. It fails on the first ISO control
     * character that is not whitespace, so a NUL byte fails while tab or newline pass. An empty
     * buffer exits the loop at once and counts as printable.
     */
    public static boolean isPrintable(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Example: a 10-byte body copies 10 bytes, and a 500-byte body copies only 64.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * A missing header gives false, "identity" in any letter case gives false, and any other value
     * such as gzip gives true.
     */
    public final boolean isContentEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    /**
     * Volatile so a level set from another thread is seen by later calls; with the default NONE
     * only the header is added.
     */
    public volatile Level level = Level.NONE;

    /**
     * Change the level at which this interceptor logs.
     */
    public AInterceptor setLevel(Level level) {
        // A null level fails here with a NullPointerException, so intercept never sees null.
        Objects.requireNonNull(level, "level == null. Use Level.NONE instead.");
        this.level = level;
        return this;
    }

    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Copied to a local so one exchange is logged at a single level even if setLevel runs
        // meanwhile.
        Level level = this.level;

        Request request = chain.request();
        // Added before the NONE check so the header goes out at every level; addHeader appends and
        // does not replace an existing Connection value.
        request = request.newBuilder().addHeader("Connection","close").build();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        // BODY implies HEADERS, so headers are logged whenever bodies are.
        boolean logBody = level == Level.BODY;
        boolean logHeaders = logBody || level == Level.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        // Without a connection on the chain, the log line names HTTP/1.1.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        String requestStartMessage =
                "--> " + request.method() + ' ' + request.url() + ' ' + protocol;
        if (!logHeaders && hasRequestBody) {
            // Only at BASIC is the size appended to the start line; an unknown length shows as -1,
            // for example " (-1-byte body)".
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        LogUtil.d( requestStartMessage);

        if (logHeaders) {
            if (hasRequestBody) {
                // Log the request body's own content type and length.
                if (requestBody.contentType() != null) {
                    LogUtil.d("Content-Type: " + requestBody.contentType());
                }
                if (requestBody.contentLength() != -1) {
                    LogUtil.d("Content-Length: " + requestBody.contentLength());

                }
            }

            Headers headers = request.headers();
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    // The Connection header added above shows up in this loop, logged at info
                    // level unlike the rest.
                    LogUtil.i( name + ": " + headers.value(i));

                }
            }

            if (!logBody || !hasRequestBody) {
                LogUtil.d("--> END " + request.method());

            } else if (isContentEncoded(request.headers())) {
                LogUtil.d("--> END " + request.method() + " (encoded body omitted)");

            } else {
                // Serializes the body into a separate in-memory buffer for logging; the real send
                // writes the body again further down the chain.
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);

                Charset charset = AInterceptor.charset;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    // A charset parameter on the content type, such as "charset=ISO-8859-1",
                    // overrides UTF-8.
                    charset = contentType.charset(charset);
                }

                if (isPrintable(buffer)) {
                    if (charset != null) {
                        String input = buffer.readString(charset);
                        try {
                            // Text that is not JSON makes the parser throw and falls to the catch
                            // below, so it is still logged raw.
                            if (!TextUtils.isEmpty(input) && JsonParser.parseString(input).isJsonObject()) {
                                JsonObject orig = JsonParser.parseString(input).getAsJsonObject();
                                LogUtil.d("input : \n" + gson.toJson(orig));
                            }else{
                                LogUtil.d("input : \n" + input);
                            }
                        } catch (Exception e){
                            LogUtil.d("input : \n" + input);
                        }
                    }

                    LogUtil.d("--> END " + request.method()
                            + " (" + requestBody.contentLength() + "-byte body)");

                } else {
                    LogUtil.d("--> END " + request.method() + " (binary "
                            + requestBody.contentLength() + "-byte body omitted)");

                }
            }
        }

        // The clock starts after request logging, so the measured time covers only the rest of the
        // chain.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);

        } catch (Exception e) {
            LogUtil.d("<-- HTTP FAILED: " + e);
            // Rethrown unchanged so callers see the same failure the log recorded.
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        // -1 means the length is unknown, giving "unknown-length".
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";

        LogUtil.i( "<-- " + response.code() + ' ' + response.message() + ' '
                + response.request().url() + " (" + tookMs + "ms" + (!logHeaders ? ", "
                + bodySize + " body" : "") + ')');

        if (logHeaders) {
            Headers headers = response.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                LogUtil.d(headers.name(i) + ": " + headers.value(i));

            }

            // Responses that carry no body by protocol, such as replies to HEAD, end here even at
            // BODY level.
            if (!logBody || !HttpHeaders.hasBody(response)) {
                LogUtil.d("<-- END HTTP");

            } else if (isContentEncoded(response.headers())) {
                LogUtil.d("<-- END HTTP (encoded body omitted)");

            } else {
                BufferedSource source = responseBody.source();
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                // This is the source's own buffer, so later reads by the caller still get every
                // byte that was pulled in.
                Buffer buffer = source.buffer();

                Charset charset = AInterceptor.charset;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(charset);
                }

                // The binary check reads only a copy of the buffer's start, so the whole body
                // remains for the caller when this returns.
                if (!isPrintable(buffer)) {
                    LogUtil.d("<-- END HTTP (binary "
                            + buffer.size() + "-byte body omitted)");
                    return response;
                }

                // A declared length of 0 skips printing, but an unknown length of -1 is still
                // printed.
                if (contentLength != 0 && charset != null) {
                    // Reading a clone keeps the shared buffer intact; reading it directly would
                    // empty the body the caller receives.
                    String result = buffer.clone().readString(charset);
                    try {
                        if(!TextUtils.isEmpty(result)) {
                            JsonElement je = JsonParser.parseString(result);
                            if(je.isJsonObject()){
                                JsonObject orig = JsonParser.parseString(result).getAsJsonObject();
                                String output = gson.toJson(orig);
                                LogUtil.d("response : \n" + output);
                            }else {
                                LogUtil.d("response : \n" + result);
                            }
                        }else{
                            LogUtil.d("response : \n" + result);
                        }
                    }catch (Exception e){
                        LogUtil.d("response : \n" + result);
                    }
                }
                // Reports the bytes actually buffered, which can differ from the length the
                // headers declared.
                LogUtil.d("<-- END HTTP (" + buffer.size() + "-byte body)");
            }
        }

        // The same response object is returned, with its body still unread by the caller.
        return response;
    }
}
