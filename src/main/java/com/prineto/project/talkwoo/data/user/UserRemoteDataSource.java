/*
 * Implements UserApi through two kinds of network service from ApiClient: a user service for
 * invoice and block operations, and the generic module endpoints of AccountApi for everything
 * else. Responses are reshaped on the way out: JSON objects are parsed into User, Search pages or
 * topic strings, and updateUser turns rejected review items into errors. Each method builds its
 * request fresh, and the only shared state is the lazily created instance.
 */
package com.prineto.project.talkwoo.data.user;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.prineto.project.talkwoo.bean.BaseResponse;
import com.prineto.project.talkwoo.bean.Invoice;
import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.Search;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.errorhandle.ServerException;
import com.prineto.project.talkwoo.util.LogUtil;

import app.net.api.AccountApi;
import app.user.UserApi;
import app.common.JsonUtil;
import app.session.network.ApiClient;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRemoteDataSource implements UserApi {

    @Nullable
    public static UserRemoteDataSource instance = null;

    public static UserRemoteDataSource getInstance() {
        if (instance == null) {
            instance = new UserRemoteDataSource();
        }
        return instance;
    }

    /**
     * Turns the "topics" array into a list of strings and logs the count only when the array
     * exists; an absent array makes Gson return null, and flatMapIterable then signals an error.
     */
    private Iterable<String> parseTopics(JsonObject response) throws Exception {
        JsonArray topicsArray = response.getAsJsonArray("topics");
        Type typeToken = new TypeToken<List<String>>(){}.getType();
        if (topicsArray != null) {
            LogUtil.d("取得關注者 FCM Topic Token：共" + topicsArray.size() + "筆 ... ");
        }
        return new Gson().fromJson(topicsArray, typeToken);
    }

    @Override
    public Observable<Invoice> getInvoice() {
        return ApiClient.getInstance()
                .createService(app.net.api.UserApi.class)
                .getInvoiceInfo();
    }

    @Override
    public Observable<Invoice> createInvoice(@NonNull String invoiceTitle, @NonNull String invoiceBan, String invoiceAddress, String invoicePhone, String invoiceEmail, String invoiceType) {
        // All six invoice fields are forwarded in order; only invoiceTitle and invoiceBan are
        // marked @NonNull.
        return ApiClient.getInstance()
                .createService(app.net.api.UserApi.class)
                .updateInvoiceInfo(invoiceTitle, invoiceBan, invoiceAddress, invoicePhone, invoiceEmail, invoiceType);
    }

    @Override
    public Observable<BaseResponse> blockUser(@NonNull String blockedUserId) {
        // Blocking sets the second argument to 1 and leaves the third null; unblockUser mirrors
        // this with null and 1.
        return ApiClient.getInstance()
                .createService(app.net.api.UserApi.class)
                .reviewUser(blockedUserId, 1, null);
    }

    @Override
    public Observable<String> getSessionKey() {
        // Emits each topic string from the notification-topics response as its own item, so a
        // response with three topics yields three emissions.
        return ApiClient.getInstance()
                .createService(AccountApi.class)
                .getModuleQuery("user", "getUserNotificationTopics", new ArrayMap<>()) // 取得FCM Topic Token
                .flatMapIterable(this::parseTopics);
    }

    @Override
    public Observable<User> getUser(String userId, boolean localFirst) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        // Only the nested "user_info" object is parsed into User, and the rest of the response is
        // dropped.
        return ApiClient.getInstance()
                .createService(AccountApi.class)
                .getModuleQuery("user", "getUserInfo", map)
                .map(jsonObject -> new Gson().fromJson(jsonObject.getAsJsonObject("user_info"), User.class));
    }

    @Override
    public Observable<User> updateUser(Map<String, Object> updateFields) {
        // If the response lacks "user_info", get returns null and toString throws inside map,
        // which also reaches subscribers as an error.
        return ApiClient.getInstance()
                .createService(AccountApi.class)
                .postModuleJson("user", "updateUserInfo", updateFields)
                // 用來解析JSON字串
                .map(result -> (User) JsonUtil.parseJson(result.get("user_info").toString(), User.class))
                // 是否有審核不通過的項目
                .doOnNext(user -> {
                    // Photo is checked before nickname, so when both are rejected the error
                    // carries code 101 and the photo reason; throwing here turns the emission into
                    // onError.
                    if (user.isPhotoRejected()) {
                        throw new ServerException(101, user.getProfile_picture_reject_reason());
                    } else if (user.isNicknameRejected()) {
                        throw new ServerException(102, user.getNickname_reject_reason());
                    }
                });
    }

    @Override
    public Observable<JsonObject> submitFeedback(String reportedUserId, String reportMessage) {
        Map<String, String> requestMap = new ArrayMap<>();
        requestMap.put("reported_user_id", reportedUserId);
        requestMap.put("report_reason", reportMessage);
        // Sent as a form post, unlike the JSON posts used by updateUser and searchUsers.
        return ApiClient.getInstance()
                .createService(AccountApi.class)
                .postModuleForm("user", "reportUser", requestMap);
    }

    @Override
    public Observable<ResultsPage<Search>> searchUsers(String keyword, int page) {
        Map<String, Object> param = new ArrayMap<>();
        param.put("keyword", keyword);
        // The page asked for (from 0), with at most 30 results.
        param.put("now_page", page);
        param.put("count", 30);
        // The whole response text is handed to JsonUtil.parseResultsPage to build the page of
        // Search results.
        return ApiClient.getInstance()
                .createService(AccountApi.class)
                .postModuleJson("user", "searchUser", param)
                .map(result -> JsonUtil.parseResultsPage(result.toString(), Search.class));
    }

    @Override
    public Observable<BaseResponse> unblockUser(@NonNull String unblockedUserId) {
        return ApiClient.getInstance()
                .createService(app.net.api.UserApi.class)
                .reviewUser(unblockedUserId, null, 1);
    }
}
