package com.prineto.project.talkwoo.billing;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.prineto.project.talkwoo.util.LogUtil;
import com.prineto.project.talkwoo.util.SingleLiveEvent;

import app.common.PrefsHelper;
import app.common.ProductIds;

import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single holder of the BillingClient. The client is rebuilt on each resume after a pause closed
 * it, and results go out through the LiveData fields.
 */
public class BillingClientLifecycle implements LifecycleEventObserver, PurchasesUpdatedListener, BillingClientStateListener {

  private static final String BILLING_TAG = "BillingLifecycle";

  public BillingClient billingClient;

  public SingleLiveEvent<List<Purchase>> purchasesLiveData = new SingleLiveEvent<>();
  public MutableLiveData<Map<String, ProductDetails>> productDetailsLiveData = new MutableLiveData<>();

  public SingleLiveEvent<String> errorMessage = new SingleLiveEvent<>();

    public Application application;

  public BillingClientLifecycle(Application application) {
        this.application = application;
  }

  public static volatile BillingClientLifecycle INSTANCE;

  /**
   * Double-checked locking on the volatile INSTANCE. Only the first call's application is kept;
   * later arguments are ignored.
   */
  public static BillingClientLifecycle getInstance(Application application) {
    if (INSTANCE == null) {
      synchronized (BillingClientLifecycle.class) {
        if (INSTANCE == null) {
          INSTANCE = new BillingClientLifecycle(application);
        }
      }
    }
    return INSTANCE;
  }


  /**
   * Starts the billing connection on the [Lifecycle.Event.ON_RESUME] event and ends it on the
   * [Lifecycle.Event.ON_PAUSE] event.
   */
  @Override public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
    // A pause that closes the connection also nulls the client, so the next ON_RESUME builds a
    // fresh one.
    switch (event) {
      case ON_RESUME:
        startBillingConnection();
        break;
      case ON_PAUSE:
        endBillingConnection();
        break;
      default:
        break;
    }
  }

  /**
   * Callback for updates to users' purchases.
   */
  @Override public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                           List<Purchase> purchases) {

    int responseCode = billingResult.getResponseCode();
    LogUtil.d(BILLING_TAG, "onPurchasesUpdated: responseCode " + responseCode + " " + billingResult.getDebugMessage());
    // Response codes without a case here get only the log line above and no further handling.
    switch (responseCode) {
      case 0: // OK
        processPurchases(purchases);
        break;
      case 1: // USER_CANCELED
        // Handle an error caused by a user cancelling the purchase flow.
        LogUtil.i(BILLING_TAG, "onPurchasesUpdated: User canceled the purchase");
        break;
      case 7: // ITEM_ALREADY_OWNED
        // An empty list only logs. A non-empty one is handled like a success, so owned purchases
        // reach observers again.
        if (purchases.isEmpty()) {
          LogUtil.i("onPurchasesUpdated: The user already owns this item");
        }else {
          processPurchases(purchases);
        }

        break;
      case 5: // DEVELOPER_ERROR
        LogUtil.e(BILLING_TAG, "onPurchasesUpdated: Developer error means that Google Play " +
            "does not recognize the configuration. If you are just getting started, " +
            "make sure you have configured the application correctly in the " +
            "Google Play Console. The SKU product ID must match and the APK you " +
            "are using must be signed with release keys."
        );
        break;
    }
  }

  /**
   * Query Google Play Billing for existing purchases.
   *
   * Found purchases are processed; if there are none, the product details of the given products are queried.
   */
  public void queryPurchasesAsync(String productType, List<String> productList) {
    LogUtil.d("queryPurchasesAsync, " + productType + ", skus size : " + productList.size());
    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(productType)
            .build();
    // billingClient must already exist. This path, like querySkuDetails, does not check it for
    // null.
    billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
      @Override
      public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
        LogUtil.d("onQueryPurchasesResponse, " + productType + ", result : " + billingResult);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch(responseCode) {
          case 0: // OK
            LogUtil.i("onQueryPurchasesResponse purchaseList size:" + purchaseList.size());

            // Product details are queried only when no purchases exist. When purchases are found,
            // this call does not refresh productDetailsLiveData.
            if (purchaseList.size() == 0) {
              LogUtil.i("onQueryPurchasesResponse querySkuDetail" );
              querySkuDetails(productList);
            } else {
              LogUtil.i("onQueryPurchasesResponse processPurchases");
              forwardPurchases(purchaseList);
            }
            break;
          case 1: // USER_CANCELED
            LogUtil.i("onQueryPurchasesResponse: responseCode " + responseCode + " " + debugMessage );
            break;
          case -1: // SERVICE_DISCONNECTED
          case 2: // SERVICE_UNAVAILABLE
          case 3: // BILLING_UNAVAILABLE
          case 4: // ITEM_UNAVAILABLE
          case 5: // DEVELOPER_ERROR
          case 6: // ERROR
            LogUtil.e("onQueryPurchasesResponse: responseCode " + responseCode + " " + debugMessage );
            break;
          default:
            LogUtil.d(BILLING_TAG, "onQueryPurchasesResponse: responseCode " + responseCode + " " + debugMessage);
        }
      }
    });
  }


  /**
   * Forward its creator all the purchases we have.
   * Purchases could have been from a {@link #queryPurchasesAsync(String, List)}  query} or from the system
   * notifying onPurchasesUpdated(BillingResult, List<Purchase>)} about some newly
   * purchased items.
   */
  private void forwardPurchases(List purchases) {
    processPurchases(purchases);
  }

  /**
   * Consume a purchase.
   *
   * @param purchaseToken token of the purchase to consume.
   * @param onConsumeResponseListener Callback when the purchase is consumed.
   **/
  public void consumePurchase(String purchaseToken, ConsumeResponseListener onConsumeResponseListener) {
    LogUtil.d(BILLING_TAG, "consumePurchase");
    ConsumeParams consumeParams =
        ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build();
    LogUtil.i(BILLING_TAG, "consumeAsync");
        // The params are built first. With no client the method returns, and
        // onConsumeResponseListener is never called.
        if (billingClient == null) {
          LogUtil.e("billingClient == null");
          return;
        }

    billingClient.consumeAsync(consumeParams,
        (billingResult, purchaseToken1) -> {
            LogUtil.d(BILLING_TAG, "onConsumeResponse: responseCode " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            onConsumeResponseListener.onConsumeResponse(billingResult, purchaseToken1);
        });
  }


  /**
   * Collects the completed purchases that pass the check and posts them; a pending purchase
   * posts a message asking the user to finish the payment.
   */
  public final void processPurchases(List<Purchase> purchasesList) {
    String userId = (String) PrefsHelper.get(application, "user_id", "");
    LogUtil.d("processPurchases: " + purchasesList.size() + " purchase(s), userId: " + userId);

    if (purchasesList.isEmpty() || userId == null) {
      LogUtil.d("processPurchases: with no purchases or userId is null");
      return;
    }

    List<Purchase> finalPurchaseList = new ArrayList<>();
    for(Purchase purchase : purchasesList) {
      LogUtil.d("the purchase user : " + purchase.getAccountIdentifiers().getObfuscatedAccountId());
      // Any purchase whose account id differs from the stored user_id is dropped before its state is
      // looked at.
      if (!purchase.getAccountIdentifiers().getObfuscatedAccountId().equals(userId)) {
        LogUtil.d("the purchase is not bought by the user");
        continue;
      }

      // Every pending purchase posts the message again, so two pending purchases in one call post
      // it twice. States other than 2 and 1 are dropped silently.
      if (purchase.getPurchaseState() == 2) { // PENDING
        errorMessage.postValue("訂單未完成，請盡快付款");
      } else if (purchase.getPurchaseState() == 1) { // PURCHASED
        // Only purchases not yet acknowledged go into the posted list.
        if (!purchase.isAcknowledged()) {
          finalPurchaseList.add(purchase);
        }
      }

    }

    // An empty result posts nothing, so observers never receive an empty list from here.
    if (finalPurchaseList.size() == 0) {
      return;
    }

    purchasesLiveData.postValue(finalPurchaseList);
  }

  /**
   * Launching the billing flow.
   *
   * Launching the UI to make a purchase requires a reference to the Activity.
   *
   * @param activity is the calling Activity.
   * @param params {@link BillingFlowParams} to use in the calling the Google Play Billing service.
   * Provides the details of the products the user is purchasing.
   * @return the billing response code
   */
  public int launchBillingFlow(Activity activity, BillingFlowParams params) {
    int response;
    if (billingClient == null) {
      LogUtil.e("launchBillingFlow: BillingClient is null");
      // 6 matches the code labelled ERROR in the callbacks, so callers can treat a missing client
      // like a failed launch.
      response = 6; // ERROR
    } else {
      // The readiness check only logs. The flow is launched anyway and its own response code is
      // returned.
      if (!billingClient.isReady()) {
        LogUtil.e(BILLING_TAG, "launchBillingFlow: BillingClient is not ready");
      }
      BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
      response = billingResult.getResponseCode();
      LogUtil.d(BILLING_TAG, "launchBillingFlow: responseCode " + response + " " + billingResult.getDebugMessage());
    }
    return response;
  }

  /**
   * @param skuList ids of the in-app products to query.
   */
    public void querySkuDetails(List<String> skuList) {
        LogUtil.d("querySkuDetail, source : " + skuList);
        List<QueryProductDetailsParams.Product> querySkuList = new ArrayList<>();

        // Every id is queried as "inapp", whatever productType was passed to queryPurchasesAsync.
        for(String productId: skuList) {
          QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                  .setProductId(productId)
                  .setProductType("inapp")
                  .build();
          querySkuList.add(product);
        }

        LogUtil.d("querySkuDetail, query " + querySkuList.size() + "products");
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(querySkuList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                LogUtil.d("onProductDetailsResponse: " + billingResult + " ,productDetailsList: " + productDetailsList);
                int responseCode = billingResult.getResponseCode();

                if (responseCode == 0) {
                    Map<String, ProductDetails> sourceSkuDetailsHashMap = new HashMap<>();

                    for(ProductDetails productDetails : productDetailsList) {
                        // Keyed by product id, and a repeated key keeps the last entry. A
                        // non-zero response posts nothing and leaves the previous map in
                        // productDetailsLiveData; an empty list posts an empty map.
                        sourceSkuDetailsHashMap.put(productDetails.getProductId(), productDetails);
                    }
                    productDetailsLiveData.postValue(sourceSkuDetailsHashMap);
                    LogUtil.i("onProductDetailsResponse: count " + sourceSkuDetailsHashMap.size());
                }


            }
        });
    }


  /**
   * Although you must initiate the startServiceConnection(BillingClientStateListener)
   * connection before you can send any further queries or purchase requests, therefore, we start
   * billing connection in onResume.
   */
  public void startBillingConnection() {
    LogUtil.d(BILLING_TAG, "ON_CREATE");
    // Since the BillingClient can only be used once, a new instance is created
    // after the previous connection has been ended.
    if (billingClient == null) {
      billingClient = BillingClient.newBuilder(application)
              .setListener(this)
              .enablePendingPurchases()
              .build();
    }

    // The setup result arrives in onBillingSetupFinished of this object, which then queries existing purchases.
    if (!billingClient.isReady()) {
      LogUtil.d(BILLING_TAG, "BillingClient: Start connection...");
      billingClient.startConnection(this);
    }
  }

  /**
   * Ends the billing connection when the app goes to the background.
   *
   * BillingClient can only be used once. Therefore after we call endBillingConnection we must
   * create a new BillingClient instance. We handle creating a new BillingClient instance in
   * startBillingConnection().
   */
  public void endBillingConnection() {
    LogUtil.d(BILLING_TAG, "ON_DESTROY");
    // When the check fails, the client is kept rather than nulled, and startBillingConnection
    // reuses it.
    if (billingClient != null && billingClient.isReady()) {
      LogUtil.d(BILLING_TAG, "BillingClient can only be used once -- closing connection");
      // BillingClient can only be used once.
      // After calling endConnection(), we must create a new BillingClient.
      billingClient.endConnection();
      billingClient = null;
    }
  }



  /**
   * When the setup of the BillingClient has finished successfully, the existing in-app purchases are queried.
   */
  @Override public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
    int responseCode = billingResult.getResponseCode();
    LogUtil.d(BILLING_TAG, "onBillingSetupFinished: " + "responseCode " + responseCode+ " " + billingResult.getDebugMessage());
    // Any other code leaves the connection unused, and nothing retries here.
    if (responseCode == 0) {

      queryPurchasesAsync("inapp", ProductIds.productIds);

    }
  }

  /**
   * Only logs. The connection comes back only on the next startBillingConnection call.
   */
  @Override public void onBillingServiceDisconnected() {
    LogUtil.d(BILLING_TAG, "onBillingServiceDisconnected");
  }

}
