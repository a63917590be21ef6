/*
 * Stores account data on the device, keeping the JWT through PrefsHelper under the key "jwt". The
 * Context is held in a static field shared by every instance.
 */
package app.account;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Preconditions;

import app.common.PrefsHelper;
import app.scheduler.SchedulerProvider;

import io.reactivex.Observable;

public class LocalAccountSource implements AccountDataSource {
    @Nullable
    public static LocalAccountSource instance;
    /**
     * Because this field is static, each constructor call replaces the context that saveJwt writes
     * through.
     */
    public static android.content.Context context;

    public LocalAccountSource(@NonNull Context context, @NonNull SchedulerProvider provider) {
        LocalAccountSource.context = $Gson$Preconditions.checkNotNull(context);
        $Gson$Preconditions.checkNotNull(provider);
    }

    public static LocalAccountSource getInstance(@NonNull Context context,
                                                 @NonNull SchedulerProvider provider) {
        // Later calls return the first instance and ignore their arguments.
        if (instance == null) {
            instance = new LocalAccountSource(context, provider);
        }
        return instance;
    }

    @Override
    public void saveJwt(String jwt) {
        PrefsHelper.put(context, "jwt", jwt);
    }

    @Override
    public Observable<JsonObject> logout() {
        return null;
    }
}
