/*
 * Exposes the billing product catalogue to the view and turns a product id into purchase
 * parameters. The constructor shares the billing lifecycle's product-details LiveData, so
 * launchPurchase reads whatever that lifecycle last published. launchPurchase builds flow params
 * for one product and posts them as an event, which an observing view uses to start the purchase.
 */
package app.billing;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.util.LogUtil;
import com.prineto.project.talkwoo.util.SingleLiveEvent;

import androidx.lifecycle.AndroidViewModel;

import app.common.PrefsHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This View Model is used to provide billing data to the view.
 */
public class BillingViewModel extends AndroidViewModel {

    /**
     * Same LiveData instance that the application's billing lifecycle exposes, keyed by product
     * id, since launchPurchase looks entries up by the id it is given.
     */
    public MutableLiveData<Map<String, ProductDetails>> productDetailsMap;

    /**
     * Carries built flow params to an observing view; postValue lets launchPurchase be called from
     * any thread.
     */
    public SingleLiveEvent<BillingFlowParams> purchaseParams = new SingleLiveEvent<>();

    public BillingViewModel(@NonNull Application application) {
        super(application);

        productDetailsMap = ((App) application).getBillingClientLifecycle().productDetailsLiveData;
    }

    public void launchPurchase(String id) {
        ProductDetails details = null;

        // A missing map and an unknown id both leave details null and end in the error log below.
        if (productDetailsMap.getValue() != null) {
            details = productDetailsMap.getValue().get(id);
        }

        if (details != null) {
            // The stored user id, empty by default, goes into the account-id field of the flow
            // params so the purchase is linked to this user.
            String obfuscatedAccountId = (String) PrefsHelper.get(this.getApplication(), "user_id", "");
            LogUtil.d("userId : "+obfuscatedAccountId);
            if(obfuscatedAccountId != null) {
                // Exactly one product per purchase flow.
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        Arrays.asList(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(details)
                                        .build()
                        );

                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(obfuscatedAccountId)
                        .build();

                purchaseParams.postValue(flowParams);
            }

        } else {
            Log.e("Billing", "Could not find SkuDetails to make purchase.");
        }
    }


}
