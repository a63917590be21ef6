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

import d.q.d_2;

import app.common.PrefsHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This View Model is used to provide billing data to the view.
 */
public class BillingViewModel extends d_2 {

    public MutableLiveData<Map<String, ProductDetails>> productDetailsMap;

    public SingleLiveEvent<BillingFlowParams> purchaseParams = new SingleLiveEvent<>();

    public BillingViewModel(@NonNull Application application) {
        super(application);

        // This map is owned by the app's billing lifecycle object, so values it posts reach
        // observers of this view model.
        productDetailsMap = ((App) application).getBillingClientLifecycle().productDetailsMap;
    }

    /**
     * If product details are not loaded yet or the id is unknown, this only logs and posts no
     * event.
     */
    public void launchPurchase(String id) {
        ProductDetails details = null;

        if (productDetailsMap.getValue() != null) {
            details = productDetailsMap.getValue().get(id);
        }

        if (details != null) {
            String obfuscatedAccountId = (String) PrefsHelper.get(this.getApplication(), "user_id", "");
            LogUtil.d("userId : "+obfuscatedAccountId);
            if(obfuscatedAccountId != null) {
                List<BillingFlowParams.b> productDetailsParamsList =
                        Arrays.asList(
                                BillingFlowParams.b.a()
                                        .b(details)
                                        .a()
                        );

                BillingFlowParams flowParams = BillingFlowParams.a()
                        .c(productDetailsParamsList)
                        .b(obfuscatedAccountId)
                        .a();

                // postValue allows calls off the main thread; the params are delivered once, as a
                // single event for the view.
                purchaseParams.postValue(flowParams);
            }

        } else {
            Log.e("Billing", "Could not find SkuDetails to make purchase.");
        }
    }


}
