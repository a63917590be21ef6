/*
 * Issues account requests to the server, creating an AccountApi service from the shared ApiClient
 * on each call. Logout and login go through generic module endpoints named by a module and an
 * action: logout sends an empty JSON map, and login sends a form carrying the code. Account
 * submission uses a dedicated endpoint instead.
 */
package app.account;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.BaseResponse;

import app.net.api.AccountApi;
import app.session.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

public class RemoteAccountSource implements AccountDataSource {
    @Nullable
    public static RemoteAccountSource instance;

    public static RemoteAccountSource getInstance() {
        if (instance == null) {
            instance = new RemoteAccountSource();
        }
        return instance;
    }

    @Override
    public Observable<JsonObject> logout() {
        // An empty ArrayMap is the body, so the request carries nothing beyond the module and
        // action names.
        return ApiClient.getInstance().createService(AccountApi.class)
                .postModuleJson("account", "logout", new ArrayMap<>());
    }


    @Override
    public void saveJwt(String jwt) {
    }

    public Single<BaseResponse> submitAccount(JsonObject jsonObject) {

        return ApiClient.getInstance().createService(AccountApi.class)
                .deactivateAccount(jsonObject);

    }

    public Observable<JsonObject> firebaseLogin(String code) {
        Map<String, String> postData = new HashMap<>();
        // The code is the only form field sent.
        postData.put("code", code);

        return ApiClient.getInstance().createService(AccountApi.class)
                .postModuleForm("account", "firebaseAuthenticationLogin", postData);
    }
}
