/*
 * Retrofit endpoints for calls, keyed by a call id. startCall sends the callee id and a call type
 * and returns a CallResult. answerCall, callConnected, cancelCall and rejectCall post only the
 * call id, and endCall also posts points_insufficient. SDP and ICE data are fetched by call id and
 * role, or updated from a map body. Call history is paged with count and now_page.
 */
package app.net.api;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.CallLog;
import com.prineto.project.talkwoo.bean.CallResult;
import com.prineto.project.talkwoo.bean.ResultsPage;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CallApi {

    @GET("/v1/call/getSdpAndIceCandidates")
    Observable<JsonObject> getSdpAndIceCandidates(@Query("call_id") String callId, @Query("call_role") String callRole);
    @FormUrlEncoded
    @POST("/v1/call/answerCall")
    Observable<CallResult> answerCall(@Field("call_id") String callId);

    @FormUrlEncoded
    @POST("/v1/call/callConnected")
    Observable<JsonObject> callConnected(@Field("call_id") String callId);

    @FormUrlEncoded
    @POST("/v1/call/cancelCall")
    Observable<JsonObject> cancelCall(@Field("call_id") String callId);

    @FormUrlEncoded
    @POST("/v1/call/rejectCall")
    Observable<JsonObject> rejectCall(@Field("call_id") String callId);

    /**
     * Unlike the other posts, this one sends the map as a request body, not as form fields.
     */
    @POST("/v1/call/updateSdpAndIceCandidates")
    Observable<JsonObject> updateSdpAndIceCandidates(@Body Map<String, Object> requestData);


    @FormUrlEncoded
    @POST("/v1/call/endCall")
    Observable<JsonObject> endCall(@Field("call_id") String callId,
                                   @Field("points_insufficient") String points_insufficient);

    @GET("/v1/call/getCallHistory")
    Observable<ResultsPage<CallLog>> getCallHistory(
                                            @Query("count") int count,
                                            @Query("now_page") int nowPage);


    @FormUrlEncoded
    @POST("/v1/call/startCall")
    Observable<CallResult> startCall (@Field("callee_user_id") String callee_user_id,
                                      @Field("call_type") String call_type);
}
