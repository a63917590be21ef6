/*
 * Shows the subscription store. The product list arrives in the arguments bundle, wrapped with
 * Parceler, and onCreate unwraps it. onCreateView only inflates. onViewCreated binds the views,
 * sets up the list, then scans for the first product that has a subscription to fill in the title
 * and hide the hint. When no product has one, row taps go through GiftClickListener to
 * onItemClick, which opens EcWebActivity with that product's URL. The adapter gets the same flag
 * to style its choose labels, and onDestroyView releases the bindings made in onViewCreated.
 */
package com.prineto.project.talkwoo.home.mypage.info.store;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Product;

import app.common.DateFormatter;
import app.ui.common.GiftClickListener;
import app.ui.decor.EdgeSpacingDecoration;

import java.util.List;

import org.parceler.Parcels;

public class SubscriptionFragment extends Fragment implements GiftClickListener.OnItemClickListener2 {

    @BindView(R.id.rv_store)
    public RecyclerView rv_store;

    @BindView(R.id.tv_title)
    public TextView tv_title;

    @BindView(R.id.tv_hint)
    public TextView tv_hint;

    public Unbinder unbinder;

    public List<Product> products;

    /**
     * The list travels through the arguments because the framework keeps them across fragment
     * recreation, and onCreate restores products from them each time.
     */
    public static SubscriptionFragment newInstance(List<Product> products) {
        SubscriptionFragment fragment = new SubscriptionFragment();

        Bundle args = new Bundle();
        args.putParcelable("store_arg", Parcels.wrap(products));

        fragment.setArguments(args);


        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance is how products gets set. onViewCreated iterates it, so it needs arguments
        // carrying the list.
        if (getArguments() != null) {
            products = Parcels.unwrap(getArguments().getParcelable("store_arg"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_store_subscription_fragment, container, false);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears the view fields bound in onViewCreated; the Unbinder allows this only once.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position comes from GiftClickListener and indexes the same products list the adapter
        // shows.
        String url = products.get(position).getEcUrl();
        Intent intent = new Intent(requireContext(), EcWebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Binding happens here, after onCreateView has inflated the layout, and the returned
        // Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        rv_store.setHasFixedSize(true);
        rv_store.setLayoutManager(layoutManager);

        // The layout manager's orientation is passed so the spacing follows the vertical list.
        rv_store.addItemDecoration(new EdgeSpacingDecoration(requireContext(),8, layoutManager.getOrientation()));

        boolean isSubscribed = false;
        // Only the first product with a subscription sets the title, because break ends the scan.
        // For example, with [A without subscription, B with expire time 0, C with subscription], B
        // puts the error text in red, and C is never looked at.
        for(Product product : products) {
            if(product.getSubscription() == null) continue;

            tv_hint.setVisibility(View.GONE);
            if(product.getSubscription().getExpireTime() == 0) {
                tv_title.setText(R.string.store_subscription_error);
                tv_title.setTextColor(Color.RED);
            } else {
                // A non-zero expire time is formatted as yyyy/MM/dd and inserted into the
                // expire-time string resource.
                String expireDate = DateFormatter.format(product.getSubscription().getExpireTime(), "yyyy/MM/dd");
                tv_title.setText(getString(R.string.store_subscription_expire_time, expireDate));
            }

            isSubscribed = true;

            break;
        }

        // Products can only be picked while no subscription is active
        if(!isSubscribed) {
            rv_store.addOnItemTouchListener(new GiftClickListener(requireContext(), this));
        }

        // The same flag reaches the adapter as isSubscribing, so its rows show the subscribed
        // label or the outlined choose style.
        SubscriptionAdapter adapter = new SubscriptionAdapter(requireContext(), products, isSubscribed);
        rv_store.setAdapter(adapter);
    }
}
