/*
 * Retrofit endpoints that move or list points. Transactions are listed page by page, filtered by
 * type. sendGift posts a receiver, a gift id and an amount and returns raw JSON. biddingAngel
 * posts a user id and a bid amount and returns a BiddingResult.
 */
package app.net.api;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.BiddingResult;
import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.transaction.Record;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PointTransactionApi {

    @GET("/v1/point_transaction/getPointTransactions")
    Observable<ResultsPage<Record>> getPointTransactions(@Query("point_transaction_type") String pointTransactionType, @Query("count") int count, @Query("now_page") int nowPage);

    @FormUrlEncoded
    @POST("/v1/point_transaction/sendGift")
    Observable<JsonObject> sendGift(@Field("receiver_user_id") String receiverUsrId, @Field("gift_id") String giftId, @Field("gift_amount") int giftAmount);

    @FormUrlEncoded
    @POST("/v1/point_transaction/biddingAngel")
    Observable<BiddingResult> biddingAngel(@Field("angel_user_id") String angelUserId, @Field("bidding_amount") int biddingAmount);



}
