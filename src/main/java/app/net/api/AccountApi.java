/*
 * Retrofit endpoints under v1 for account work. Three generic methods build the URL from a module
 * and a path segment and send form fields, query parameters or a JSON body, returning raw JSON.
 * Three fixed account calls each return a single typed response. These paths have no leading
 * slash, so Retrofit resolves them relative to the base URL path rather than from the host root.
 */
package app.net.api;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.Authentication;
import com.prineto.project.talkwoo.bean.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

@Deprecated
public interface AccountApi {

    /**
     * Retrofit encodes path values, so a slash inside mod or path becomes %2F and does not add a
     * URL segment.
     */
    @Deprecated
    @FormUrlEncoded
    @POST("v1/{mod}/{path}")
    Observable<JsonObject> postModuleForm(@Path("mod")String mod, @Path("path")String path , @FieldMap Map<String,String> map);


    @Deprecated
    @GET("v1/{mod}/{path}")
    Observable<JsonObject> getModuleQuery(@Path("mod")String mod,@Path("path")String path,@QueryMap Map<String,String> map);

    @Deprecated
    @POST("v1/{mod}/{path}")
    Observable<JsonObject> postModuleJson(@Path("mod")String mod, @Path("path")String path , @Body Map<String,Object> map);


    @POST("v1/account/deactivatedAccount")
    Single<BaseResponse> deactivateAccount(@Body JsonObject body);


    @POST("v1/account/phoneAuth")
    Single<BaseResponse> phoneAuth(@Body JsonObject jsonObject);

    @POST("v1/account/phoneLogin")
    Single<Authentication> phoneLogin(@Body JsonObject jsonObject);

}
