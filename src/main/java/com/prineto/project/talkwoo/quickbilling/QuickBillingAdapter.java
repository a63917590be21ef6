/*
 * Binds each Product into one quick_billing_item row, filling the name, bonus and price text views
 * from the product's name, extension info and price tag.
 */
package com.prineto.project.talkwoo.quickbilling;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Product;

public class QuickBillingAdapter extends BaseQuickAdapter<Product, BaseViewHolder> {
  public QuickBillingAdapter() {
    super(R.layout.quick_billing_item);
  }

  @Override public void convert(BaseViewHolder helper, Product item) {
    helper.setText(R.id.tv_product_name, item.getName())
        .setText(R.id.tv_bonus, item.getExtensionInfo())
        .setText(R.id.tv_price, item.getPriceTag())
    ;
  }
}
