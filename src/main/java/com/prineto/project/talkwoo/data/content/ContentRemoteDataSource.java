/*
 * Implements ContentApi over network services from ApiClient. searchContents uses a dedicated
 * content service, while the other three methods go through the generic module endpoints of
 * AccountApi with module "content". Request maps are built on each call, and only getContentList
 * reshapes its response, turning the "content_infos" array into Content objects.
 */
package com.prineto.project.talkwoo.data.content;

import android.util.ArrayMap;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.prineto.project.talkwoo.bean.Content;
import com.prineto.project.talkwoo.bean.ResultsPage;

import app.net.api.AccountApi;
import app.content.ContentApi;
import app.session.network.ApiClient;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentRemoteDataSource implements ContentApi {

    @Nullable
    public static ContentRemoteDataSource instance = null;

    public static ContentRemoteDataSource getInstance() {
        if (instance == null) {
            instance = new ContentRemoteDataSource();
        }
        return instance;
    }

    /**
     * Reads the "content_infos" array with Gson; when the key is absent the array is null, Gson
     * returns null, and RxJava's map then reports an error.
     */
    private List parseContents(JsonObject responseObject) throws Exception {
        return new Gson().fromJson(responseObject.getAsJsonArray("content_infos"), new TypeToken<List<Content>>(){}.getType());
    }

    @Override
    public Observable<ResultsPage<Content>> searchContents(String sort, String contentType, String lockType, int count, int nowPage) {
        return ApiClient.getInstance()
                .createService(app.net.api.ContentApi.class)
                .getContent(sort, contentType, lockType, count, nowPage);
    }

    @Override
    public Observable<JsonObject> deleteContents(List<String> contentIds) {
        Map<String, Object> requestMap = new HashMap<>();
        // The whole id list is posted under one key, as a JSON body via postModuleJson.
        requestMap.put("content", contentIds);
        return ApiClient.getInstance()
                .createService(AccountApi.class)
                .postModuleJson("content", "deleteContents", requestMap);
    }

    @Override
    public Observable<List<Content>> getContentList(String searchField, String keyword, String contentType) {
        // Keys are filled from the parameters in order: searchField goes to user_id, keyword to
        // content_type and contentType to use_type.
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("user_id", searchField);
        requestMap.put("content_type", keyword);
        requestMap.put("use_type", contentType);
        return ApiClient.getInstance()
                .createService(AccountApi.class)
                .getModuleQuery("content", "getContents", requestMap)
                .map(this::parseContents);
    }

    @Override
    public Observable<JsonObject> reportContent(String contentId, String contentTitle) {
        Map<String, Object> requestMap = new ArrayMap<>();
        requestMap.put("content_id", contentId);
        // Sent as a JSON post to the updateContentInfo action with just these two fields.
        requestMap.put("content_title", contentTitle);
        return ApiClient.getInstance()
                .createService(AccountApi.class)
                .postModuleJson("content", "updateContentInfo", requestMap);
    }
}
