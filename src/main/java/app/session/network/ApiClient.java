/*
 * Builds one lazily created, process-wide Retrofit client for the API. Requests pass
 * headerInterceptor, which adds device and app headers plus the stored jwt. CacheInterceptor runs
 * as a network interceptor over a 10 MiB on-disk response cache. Retrofit's client adds
 * remoteLogger on top. The base client, without the logger, also becomes the upload service's HTTP
 * stack. Callers get API interfaces through createService.
 */
package app.session.network;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.util.network.AInterceptor;

import app.common.DateFormatter;
import app.common.PrefsHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import net.gotev.uploadservice.UploadServiceConfig;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    // A setting (system property app.api.url) points it at another server, such as a local one.
    private static final String BASE_API_URL = System.getProperty("app.api.url", "https://api.chatservice.example/");

    /**
     * volatile makes the unlocked first check in getInstance see a fully built instance.
     */
    public static volatile ApiClient instance = null;

    public Retrofit retrofit;

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public static OkHttpClient createHttpClient() {
        File cacheDirectory = new File(App.getInstance().getCacheDir(), "responses");
        // 10 * 1024 * 1024 = 10,485,760 bytes, in a "responses" folder under the app cache dir.
        Cache cache = new Cache(cacheDirectory, 10 * 1024 * 1024);
        // The only timeout set is 5 seconds for connecting, so reads and writes keep OkHttp's
        // defaults.
        return new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(headerInterceptor)
                .addNetworkInterceptor(new CacheInterceptor())
                .cache(cache)
                .build();
    }

    public static final Interceptor headerInterceptor = (Interceptor.Chain chain) -> {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        builder.header("os", "Android")
                .header("system-version", String.valueOf(Build.VERSION.RELEASE))
                .header("app-id", App.getInstance().getPackageName())
                .header("device-id", DateFormatter.getDeviceId(App.getInstance()))
                .header("locale", "zh")
                .header("app-version", DateFormatter.getAppVersionName(App.getInstance()))
                .header("app-build", String.valueOf(DateFormatter.getAppVersionCode(App.getInstance())));

        // The jwt is read on every request, so logins and logouts take effect without rebuilding
        // the client. An empty or missing jwt sends no authorization header.
        String jwt = (String) PrefsHelper.get(App.getInstance(), "jwt", "");
        if(!TextUtils.isEmpty(jwt)){
            builder.header("authorization", jwt);
        }

        // header() replaces any header of the same name. The method and body are carried over
        // unchanged.
        Request requestWithHeaders = builder.method(request.method(), request.body()).build();
        return  chain.proceed(requestWithHeaders);
    };

    public ApiClient() {
        // remoteLogger logs headers (the authorization token among them) and bodies in debuggable
        // builds only; at NONE it still adds its Connection: close header to every request.
        AInterceptor remoteLogger = new AInterceptor();
        // Only debuggable builds switch the logger to BODY.
        if ((App.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            remoteLogger.setLevel(AInterceptor.Level.BODY);
        }

        OkHttpClient okHttpClient = createHttpClient();
        // The derived client shares the cache and connection pool. The logger runs after
        // headerInterceptor, so it sees the added headers.
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        builder.addInterceptor(remoteLogger);

        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .baseUrl(BASE_API_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(new RetrofitConverterFactory(GsonConverterFactory.create()))
                .build();

        // The upload stack gets the client from createHttpClient, which has the header and cache
        // interceptors but not the logger.
        OkHttpStack networkStack = new OkHttpStack(okHttpClient);
        UploadServiceConfig.setHttpStack(networkStack);
    }

    public <T> T createService(Class<T> serviceClass) {
        // Builds a Retrofit proxy for the given interface. Each call returns a new proxy.
        return retrofit.create(serviceClass);
    }
}
