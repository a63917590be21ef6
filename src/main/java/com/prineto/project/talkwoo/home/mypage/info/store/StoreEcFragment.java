/*
 * Shows one group of EC products in a list and opens the tapped product's EC page in
 * EcWebActivity. newInstance packs the products into the arguments with Parceler, onCreate unpacks
 * them, and onCreateView builds the RecyclerView with StoreAdapter over that same list. Taps
 * arrive through GiftClickListener, which calls onItemClick with the row position. That position
 * indexes products directly, which works because the adapter shows the list in its own order.
 */
package com.prineto.project.talkwoo.home.mypage.info.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Product;

import app.ui.common.GiftClickListener;

import java.util.List;

import org.parceler.Parcels;

public class StoreEcFragment extends Fragment implements GiftClickListener.OnItemClickListener2 {

    @BindView(R.id.rv_store)    public RecyclerView rv_store;

    public Unbinder unbinder;
    /**
     * Set in onCreate and left null when the fragment has no arguments; both the adapter and
     * onItemClick read it.
     */
    public List<Product> products;

    /**
     * The list is stored under "store_arg", the key that onCreate reads back.
     */
    public static StoreEcFragment newInstance(List<Product> products) {
        StoreEcFragment fragment = new StoreEcFragment();
        Bundle args = new Bundle();
        args.putParcelable("store_arg", Parcels.wrap(products));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Parcelable info = getArguments().getParcelable("store_arg");
            products = Parcels.unwrap(info);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_store_page_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        StoreAdapter adapter = new StoreAdapter(requireContext(), products);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());

        // A fixed size lets the RecyclerView skip measuring itself again when its items change.
        rv_store.setHasFixedSize(true);
        rv_store.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(rv_store.getContext(), layoutManager.getOrientation());
        rv_store.addItemDecoration(itemDecoration);
        rv_store.setAdapter(adapter);

        // GiftClickListener turns touches on rows into onItemClick calls on this fragment.
        rv_store.addOnItemTouchListener(new GiftClickListener(requireContext(), this));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onItemClick(View view, int position) {
        String url = products.get(position).getEcUrl();
        Intent intent = new Intent(requireContext(),EcWebActivity.class);
        // The "url" key matches the extra that EcWebActivity.onCreate reads.
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
