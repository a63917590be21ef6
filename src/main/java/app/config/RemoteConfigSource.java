/*
 * Loads the system configuration from the server and converts it into a Config bean.
 */
package app.config;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.prineto.project.talkwoo.bean.Config;

import app.net.api.SystemConfigApi;
import app.session.network.ApiClient;

import io.reactivex.Observable;

public class RemoteConfigSource implements ConfigApi {
    @Nullable
    public static RemoteConfigSource instance;

    public static RemoteConfigSource getInstance() {
        if (instance == null) {
            instance = new RemoteConfigSource();
        }
        return instance;
    }

    @Override
    public Observable<Config> getConfig() {


        // Only the nested "system_config" object of the response is deserialized into Config;
        // other top-level fields are dropped. A new Gson is built for each response.
        return ApiClient.getInstance()
                .createService(SystemConfigApi.class)
                .getSystemConfig()
                .map(jsonObject -> new Gson().fromJson(jsonObject.getAsJsonObject("system_config"), Config.class));

    }


}
