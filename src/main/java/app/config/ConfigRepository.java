/*
 * Singleton facade that passes config requests to the ConfigApi source given on first creation.
 */
package app.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.internal.$Gson$Preconditions;
import com.prineto.project.talkwoo.bean.Config;

import io.reactivex.Observable;

public class ConfigRepository implements ConfigApi {
    @Nullable
    public static ConfigRepository instance;

    @NonNull
    public final ConfigApi source;

    public ConfigRepository(@NonNull ConfigApi source) {
        this.source = $Gson$Preconditions.checkNotNull(source);
    }

    public static ConfigRepository getInstance(@NonNull ConfigApi source) {
        // The first source wins; arguments passed to later getInstance calls are ignored.
        if (instance == null) {
            instance = new ConfigRepository(source);
        }
        return instance;
    }

    @Override
    public Observable<Config> getConfig() {
        // There is no caching here, so each call reaches the source again.
        return source.getConfig();

    }

}
