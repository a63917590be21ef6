/*
 * Sends tracking events to the system_tracking module of AccountApi, creating a fresh service per
 * call and returning the unsubscribed Observable of the JSON reply. The active-user event is sent
 * as a query with no parameters, while the share event posts the linker user id as JSON.
 */
package app.tracking;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.JsonObject;

import app.session.network.ApiClient;
import app.net.api.AccountApi;

import io.reactivex.Observable;

import java.util.Map;

public class TrackingRepository implements TrackingApi {

    @Nullable
    public static TrackingRepository instance = null;

    public TrackingRepository() {

    }

    public static TrackingRepository getInstance() {
        if (instance == null) {
            instance = new TrackingRepository();
        }
        return instance;
    }

    @Override
    public Observable<JsonObject> trackActiveUser() {
        // An empty map is passed because this event carries no fields.
        return ApiClient.getInstance().createService(AccountApi.class).getModuleQuery("system_tracking", "addActiveUserTracking", new ArrayMap<>());
    }

    @Override
    public Observable<JsonObject> trackShareDeepLink(String linkerUserId) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("linker_user_id", linkerUserId);
        return ApiClient.getInstance().createService(AccountApi.class).postModuleJson("system_tracking", "addShareDeepLinkTracking", params);
    }
}
