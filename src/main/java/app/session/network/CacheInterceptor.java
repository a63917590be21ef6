package app.session.network;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets the Cache-Control header of network responses.
 * <p>
 * The new and online feeds may be cached for a minute, all other responses are not stored.
 */
public class CacheInterceptor implements Interceptor {

    /**
     * Registered as a network interceptor, so the header written here is what the OkHttp cache
     * sees when it decides whether to store.
     */
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        List<String> segments = request.url().pathSegments();

        Response response = chain.proceed(request);

        String cacheControl;
        // contains compares whole list elements, so only an element exactly equal to the name
        // matches.
        if (segments.contains("getNewFeed") || segments.contains("getOnlineFeed")) {
            // Cache for 1 minute
            cacheControl = "public, max-age=60";
        } else {
            // Disable caching
            cacheControl = "public, no-store";
        }

        // header() replaces any Cache-Control sent by the server.
        return response.newBuilder()
                .header("Cache-Control", cacheControl)
                // Pragma is for HTTP/1.0 backward compatibility
                .removeHeader("Pragma")
                .build();
    }
}
