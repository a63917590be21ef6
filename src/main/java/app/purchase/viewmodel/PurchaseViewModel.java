/*
 * Drives the in-app purchase screen: loads product groups and the user's points, verifies a Google
 * Play purchase with the server, and reports outcomes through single-shot LiveData events.
 * verifyPurchase sends the purchase's first product, order id and token to PurchaseCache; on
 * success onPurchaseVerified posts purchaseSuccess, pushes the purchase into the cache's
 * purchaseEvents and logs a purchase event from the billing client's product details. Failures
 * count as success for server error code 2001, set an error message for non-server errors, and do
 * nothing for other server codes. Subscriptions share one CompositeDisposable disposed in
 * onCleared.
 */
package app.purchase.viewmodel;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.bean.ProductResponse;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.errorhandle.ServerException;
import com.prineto.project.talkwoo.util.LogUtil;
import com.prineto.project.talkwoo.util.SingleLiveEvent;

import app.di.BaseViewModel;
import app.purchase.PurchaseCache;
import app.scheduler.SchedulerProvider;
import app.user.UserRepository;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;

public class PurchaseViewModel extends BaseViewModel {

    // State for the current user's point total
    public SingleLiveEvent<Integer> points = new SingleLiveEvent<>();
    // State published to the UI.
    public SingleLiveEvent<List<ProductResponse.ProductGroup>> productGroups = new SingleLiveEvent<>();
    public SingleLiveEvent<Purchase> purchaseSuccess = new SingleLiveEvent<>();
    /**
     * Replaced in the constructor by paymentRepository.purchaseEvents, so observers of
     * pendingPurchase receive what onPurchaseVerified posts there.
     */
    public SingleLiveEvent<Purchase> pendingPurchase = new SingleLiveEvent<>();

    /**
     * Set only by onPurchaseError, for failures that are not ServerException.
     */
    public SingleLiveEvent<String> errorMessage2 = new SingleLiveEvent<>();

    public final App app;
    public MutableLiveData<Map<String, ProductDetails>> productDetails;

    @NonNull
    public final PurchaseCache paymentRepository;

    @NonNull
    public final UserRepository userRepository;

    @NonNull
    public final SchedulerProvider schedulers;

    @NonNull
    public CompositeDisposable disposables;

    public PurchaseViewModel(@NonNull Application application,
                             @NonNull PurchaseCache paymentRepository,
                             @NonNull UserRepository userRepository,
                             @NonNull SchedulerProvider schedulers) {
        // The Application must be the App subclass; any other type throws ClassCastException here.
        this.app = (App) application;
        // Holds the billing client's own LiveData, so logPurchaseEvent reads whatever details the
        // client has loaded at that moment.
        this.productDetails = this.app.getBillingClientLifecycle().productDetailsLiveData;

        this.paymentRepository = paymentRepository;
        this.userRepository = userRepository;
        this.schedulers = schedulers;
        this.disposables = new CompositeDisposable();
        this.pendingPurchase = paymentRepository.purchaseEvents;

    }

    /**
     * The server response is not read; postValue lets this run from any thread, with delivery on
     * the main thread.
     */
    private void onPurchaseVerified(Purchase purchase, JsonObject response) throws Exception {
        purchaseSuccess.postValue(purchase);
        paymentRepository.purchaseEvents.postValue(purchase);
        logPurchaseEvent(purchase);
    }

    private void onPurchaseError(Purchase purchase, Throwable t) throws Exception {
        if (t instanceof ServerException) {
            // Code 2001 posts purchaseSuccess like a verified purchase but skips purchaseEvents
            // and event logging; other server codes post nothing.
            if (2001 == ((ServerException) t).getErrorCode()) {
                purchaseSuccess.postValue(purchase);
            }
        } else {
            // A null throwable or message skips the log, but the failure text is still posted.
            if (t != null && t.getMessage() != null) {
                LogUtil.e(t.getMessage());
            }
            errorMessage2.postValue("購買失敗");
        }
    }

    /**
     * Appends the product code as given, without URL encoding, as the product_id query parameter
     * of a fixed payment page address.
     */
    public String buildPaymentUrl(String productCode) {
        return "https://www.shop.example/app/newebpay/inapp.html" +
                "?product_id=" +
                productCode;
    }

    public void fetchProductGroups(int type) {
        // Same as fetchProductGroupsAll with all set to false.
        fetchProductGroupsAll(type, false);
    }

    public void fetchProductGroupsAll(int type, boolean all) {
        disposables.add(paymentRepository.getProductGroups(type, all)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(productGroups::setValue));
    }

    public final void logPurchaseEvent(Purchase purchase) {
        // If the details map is not loaded yet, or has no entry for the purchase's first product, no event
        // is logged.
        ProductDetails details = null;
        if (productDetails.getValue() != null) {
            details = productDetails.getValue().get(purchase.getProducts().get(0));
        }

        if (details == null) {
            Log.e("Billing", "Could not find SkuDetails to make purchase.");
            return;
        }

        Bundle params = new Bundle();
        params.putString("fb_content_id", details.getProductId());
        params.putString("fb_content_title", details.getTitle());
        params.putString("fb_description", details.getDescription());
        // Counted as one item because only the purchase's first product is looked up.
        params.putInt("fb_num_items", 1);
        params.putString("fb_transaction_id", purchase.getOrderId());
        // Micros are divided with integer division before BigDecimal, so the fraction is dropped,
        // e.g. 149990000 micros logs 149; the currency is always TWD from Locale.TAIWAN.
        AppEventsLogger.newLogger(app)
                .logPurchase(BigDecimal.valueOf(details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000), Currency.getInstance(Locale.TAIWAN), params);
    }

    public void loadPoints() {
        // markUserStale runs before getCurrentUser is called, so it takes effect for this request.
        userRepository.markUserStale();
        disposables.add(userRepository.getCurrentUser()
                .map(User::getPoints)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(points::setValue));
    }

    public void verifyPurchase(Purchase purchase) {
        // Only the first product id is sent, so a purchase holding several products is verified by
        // its first one, and an empty product list throws here.
        disposables.add(paymentRepository.verifyGooglePurchase("Android",
                purchase.getProducts().get(0),
                purchase.getOrderId(),
                purchase.getPurchaseToken(),
                "")
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(
                        jsonObject -> onPurchaseVerified(purchase, jsonObject),
                        throwable -> onPurchaseError(purchase, throwable)
                ));
    }

    @Override
    public void onCleared() {
        // Dispose of the Rx subscriptions.
        disposables.dispose();
    }
}
