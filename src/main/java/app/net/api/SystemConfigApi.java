/*
 * A single GET that returns the system config as raw JSON, leaving parsing to the caller.
 */
package app.net.api;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface SystemConfigApi {

    @GET("/v1/system_config/getSystemConfig")
    Observable<JsonObject> getSystemConfig();
}
