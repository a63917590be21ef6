/*
 * Shows a confirmation dialog for a point package and drives a Play purchase from the tap through
 * to consumption. The positive button logs an analytics event and asks BillingViewModel for flow
 * params, which return through LiveData and start the billing flow. Purchases reported by
 * BillingClientLifecycle go to PurchaseViewModel for verification. Each verified purchase is
 * consumed, then points reload, success is shown and the dialog closes. The Android lifecycle runs
 * onCreate before onCreateDialog, which guarantees billingClientLifecycle is set before
 * observeLiveData uses it.
 */
package app.purchase.ui;

import com.android.billingclient.api.BillingResult;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.billing.BillingClientLifecycle;

import app.di.ViewModelFactory;
import app.purchase.viewmodel.PurchaseViewModel;
import app.billing.BillingViewModel;

import java.util.List;

public class PurchaseDialogFragment extends DialogFragment {

    private static final String ARG_PRODUCT_ID = "arg_product_id";
    private static final String ARG_IS_VIDEO_CALL = "arg_is_video_call";

    public BillingViewModel chatViewModel;
    public PurchaseViewModel purchaseViewModel;
    public String productId;
    public boolean isVideoCall;

    public BillingClientLifecycle billingClientLifecycle;

    /**
     * Stores the product id and call type in the fragment arguments so they survive recreation;
     * onCreate reads them back.
     */
    public static PurchaseDialogFragment newInstance(String productId, boolean isVideoCall) {
        PurchaseDialogFragment fragment = new PurchaseDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT_ID, productId);
        args.putBoolean(ARG_IS_VIDEO_CALL, isVideoCall);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Logs a voice or video event depending on isVideoCall, then requests the purchase. The Play
     * screen opens only when purchaseParams emits.
     */
    public final void trackPurchase(String productId) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, productId);
        if (isVideoCall) {
            mFirebaseAnalytics.logEvent("in_app_purchase_video", params);
        } else {
            mFirebaseAnalytics.logEvent("in_app_purchase_voice", params);
        }

        chatViewModel.launchPurchase(productId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productId = requireArguments().getString(ARG_PRODUCT_ID);
        isVideoCall = requireArguments().getBoolean(ARG_IS_VIDEO_CALL, false);
        // Registers the app-wide billing client with the activity's lifecycle rather than this
        // dialog's.
        billingClientLifecycle = ((App) requireActivity().getApplication()).getBillingClientLifecycle();
        requireActivity().getLifecycle().addObserver(billingClientLifecycle);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // PurchaseViewModel is scoped to the activity and shared with its other screens, while
        // BillingViewModel is scoped to this dialog and cleared with it.
        purchaseViewModel = new ViewModelProvider(requireActivity(), ViewModelFactory.getInstance()).get(PurchaseViewModel.class);
        chatViewModel = new ViewModelProvider(this, ViewModelFactory.getInstance()).get(BillingViewModel.class);
        observeLiveData();

        // The defaults describe talkwoo_670. Any other product id, including null, shows 2800
        // points for 1690 minutes.
        int points = 1100;
        int minutes = 670;
        if (!"talkwoo_670".equals(productId)) {
            points = 2800;
            minutes = 1690;
        }

        // With autoDismiss off, a positive tap leaves the dialog open while the purchase runs, and
        // onPurchaseFinished closes it. Because the dialog is non-cancelable, back presses and
        // outside taps do not close it.
        return new MaterialDialog.Builder(requireContext())
                .content(getString(R.string.quick_billing_one_minute_remain_message, points, minutes))
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog, which) -> onPositiveClick(dialog, which))
                .onNegative((dialog, which) -> dialog.dismiss())
                .cancelable(false)
                .autoDismiss(false)
                .build();
    }

    private void onPositiveClick(MaterialDialog dialog, DialogAction which) {
        trackPurchase(productId);
    }

    public final void observeLiveData() {
        chatViewModel.purchaseParams.observe(this, this::launchBillingFlow);
        purchaseViewModel.purchaseSuccess.observe(this, this::handlePurchase);
        billingClientLifecycle.purchasesLiveData.observe(this, this::consumePurchases);
        purchaseViewModel.errorMessage.observe(this, this::showError);
        billingClientLifecycle.errorMessage.observe(this, this::showToastOnUiThread);
    }

    /**
     * A null list is ignored. Each purchase is verified, and a verified purchase comes back
     * through purchaseSuccess to handlePurchase.
     */
    private void consumePurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                purchaseViewModel.verifyPurchase(purchase);
            }
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Consumes the purchase by its token, which lets the same product be bought again, and
        // reports completion to onPurchaseFinished.
        billingClientLifecycle.consumePurchase(purchase.getPurchaseToken(), this::onPurchaseFinished);
    }

    private void launchBillingFlow(BillingFlowParams params) {
        if (params != null) {
            // Launch the billing flow
            int responseCode = billingClientLifecycle.launchBillingFlow(requireActivity(), params);
            switch (responseCode) {
                // 0 = OK, 1 = user canceled
                case 0:
                case 1:
                    break;
                // Any other response code is shown raw in a toast.
                default:
                    Toast.makeText(requireContext(), "發生錯誤：resultCode " + responseCode, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs as the consume callback. Whatever billingResult holds, it reloads points, shows success
     * through runOnUiThread, logs an analytics event keyed by item id and dismisses the dialog.
     */
    private void onPurchaseFinished(BillingResult billingResult, String purchaseToken) {
        purchaseViewModel.loadPoints();

        requireActivity().runOnUiThread(this::showPurchaseSucceeded);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
        if (isVideoCall) {
            mFirebaseAnalytics.logEvent("in_app_purchase_video", params);
        } else {
            mFirebaseAnalytics.logEvent("in_app_purchase_voice", params);
        }
        dismiss();
    }

    /**
     * Billing client errors are posted to the UI thread before toasting, while PurchaseViewModel
     * errors are toasted directly.
     */
    private void showToastOnUiThread(String message) {
        requireActivity().runOnUiThread(() -> showToast(message));
    }

    private void showError(String message) {
        showToast(message);
    }

    private void showPurchaseSucceeded() {
        showToast(getString(R.string.store_purchase_succeed));
    }

    private void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }
}
