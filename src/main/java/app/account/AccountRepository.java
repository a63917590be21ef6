/*
 * Coordinates account operations over a remote and a local AccountDataSource, held as a
 * process-wide singleton. Logout runs on the remote source, and each emitted response then
 * triggers the local source's logout. JWTs go only to the local source. Account submission and
 * code-based login pass straight to the remote source. Phone code sending and verification build
 * their JSON bodies here and call the account API directly through the shared ApiClient, bypassing
 * both sources.
 */
package app.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Preconditions;
import com.prineto.project.talkwoo.bean.Authentication;
import com.prineto.project.talkwoo.bean.BaseResponse;

import app.net.api.AccountApi;
import app.session.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.Single;

public class AccountRepository implements AccountDataSource {
    /**
     * Shared instance set by the first getInstance call; null until then.
     */
    @Nullable
    public static AccountRepository instance;

    @NonNull
    public final RemoteAccountSource remoteSource;

    @NonNull
    public final AccountDataSource localSource;

    public AccountRepository(@NonNull RemoteAccountSource remoteSource,
                             @NonNull AccountDataSource localSource) {
        // A null source fails here at construction rather than on first use.
        this.remoteSource = $Gson$Preconditions.checkNotNull(remoteSource);
        this.localSource = $Gson$Preconditions.checkNotNull(localSource);
    }

    public static AccountRepository getInstance(@NonNull RemoteAccountSource remoteSource,
                                                @NonNull AccountDataSource localSource) {
        // Only the first call's sources are kept; arguments passed to later calls are ignored.
        if (instance == null) {
            instance = new AccountRepository(remoteSource, localSource);
        }
        return instance;
    }

    @Override
    public Observable<JsonObject> logout() {
        // The local logout runs as a side effect of each remote response, so it happens only if
        // the remote call emits a value; an error skips it.
        return remoteSource.logout().doOnNext(this::onLogout);
    }


    @Override
    public void saveJwt(String jwt) {
        localSource.saveJwt(jwt);
    }

    private void onLogout(JsonObject  user) throws Exception {
        localSource.logout();
    }


    /**
     * Forwards the body to the remote source, which posts it to the account API's
     * deactivateAccount endpoint.
     */
    public Single<BaseResponse> submitAccount(JsonObject jsonObject) {
        return remoteSource.submitAccount(jsonObject);

    }

    public Observable<JsonObject> firebaseLogin(String code) {
        return remoteSource.firebaseLogin(code);
    }

    public Single<BaseResponse> sendPhoneCode(String phoneNumber) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone_number", phoneNumber);
        return ApiClient.getInstance().createService(AccountApi.class)
                .phoneAuth(jsonObject);
    }


    public Single<Authentication> verifyPhoneCode(String phoneNumber,String authCode) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone_number", phoneNumber);
        // Both fields go into one JSON body, phone_number and auth_code, which phoneLogin sends
        // and answers with an Authentication.
        jsonObject.addProperty("auth_code", authCode);
        return ApiClient.getInstance().createService(AccountApi.class)
                .phoneLogin(jsonObject);
    }
}
