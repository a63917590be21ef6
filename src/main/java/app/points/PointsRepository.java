/*
 * Implements PointsApi by creating a service from the shared ApiClient on every call and returning
 * that service's Observable without subscribing to it. Bidding, records and gifts go through
 * PointTransactionApi. The call and unlock operations send named parameter maps to the
 * point_transaction module of AccountApi, and the methods that return an integer map the reply to
 * its points field.
 */
package app.points;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.BiddingResult;
import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.transaction.Record;

import app.session.network.ApiClient;
import app.net.api.AccountApi;
import app.net.api.PointTransactionApi;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class PointsRepository implements PointsApi {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards; the public
     * constructor still allows separate instances.
     */
    @Nullable
    public static PointsRepository instance = null;

    public PointsRepository() {

    }

    public static PointsRepository getInstance() {
        if (instance == null) {
            instance = new PointsRepository();
        }
        return instance;
    }

    @Override
    public Observable<BiddingResult> fetchBiddingResult(String messageId, int points) {
        return ApiClient.getInstance().createService(PointTransactionApi.class)
                .biddingAngel(messageId, points);
    }

    /**
     * Passes date, type and limit in that order to getPointTransactions; no paging state is kept
     * here.
     */
    @Override public Observable<ResultsPage<Record>> fetchRecords(String date, int type, int limit) {
        return ApiClient.getInstance().createService(PointTransactionApi.class)
                .getPointTransactions(date, type, limit);
    }

    @Override
    public Observable<Integer> fetchPoints(String targetUserId, String giftId, int points) {
        // Sends the gift and maps the reply to the integer under points. If that key is absent,
        // get returns null and the map step throws, so the Observable emits an error instead of a
        // value.
        return ApiClient.getInstance().createService(PointTransactionApi.class)
                .sendGift(targetUserId, giftId, points)
                .map(jsonObject -> jsonObject.get("points").getAsInt());
    }

    @Override
    public Observable<JsonObject> sendCallPoints(String callId, String callType, int points, int durationSeconds, int pointsPerMinute) {
        // The call endpoints take a JSON body that carries points as an Integer under amount and
        // the duration in seconds. redeemCallPoints builds the same map and differs only in the
        // action name.
        Map<String, Object> params = new HashMap<>();
        params.put("call_id", callId);
        params.put("call_type", callType);
        params.put("amount", points);
        params.put("duration", durationSeconds);
        params.put("points_per_minute", pointsPerMinute);
        return ApiClient.getInstance().createService(AccountApi.class).postModuleJson("point_transaction", "sendCallPoints", params);
    }

    @Override
    public Observable<JsonObject> redeemCallPoints(String callId, String callType, int points, int durationSeconds, int pointsPerMinute) {
        Map<String, Object> params = new HashMap<>();
        params.put("call_id", callId);
        params.put("call_type", callType);
        params.put("amount", points);
        params.put("duration", durationSeconds);
        params.put("points_per_minute", pointsPerMinute);
        return ApiClient.getInstance().createService(AccountApi.class).postModuleJson("point_transaction", "redeemCallPoints", params);
    }

    @Override
    public Observable<Integer> unlockMessage(String messageId, int points) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("message_id", messageId);
        // Unlike the call methods, the amount is sent as a decimal string, so 25 becomes "25".
        params.put("message_amount", Integer.toString(points));
        return ApiClient.getInstance().createService(AccountApi.class).postModuleJson("point_transaction", "unLockMessage", params)
                .map(json -> json.get("points").getAsInt());
    }

    @Override
    public Observable<Integer> unlockContent(String contentId, int points) {
        // Content unlocks are posted as a form rather than JSON, so the map holds only strings.
        Map<String, String> params = new HashMap<>();
        params.put("content_id", contentId);
        params.put("content_amount", Integer.toString(points));
        return ApiClient.getInstance().createService(AccountApi.class).postModuleForm("point_transaction", "unLockContent", params)
                .map(json -> json.get("points").getAsInt());
    }

}
