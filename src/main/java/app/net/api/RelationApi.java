/*
 * Retrofit endpoints for relations with another user. Both update methods post to the same
 * updateRelation path, but each sends only one field, block or like, so one call changes one flag.
 * getGuardians takes boxed Integers, so passing null drops count or now_page from the query.
 * getRelation returns raw JSON for a friend id.
 */
package app.net.api;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.GuardResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RelationApi {

    @FormUrlEncoded
    @POST("/v1/relation/updateRelation")
    Observable<JsonObject> updateBlockRelation (@Field("friend_user_id") String friendUserId,
                                                @Field("block") String isBlocked);

    @FormUrlEncoded
    @POST("/v1/relation/updateRelation")
    Observable<JsonObject> updateLikeRelation (@Field("friend_user_id") String friendUserId,
                                               @Field("like") String like);

    @GET("/v1/relation/guardians")
    Observable<GuardResult> getGuardians(@Query("user_id") String userId,
                                         @Query("guardian_type") String guardianType,
                                         @Query("count") Integer count,
                                         @Query("now_page") Integer nowPage
    );

    @GET("/v1/relation/getRelation")
    Observable<JsonObject> getRelation(@Query("friend_user_id") String friendUserId);


}
