/*
 * Forwards every PointsApi call unchanged to a delegate supplied at construction. Callers can
 * therefore hold one PointsApi while whoever builds the wrapper chooses the implementation behind
 * it, such as PointsRepository. No caching, mapping or error handling is added on the way through.
 */
package app.points;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Preconditions;
import com.prineto.project.talkwoo.bean.BiddingResult;
import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.transaction.Record;

import io.reactivex.Observable;

public class PointsWrapper implements PointsApi {

    @NonNull
    public final PointsApi delegate;

    @Nullable
    public static PointsWrapper instance = null;

    public PointsWrapper(@NonNull PointsApi registrar) {
        // A null delegate fails here at once with a NullPointerException from Gson's checkNotNull,
        // instead of on the first forwarded call.
        this.delegate = $Gson$Preconditions.checkNotNull(registrar);
    }

    /**
     * Only the first call's registrar is used. Later calls return the existing wrapper and ignore
     * their argument, and this class has no way to reset the instance.
     */
    public static PointsWrapper getInstance(@NonNull PointsApi registrar) {
        if (instance == null) {
            instance = new PointsWrapper(registrar);
        }
        return instance;
    }

    @Override
    public Observable<BiddingResult> fetchBiddingResult(String id, int points) {
        return delegate.fetchBiddingResult(id, points);
    }

    @Override public Observable<ResultsPage<Record>> fetchRecords(String date, int type, int limit) {
        return delegate.fetchRecords(date, type, limit);
    }

    @Override
    public Observable<Integer> fetchPoints(String targetUserId, String giftId, int points) {
        return delegate.fetchPoints(targetUserId, giftId, points);
    }

    @Override
    public Observable<JsonObject> sendCallPoints(String callId, String callType, int points, int durationSeconds, int pointsPerMinute) {
        return delegate.sendCallPoints(callId, callType, points, durationSeconds, pointsPerMinute);
    }

    @Override public Observable<JsonObject> redeemCallPoints(String callId, String callType,
            int points, int durationSeconds, int pointsPerMinute) {
        return delegate.redeemCallPoints(callId, callType, points, durationSeconds, pointsPerMinute);
    }

    @Override
    public Observable<Integer> unlockMessage(String messageId, int points) {
        return delegate.unlockMessage(messageId, points);
    }

    @Override
    public Observable<Integer> unlockContent(String contentId, int points) {
        return delegate.unlockContent(contentId, points);
    }

}
