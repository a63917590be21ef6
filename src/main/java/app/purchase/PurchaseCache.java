/*
 * Singleton decorator over another PurchaseApi that forwards both calls unchanged and also carries
 * a purchaseEvents channel for Purchase objects. Because the instance is shared, every caller sees
 * the same purchaseEvents object and the same source, and that source is fixed by the first
 * getInstance call.
 */
package app.purchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Preconditions;
import com.prineto.project.talkwoo.bean.ProductResponse;
import com.prineto.project.talkwoo.util.SingleLiveEvent;

import io.reactivex.Observable;

import java.util.List;

public class PurchaseCache implements PurchaseApi {

    @Nullable
    public static PurchaseCache instance;

    @NonNull
    public final PurchaseApi source;

    /**
     * Throws at construction when source is null, rather than failing later on the first forwarded
     * call.
     */
    public PurchaseCache(@NonNull PurchaseApi source) {
        this.source = $Gson$Preconditions.checkNotNull(source);
    }

    public static PurchaseCache getInstance(@NonNull PurchaseApi source) {
        if (instance == null)
            instance = new PurchaseCache(source);
        return instance;
    }

    /**
     * Created once per instance, so it lives as long as the singleton does.
     */
    public SingleLiveEvent<Purchase> purchaseEvents = new SingleLiveEvent<>();

    @Override
    public Observable<JsonObject> verifyGooglePurchase(
            String os,
            String product_id,
            String payment_no,
            String purchase_token,
            String developer_payload) {

        return source.verifyGooglePurchase(os, product_id, payment_no, purchase_token, developer_payload);
    }

    @Override
    public Observable<List<ProductResponse.ProductGroup>> getProductGroups(int amount, boolean subscription) {
        return source.getProductGroups(amount, subscription);
    }
}
