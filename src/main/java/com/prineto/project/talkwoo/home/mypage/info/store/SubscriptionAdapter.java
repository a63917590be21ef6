/*
 * Shows subscription products in a RecyclerView, one row for each Product in the given list.
 * onCreateViewHolder inflates a row and wraps it in an ItemHolder, whose constructor binds views
 * and colors and builds its two border drawables. onBindViewHolder hands the product at each
 * position to ItemHolder.bind, which styles the row by whether it has extension info and by the
 * adapter-wide isSubscribing flag. ItemHolder is an inner class, so every holder reads the
 * adapter's context and isSubscribing directly.
 */
package com.prineto.project.talkwoo.home.mypage.info.store;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Product;

import app.common.DateFormatter;

import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list reference passed to the constructor is stored as is, and getItemCount and
     * onBindViewHolder both read it. The adapter only sees changes to that list when it is
     * notified of them.
     */
    private List<Product> data;

    public Context context;

    /**
     * When true, bind rewrites the choose label of each row: products with a subscription get the
     * fixed label text, and all others get the outlined gray style.
     */
    public boolean isSubscribing;

    public SubscriptionAdapter(Context context, List<Product> products, boolean isSubscribing) {
        this.context = context;
        data = products;

        this.isSubscribing = isSubscribing;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ItemHolder instances, whatever
        // the viewType.
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.bind(data.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.info_store_subscription_item, parent, false);

        return new ItemHolder(view);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_view)
        public View item_view;

        @BindView(R.id.layout_price_container)
        public View layout_price_container;

        @BindView(R.id.tv_price_tag)
        public TextView tv_price_tag;
        @BindView(R.id.tv_product_name)
        public TextView tv_product_name;
        @BindView(R.id.tv_extension)
        public TextView tv_extension;

        @BindView(R.id.tv_choose)
        public TextView tv_choose;

        @BindColor(R.color.azure)
        public int azure;
        @BindColor(R.color.light_gray)
        public int light_gray;
        @BindColor(R.color.dark_gray)
        public int dark_gray;

        /**
         * Each holder owns its two drawables, and they are reused on every rebind. bind changes
         * itemDrawable's stroke in place, while chooseDrawable keeps the stroke set once in the
         * constructor.
         */
        public GradientDrawable itemDrawable;
        public GradientDrawable chooseDrawable;

        public ItemHolder(@NonNull View view) {
            super(view);
            // Binding must run before the stroke setup below, because dark_gray is filled in by
            // this call and is 0 until then.
            ButterKnife.bind(this, view);

            itemDrawable = new GradientDrawable();
            chooseDrawable = new GradientDrawable();

            // The width from dpToPx(context, 1.0F) is cast to int, which drops any fraction.
            chooseDrawable.setStroke((int) DateFormatter.dpToPx(context, 1.0F), dark_gray);
        }

        public void bind(Product product) {
            // TextUtils.isEmpty treats both null and "" as empty. Non-empty extension info colors
            // the name and price container azure, shows the extension text and draws an azure
            // border. Otherwise the extension view is hidden and the border is light gray.
            if (!TextUtils.isEmpty(product.getExtensionInfo())) {
                tv_product_name.setTextColor(azure);
                layout_price_container.setBackgroundColor(azure);
                tv_extension.setVisibility(View.VISIBLE);
                tv_extension.setText(product.getExtensionInfo());
                itemDrawable.setStroke((int) DateFormatter.dpToPx(context, 1.0F), azure);
            } else {
                tv_extension.setVisibility(View.GONE);
                itemDrawable.setStroke((int) DateFormatter.dpToPx(context, 1.0F), light_gray);
            }
            tv_price_tag.setText(product.getPriceTag());
            tv_product_name.setText(product.getName());

            // The same drawable object is set again on each bind; only its stroke color differs
            // between products.
            item_view.setBackground(itemDrawable);

            // Nothing here changes when isSubscribing is false. When it is true, removing the
            // background tint keeps the dark gray outline of chooseDrawable from being recolored.
            if (isSubscribing) {
                if (product.getSubscription() != null) {
                    tv_choose.setText("訂閱中");
                } else {
                    tv_choose.setTextColor(dark_gray);
                    tv_choose.setBackground(chooseDrawable);
                    tv_choose.setBackgroundTintList(null);
                }
            }
        }
    }

}
