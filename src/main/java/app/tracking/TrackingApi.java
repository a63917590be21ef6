package app.tracking;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

/**
 * Tracking calls. Each one returns the raw JSON reply from the server.
 */
public interface TrackingApi {

    /**
     * Record active user metrics
     */
    Observable<JsonObject> trackActiveUser();

    /**
     * Track share deep link
     *
     * @param linkerUserId linker user id
     */
    Observable<JsonObject> trackShareDeepLink(String linkerUserId);

}
