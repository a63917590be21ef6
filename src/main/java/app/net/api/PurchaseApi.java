/*
 * A single GET that lists purchase products filtered by two integer query values, display_type and
 * is_basic.
 */
package app.net.api;

import com.prineto.project.talkwoo.bean.ProductResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PurchaseApi {
    @GET("/v1/purchase/getPurchaseProducts")
    Observable<ProductResponse> getPurchaseProducts(@Query("display_type") int displayType,
                                                    @Query("is_basic") int isBasic);
}
