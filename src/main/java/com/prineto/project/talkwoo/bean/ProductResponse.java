/*
 * Store reply that Gson maps from the products key into product groups. Each group holds its
 * products under product_infos and a product_type int that is compared with the TYPE_ constants.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class ProductResponse extends BaseResponse {

    public static final int TYPE_QUICK_BILLING = 1;
    public static final int TYPE_NORMAL = 0;

    @SerializedName("products")
    private List<ProductGroup> productGroups;

    public List<ProductGroup> getProductGroups() {
        return productGroups;
    }

    public static class ProductGroup {

        /**
         * Group type codes: 0 is default, 1 is VIP, 2 is subscription. getType returns the raw
         * int, so an unknown code passes through unchanged.
         */
        public static final int TYPE_VIP = 1;
        public static final int TYPE_DEFAULT = 0;
        public static final int TYPE_SUBSCRIPTION = 2;
        @SerializedName("product_infos")
        private List<Product> products;
        @SerializedName("product_type")
        private int type;

        public List<Product> getProducts() {
            return products;
        }

        public int getType() {
            return type;
        }
    }
}
