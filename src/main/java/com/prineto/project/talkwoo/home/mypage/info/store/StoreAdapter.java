/*
 * Shows a list of Product items as RecyclerView rows, one info_store_item row per product with its
 * name, price and extension text. StoreEcFragment and StoreIabFragment both use it, and each keeps
 * a reference to the same list so that a tapped position maps back to its product.
 */
package com.prineto.project.talkwoo.home.mypage.info.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Product;

import app.common.DateFormatter;

import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The list is held, not copied, so its size and order decide the rows; it must be non-null
     * because getItemCount reads its size.
     */
    private List<Product> data;

    public StoreAdapter(Context context, List<Product> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast always succeeds because onCreateViewHolder returns only ItemHolder.
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.bind(data.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.info_store_item, parent, false);
        return new ItemHolder(itemView);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_label) public TextView tv_label;
        @BindView(R.id.tv_bonus) public TextView tv_bonus;
        @BindView(R.id.btn_purchase) public Button btn_purchase;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The price is shown on the purchase button as "NT$" followed by the revenue formatted by
         * DateFormatter.formatNumber; the extension info goes into the bonus field unchanged.
         */
        public void bind(Product product) {
            tv_label.setText(product.getName());
            btn_purchase.setText(String.format("NT$%s", DateFormatter.formatNumber(product.getRevenue())));

            String extensionInfo = product.getExtensionInfo();
            tv_bonus.setText(extensionInfo);
        }
    }
}
