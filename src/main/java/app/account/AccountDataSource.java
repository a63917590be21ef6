/*
 * Account source contract: a reactive logout request and JWT string storage.
 */
package app.account;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

public interface AccountDataSource {
    Observable<JsonObject> logout();

    void saveJwt(String jwt);
}
