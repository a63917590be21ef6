/*
 * Shows a dialog that cannot be closed by back press or outside touch and lists purchasable
 * products, split into icon tabs when the store view model returns more than one group. Tapping a
 * product either opens a web payment page and dismisses at once, or starts in-app billing. The
 * in-app path runs through LiveData. The billing view model emits flow params, and the billing
 * client launches the flow and reports purchases, which go to the store view model for
 * verification. Each Purchase it then emits on purchaseSuccess is consumed, after which points are
 * reloaded, a toast is shown, an analytics event is logged and the dialog is dismissed.
 */
package com.prineto.project.talkwoo.quickbilling;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Product;
import com.prineto.project.talkwoo.bean.ProductResponse;
import com.prineto.project.talkwoo.billing.BillingClientLifecycle;
import com.prineto.project.talkwoo.home.mypage.info.store.EcWebActivity;

import app.purchase.viewmodel.PurchaseViewModel;
import app.di.ViewModelFactory;
import app.billing.BillingViewModel;
import app.ui.decor.EdgeSpacingDecoration;
import com.android.billingclient.api.BillingResult;

import java.util.List;

public class QuickBillingFragment extends DialogFragment
    implements BaseQuickAdapter.OnItemClickListener {

  @BindView(R.id.tab_layout) public TabLayout tab_layout;
  @BindView(R.id.tv_subtitle) public TextView tv_subtitle;
  @BindView(R.id.rv_product) public RecyclerView rv_product;

  public QuickBillingAdapter adapter;
  /**
   * Read from the "event" argument. It picks the fetch flag, and it is the analytics event name
   * logged on an in-app tap and again after consumption.
   */
  public String eventName;
  /**
   * Set on each in-app tap and read in onPurchaseConsumed, so the logged ITEM_ID is always the
   * most recently tapped product.
   */
  public String productId;
  public PurchaseViewModel storeViewModel;
  public BillingViewModel purchaseViewModel;
  public BillingClientLifecycle billingLifecycle;

  /**
   * The event travels in the arguments bundle so it survives fragment recreation; onCreate reads
   * it back with requireArguments.
   */
  public static QuickBillingFragment newInstance(String event) {
    QuickBillingFragment fragment = new QuickBillingFragment();
    Bundle bundle = new Bundle();
    bundle.putString("event", event);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    eventName = requireArguments().getString("event");
    billingLifecycle = ((App) requireActivity().getApplication()).getBillingClientLifecycle();
    requireActivity().getLifecycle().addObserver(billingLifecycle);
  }

  @NonNull @Override public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    View view = View.inflate(getContext(), R.layout.quick_billing_dialog, null);
    // The custom view is inflated by hand here, so fields are bound here too; rv_product must be
    // bound before setupRecyclerView uses it.
    ButterKnife.bind(this, view);

    // Scoped to the host activity, so this instance outlives the dialog, while the billing view
    // model below is scoped to this fragment.
    storeViewModel = new ViewModelProvider(requireActivity(), ViewModelFactory.getInstance()).get(
        PurchaseViewModel.class);
    purchaseViewModel = new ViewModelProvider(this, ViewModelFactory.getInstance()).get(
        BillingViewModel.class);

    // The adapter must exist before observers can hand product groups to updateProducts, and the
    // observers are in place before the fetch starts.
    setupRecyclerView();
    observeViewModels();

    storeViewModel.fetchProductGroupsAll(
        1, "in_app_purchase_video_gift".equals(eventName));

    return new MaterialDialog.Builder(requireContext()).customView(view, false)
        .negativeText(R.string.dialog_negative)
        .cancelable(false)
        .build();
  }

  /**
   * Every observer uses this fragment as lifecycle owner, including the two LiveData owned by
   * billingLifecycle.
   */
  public final void observeViewModels() {
    storeViewModel.productGroups.observe(this, this::updateProducts);
    purchaseViewModel.purchaseParams.observe(this, this::launchBillingFlow);
    storeViewModel.purchaseSuccess.observe(this, this::handlePurchase);
    billingLifecycle.purchasesLiveData.observe(this, this::acknowledgePurchases);
    storeViewModel.errorMessage.observe(this, this::showToast);
    billingLifecycle.errorMessage.observe(this, this::showMessageOnUiThread);
  }

  private void showToast(String message) {
    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
  }

  public final void setupRecyclerView() {
    adapter = new QuickBillingAdapter();
    adapter.setOnItemClickListener(this);
    rv_product.setAdapter(adapter);
    rv_product.setLayoutManager(new LinearLayoutManager(requireContext()));
    rv_product.setHasFixedSize(true);

    rv_product.addItemDecoration(
        new EdgeSpacingDecoration(requireContext(), 8, 1));
  }

  /**
   * Empty list hides both header views and clears the rows. One group shows the subtitle and no
   * tabs. More than one shows tabs, hides the subtitle and starts on group 0; for example 3 groups
   * give 3 tabs with group 0's products listed.
   */
  public final void updateProducts(List<ProductResponse.ProductGroup> productGroups) {
    if (productGroups.size() == 0) {
      tab_layout.setVisibility(View.GONE);
      tv_subtitle.setVisibility(View.GONE);

      adapter.setNewData(null);
      return;
    }

    tab_layout.setVisibility(productGroups.size() > 1 ? View.VISIBLE : View.GONE);
    tv_subtitle.setVisibility(productGroups.size() > 1 ? View.GONE : View.VISIBLE);

    if (productGroups.size() > 1) {
      adapter.setNewData(productGroups.get(0).getProducts());
      setupTabs(productGroups);
    } else {
      adapter.setNewData(productGroups.get(0).getProducts());
    }
  }

  /**
   * One icon-only tab per group in list order, so a tab's position is its group's index for the
   * listener below; a type other than 0 or 1 gets an ImageView with no image.
   */
  public final void setupTabs(List<ProductResponse.ProductGroup> groups) {
    for (ProductResponse.ProductGroup group : groups) {
      ImageView view = new ImageView(getContext());
      if (group.getType() == 1) {
        view.setImageResource(R.drawable.ic_neweb_pay);
      } else if (group.getType() == 0) {
        view.setImageResource(R.drawable.ic_google_play);
      }
      tab_layout.addTab(tab_layout.newTab().setCustomView(view));
    }
    tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override public void onTabSelected(@NonNull TabLayout.Tab tab) {
        adapter.setNewData(groups.get(tab.getPosition()).getProducts());
      }

      @Override public void onTabUnselected(@NonNull TabLayout.Tab tab) {

      }

      @Override public void onTabReselected(@NonNull TabLayout.Tab tab) {

      }
    });
  }

  /**
   * The URL built by the store view model goes to EcWebActivity as the "url" extra, and the dialog
   * closes without waiting for any result.
   */
  public final void openNewebPay(String productId) {
    Intent intent = new Intent(getContext(), EcWebActivity.class);
    intent.putExtra("url", storeViewModel.buildPaymentUrl(productId));
    startActivity(intent);
    dismissAllowingStateLoss();
  }

  /**
   * Logs the event with no parameters, then asks the billing view model for flow params, which
   * arrive later in launchBillingFlow.
   */
  public final void startIabPurchase(String productId) {
    this.productId = productId;
    FirebaseAnalytics.getInstance(requireContext()).logEvent(eventName, null);
    purchaseViewModel.launchPurchase(productId);
  }

  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    // Routes on the payment string: "iab" goes to in-app billing and "newebpay" to the web page,
    // while any other value does nothing.
    Product product = (Product) adapter.getItem(position);
    if ("iab".equals(product.getPayment())) {
      startIabPurchase(product.getId());
    } else if ("newebpay".equals(product.getPayment())) {
      openNewebPay(product.getId());
    }
  }

  private void launchBillingFlow(BillingFlowParams params) {
    if (params == null) {
      return;
    }

    int responseCode = billingLifecycle.launchBillingFlow(requireActivity(), params);
    // In Play Billing response codes, 0 is OK and 1 is user canceled, so both pass silently and
    // every other code is toasted.
    if (responseCode != 0 && responseCode != 1) {
      Toast.makeText(requireContext(), "發生錯誤：resultCode " + responseCode, Toast.LENGTH_SHORT)
          .show();
    }
  }

  /**
   * Purchases are only verified here; consumption waits until the store view model emits on
   * purchaseSuccess.
   */
  private void acknowledgePurchases(List<Purchase> purchases) {
    if (purchases == null) {
      return;
    }

    for (Purchase purchase : purchases) {
      storeViewModel.verifyPurchase(purchase);
    }
  }

  private void handlePurchase(Purchase purchase) {
    // Consumes by purchase token with onPurchaseConsumed as the callback, which posts its toast
    // through runOnUiThread.
    billingLifecycle.consumePurchase(purchase.getPurchaseToken(), this::onPurchaseConsumed);
  }

  /**
   * The BillingResult is not read, so these steps run for any consume outcome.
   */
  private void onPurchaseConsumed(BillingResult result, String purchaseToken) {
    storeViewModel.loadPoints();
    requireActivity().runOnUiThread(this::showPurchaseSuccess);
    // log the purchase to Firebase
    FirebaseAnalytics instance = FirebaseAnalytics.getInstance(requireContext());
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
    instance.logEvent(eventName, params);

    // Allows dismissal even if the activity has already saved its state by the time this callback
    // runs.
    dismissAllowingStateLoss();
  }

  private void showPurchaseSuccess() {
    Toast.makeText(requireContext(), R.string.store_purchase_succeed, Toast.LENGTH_SHORT).show();
  }

  private void showMessageOnUiThread(String message) {
    requireActivity().runOnUiThread(() -> showMessage(message));
  }

  private void showMessage(String message) {
    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
  }
}
