/*
 * Network-backed PurchaseApi. Purchase verification is posted as a form to the purchase module of
 * the account API, while product groups come from a separate purchase service.
 */
package app.purchase;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.ProductResponse;

import app.session.network.ApiClient;
import app.net.api.AccountApi;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseRepository implements PurchaseApi {

    @Nullable
    public static PurchaseRepository instance;

    public static PurchaseRepository getInstance() {
        if (instance == null)
            instance = new PurchaseRepository();
        return instance;
    }

    @Override
    public Observable<JsonObject> verifyGooglePurchase(
            String os,
            String product_id,
            String payment_no,
            String purchase_token,
            String developer_payload) {

        // The payment_no argument goes into the map under the key order_id, while the other four
        // keys match their argument names.
        Map<String, String> params = new HashMap<>();
        params.put("os", os);
        params.put("product_id", product_id);
        params.put("order_id", payment_no);
        params.put("purchase_token", purchase_token);
        params.put("developer_payload", developer_payload);
        return ApiClient.getInstance()
                .createService(AccountApi.class)
                .postModuleForm("purchase", "verifyGooglePurchasePoint", params);
    }

    @Override
    public Observable<List<ProductResponse.ProductGroup>> getProductGroups(int amount, boolean subscription) {
        // The fully qualified name is needed because app.purchase.PurchaseApi has the same simple
        // name. The subscription flag is sent as 1 or 0, and the response is reduced to its
        // product groups.
        return ApiClient.getInstance()
                .createService(app.net.api.PurchaseApi.class)
                .getPurchaseProducts(amount, subscription  ? 1 : 0)
                .map(ProductResponse::getProductGroups);
    }
}
