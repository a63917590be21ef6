/*
 * Declares the point operations the app performs, each returned as an RxJava Observable. They
 * cover bidding results, paged transaction records, sending a gift that yields an integer,
 * charging and redeeming points for a call, and unlocking a message or content item for a number
 * of points.
 */
package app.points;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.BiddingResult;
import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.transaction.Record;

import io.reactivex.Observable;

public interface PointsApi {

    Observable<BiddingResult> fetchBiddingResult(String id, int points);

    Observable<ResultsPage<Record>> fetchRecords(String id, int points, int offset);

    Observable<Integer> fetchPoints(String targetUserId, String giftId, int points);

    Observable<JsonObject> sendCallPoints(
            String callId,
            String callType,
            int points,
            int duration,
            int pointsPerMinute);

    Observable<JsonObject> redeemCallPoints(
            String callId,
            String callType,
            int points,
            int duration,
            int pointsPerMinute);

    Observable<Integer> unlockMessage(String messageId, int points);

    Observable<Integer> unlockContent(String contentId, int points);

}
