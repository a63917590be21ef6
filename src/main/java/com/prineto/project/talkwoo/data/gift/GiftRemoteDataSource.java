/*
 * Fetches gift groups by querying the generic module endpoint with module "gift", action
 * "getGifts" and no parameters, then converts the response's "gift_types" array into GiftGroup
 * objects.
 */
package com.prineto.project.talkwoo.data.gift;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.prineto.project.talkwoo.bean.GiftGroup;

import app.net.api.AccountApi;
import app.gift2.GiftProvider;
import app.session.network.ApiClient;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.List;

public class GiftRemoteDataSource implements GiftProvider {

    @Nullable
    public static GiftRemoteDataSource instance = null;

    public static GiftRemoteDataSource getInstance() {
        if (instance == null) {
            instance = new GiftRemoteDataSource();
        }
        return instance;
    }

    /**
     * A missing "gift_types" key gives a null array, so Gson returns null and RxJava's map emits
     * an error rather than a list.
     */
    private List parseGroups(JsonObject responseObject) throws Exception {
        Type typeGiftGroups = new TypeToken<List<GiftGroup>>(){}.getType();
        return new Gson().fromJson(responseObject.getAsJsonArray("gift_types"), typeGiftGroups);
    }

    @Override
    public Observable<List<GiftGroup>> getGiftGroups() {
        // An empty map fills the query's parameter slot, so no extra parameters are sent.
        return ApiClient.getInstance()
                .createService(AccountApi.class)
                .getModuleQuery("gift", "getGifts", new ArrayMap<>())
                .map(this::parseGroups);
    }
}
