/*
 * Purchase operations: sending a Google purchase to the backend for verification and loading
 * product groups. PurchaseRepository calls the network, and PurchaseCache delegates to another
 * implementation.
 */
package app.purchase;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.ProductResponse;

import io.reactivex.Observable;

import java.util.List;

public interface PurchaseApi {

    Observable<JsonObject> verifyGooglePurchase(
            String os,
            String product_id,
            String payment_no,
            String purchase_token,
            String developer_payload);

    Observable<List<ProductResponse.ProductGroup>> getProductGroups(int amount, boolean subscription);
}
