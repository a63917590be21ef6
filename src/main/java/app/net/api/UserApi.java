/*
 * Retrofit endpoints for user data, with paths relative to the base URL. GET and POST share
 * v1/user/InvoiceInfo: the GET reads the invoice details and the POST form updates them, both
 * returning an Invoice.
 */
package app.net.api;

import com.prineto.project.talkwoo.bean.BaseResponse;
import com.prineto.project.talkwoo.bean.Invoice;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface UserApi {


    @GET("v1/user/InvoiceInfo")
    Observable<Invoice> getInvoiceInfo();

    @FormUrlEncoded
    @POST("v1/user/reviewUser")
    Observable<BaseResponse> reviewUser(@Field("user_id") String userId,
                             @Field("account_suspended") Integer suspended,
                             @Field("profile_picture_rejected") Integer rejected);

    @FormUrlEncoded
    @POST("v1/user/InvoiceInfo")
    Observable<Invoice> updateInvoiceInfo(
            @Field("title") String title,
            @Field("address") String address,
            @Field("postal_code") String postalCode,
            @Field("vat_number") String vatNumber,
            @Field("company") String company,
            @Field("email") String email
    );


}
