/*
 * Lists the in-app products of one group and runs a purchase from the tap to the credited points.
 * A tap asks BillingViewModel for billing parameters, and their arrival starts the billing flow.
 * Each purchase reported by the shared BillingClientLifecycle goes to PurchaseViewModel for
 * verification; a verified purchase is consumed, then points are reloaded and a success toast is
 * shown. The billing lifecycle comes from the App object and follows this fragment's lifecycle;
 * BillingViewModel is scoped to this fragment and PurchaseViewModel to the host activity.
 */
package com.prineto.project.talkwoo.home.mypage.info.store;

import com.android.billingclient.api.BillingResult;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Product;
import com.prineto.project.talkwoo.billing.BillingClientLifecycle;

import app.purchase.viewmodel.PurchaseViewModel;
import app.di.ViewModelFactory;
import app.billing.BillingViewModel;
import app.ui.common.GiftClickListener;

import java.util.List;

import org.parceler.Parcels;

/**
 * Lists in-app billing products and handles their purchase.
 */
public class StoreIabFragment extends Fragment implements GiftClickListener.OnItemClickListener2 {

    @BindView(R.id.rv_store)    public RecyclerView rv_store;

    public Unbinder unbinder;
    /**
     * This is the same list the adapter shows, so a click position maps straight to its product.
     */
    public List<Product> products;
    public BillingClientLifecycle billingLifecycle;

    public PurchaseViewModel viewModel;
    public BillingViewModel billingViewModel;

    public static StoreIabFragment newInstance(List<Product> products) {
        StoreIabFragment fragment = new StoreIabFragment();
        Bundle args = new Bundle();
        args.putParcelable("store_arg", Parcels.wrap(products));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike StoreEcFragment, missing arguments throw here instead of leaving products null.
        Bundle args = requireArguments();
        Parcelable info = args.getParcelable("store_arg");
        products = Parcels.unwrap(info);

        billingLifecycle = ((App)requireActivity().getApplication()).getBillingClientLifecycle();
        // Registering the billing lifecycle as an observer ties its lifecycle callbacks to this
        // fragment's.
        getLifecycle().addObserver(billingLifecycle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_store_page_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        billingViewModel = new ViewModelProvider(this, ViewModelFactory.getInstance()).get(BillingViewModel.class);
        // With activity scope, purchaseSuccess, the error streams and loadPoints go through the
        // instance that every activity-scoped user shares, not one owned by this fragment.
        viewModel = new ViewModelProvider(requireActivity(), ViewModelFactory.getInstance()).get(PurchaseViewModel.class);

        observeViewModel();
        setupRecyclerView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Every observer uses the view lifecycle owner, so all are removed in onDestroyView and must
     * be added again for each new view, which onViewCreated does.
     */
    public final void observeViewModel() {
        billingViewModel.purchaseParams.observe(getViewLifecycleOwner(), this::launchBillingFlow);
        viewModel.purchaseSuccess.observe(getViewLifecycleOwner(), this::consumePurchase);

        billingLifecycle.purchasesLiveData.observe(getViewLifecycleOwner(), this::handlePurchases);
        billingLifecycle.errorMessage.observe(getViewLifecycleOwner(), this::showToastOnUiThread);

        viewModel.errorMessage.observe(getViewLifecycleOwner(), this::showErrorToast);
        viewModel.errorMessage2.observe(getViewLifecycleOwner(), this::showErrorToastOnUiThread);
    }

    public final void setupRecyclerView() {
        StoreAdapter adapter = new StoreAdapter(requireContext(), products);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());

        rv_store.setHasFixedSize(true);
        rv_store.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(rv_store.getContext(), layoutManager.getOrientation());
        rv_store.addItemDecoration(itemDecoration);
        rv_store.setAdapter(adapter);

        rv_store.addOnItemTouchListener(new GiftClickListener(requireContext(), this));
    }

    @Override
    public void onItemClick(View view, int position) {
        String productId = products.get(position).getId();
        billingViewModel.launchPurchase(productId);
    }

    /**
     * A null value does nothing. OK and USER_CANCELED stay silent; any other response code is
     * shown in a toast with the code appended, so code 3 gives text ending in "resultCode 3".
     */
    private void launchBillingFlow(BillingFlowParams params) {
        if (params == null) return;

        int code = billingLifecycle.launchBillingFlow(requireActivity(), params);
        switch (code) {
            case BillingClient.BillingResponseCode.OK:
            case BillingClient.BillingResponseCode.USER_CANCELED:
                break;
            default:
                String message = "發生錯誤：resultCode " + code;
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Consumes the purchase; the points are refreshed once consumption finishes.
     */
    private void consumePurchase(Purchase purchase) {
        // The purchase token identifies the purchase to consume; in Play Billing, consuming lets
        // the same product be bought again.
        String token = purchase.getPurchaseToken();
        billingLifecycle.consumePurchase(token, this::onPurchaseConsumed);
    }

    /**
     * Called by BillingClientLifecycle when consumption finishes. The toast goes through
     * runOnUiThread, which runs it at once on the main thread and queues it from any other thread.
     */
    private void onPurchaseConsumed(BillingResult billingResult, String purchaseToken) {
        // Update the UI to show the new diamond count.
        viewModel.loadPoints();

        requireActivity().runOnUiThread(this::showPurchaseSuccess);
    }

    private void showPurchaseSuccess() {
        Toast.makeText(requireContext(), R.string.store_purchase_succeed, Toast.LENGTH_SHORT).show();
    }

    /**
     * The list is raw, so each element is cast to Purchase; a null list is ignored. Each purchase
     * is verified on its own, and a verified one comes back through purchaseSuccess into
     * consumePurchase.
     */
    private void handlePurchases(List purchases) {
        if (purchases == null) return;

        for (Object object : purchases) {
            Purchase purchase = (Purchase) object;
            viewModel.verifyPurchase(purchase);
        }
    }

    private void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * runOnUiThread keeps the Toast on the main thread, whatever thread the error message arrives
     * on.
     */
    private void showToastOnUiThread(String message) {
        requireActivity().runOnUiThread(() -> showToast(message));
    }

    private void showErrorToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void showErrorToastMessage(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void showErrorToastOnUiThread(String message) {
        requireActivity().runOnUiThread(() -> showErrorToastMessage(message));
    }
}
